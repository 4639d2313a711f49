// Stand-in for Minecraft's Broken: true when the stack is one use away from breaking.
package net.minecraft.client.renderer.item.properties.conditional;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public record Broken() implements ConditionalItemModelProperty {
    @Override
    public boolean get(ItemStack stack, ClientLevel level, LivingEntity entity, int seed, ItemDisplayContext displayContext) {
        return stack.getMaxDamage() > 0 && stack.getDamageValue() >= stack.getMaxDamage() - 1;
    }
}
