// Stand-in for Minecraft's UseCycle: where the current use is within a repeating period, 0 to 1.
package net.minecraft.client.renderer.item.properties.numeric;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public record UseCycle(float period) implements RangeSelectItemModelProperty {
    @Override
    public float get(ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
        int ticks = RangeSelectItemModelProperty.ticksUsing(entity, stack);
        return ticks < 0 || period <= 0 ? 0.0F : (ticks % period) / period;
    }
}
