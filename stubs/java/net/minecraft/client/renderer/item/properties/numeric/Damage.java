// Stand-in for Minecraft's Damage: the stack's damage, optionally over its max damage.
package net.minecraft.client.renderer.item.properties.numeric;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public record Damage(boolean normalize) implements RangeSelectItemModelProperty {
    @Override
    public float get(ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
        float damage = stack.getDamageValue();
        if (!normalize) {
            // Unclamped here; Minecraft clamps it between 0 and max damage.
            return damage;
        }
        return stack.getMaxDamage() <= 0 ? 0.0F : Math.clamp(damage / stack.getMaxDamage(), 0.0F, 1.0F);
    }
}
