// Stand-in for Minecraft's Cooldown: the holder's remaining cooldown on this item, 0 to 1.
package net.minecraft.client.renderer.item.properties.numeric;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.player.Player;

public record Cooldown() implements RangeSelectItemModelProperty {
    @Override
    public float get(ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
        return entity instanceof Player player ? player.getCooldowns().getCooldownPercent(stack, 0.0F) : 0.0F;
    }
}
