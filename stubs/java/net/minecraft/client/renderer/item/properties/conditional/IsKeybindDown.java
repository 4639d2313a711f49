// Stand-in for Minecraft's IsKeybindDown: true while the named key mapping is held.
package net.minecraft.client.renderer.item.properties.conditional;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public record IsKeybindDown(String keybind) implements ConditionalItemModelProperty {
    @Override
    public boolean get(ItemStack stack, ClientLevel level, LivingEntity entity, int seed, ItemDisplayContext displayContext) {
        KeyMapping mapping = KeyMapping.get(keybind);
        return mapping != null && mapping.isDown();
    }
}
