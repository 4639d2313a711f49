// Stand-in for Minecraft's ExtendedView: true in the GUI while shift (the stand-in's `key.sneak` mapping) is held.
package net.minecraft.client.renderer.item.properties.conditional;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public record ExtendedView() implements ConditionalItemModelProperty {
    @Override
    public boolean get(ItemStack stack, ClientLevel level, LivingEntity entity, int seed, ItemDisplayContext displayContext) {
        return displayContext == ItemDisplayContext.GUI && new IsKeybindDown("key.sneak").get(stack, level, entity, seed, displayContext);
    }
}
