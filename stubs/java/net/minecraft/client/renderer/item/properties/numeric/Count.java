// Stand-in for Minecraft's Count: the stack's count, optionally over its max stack size.
package net.minecraft.client.renderer.item.properties.numeric;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public record Count(boolean normalize) implements RangeSelectItemModelProperty {
    @Override
    public float get(ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
        return normalize ? (float) stack.getCount() / stack.getMaxStackSize() : stack.getCount();
    }
}
