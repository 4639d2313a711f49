// Stand-in for Minecraft's CrossbowPull: how far the crossbow is drawn, 0 to 1 over its charge time.
package net.minecraft.client.renderer.item.properties.numeric;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public record CrossbowPull() implements RangeSelectItemModelProperty {
    /**
     * Fixed; Quick Charge shortens the game's.
     */
    private static final float CHARGE_TICKS = 25.0F;

    @Override
    public float get(ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
        int ticks = RangeSelectItemModelProperty.ticksUsing(entity, stack);
        return ticks < 0 ? 0.0F : Math.min(1.0F, ticks / CHARGE_TICKS);
    }
}
