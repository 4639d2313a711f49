// Stand-in for Minecraft's UseDuration: ticks the holder has used this stack (or has left to use it).
package net.minecraft.client.renderer.item.properties.numeric;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public record UseDuration(boolean remaining) implements RangeSelectItemModelProperty {
    @Override
    public float get(ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
        int ticks = RangeSelectItemModelProperty.ticksUsing(entity, stack);
        if (ticks < 0) {
            return 0.0F;
        }
        return remaining ? entity.getUseItemRemainingTicks() : ticks;
    }
}
