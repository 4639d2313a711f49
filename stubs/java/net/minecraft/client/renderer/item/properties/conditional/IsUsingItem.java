// Stand-in for Minecraft's IsUsingItem: true while the holder is using this stack.
package net.minecraft.client.renderer.item.properties.conditional;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public record IsUsingItem() implements ConditionalItemModelProperty {
    @Override
    public boolean get(ItemStack stack, ClientLevel level, LivingEntity entity, int seed, ItemDisplayContext displayContext) {
        // Compares by content; Minecraft compares the exact stack instance.
        return entity != null && entity.isUsingItem() && ItemStack.matches(entity.getUseItem(), stack);
    }
}
