// Stand-in for Minecraft's IsCarried: true when the stack is the one carried on the cursor of the open menu.
package net.minecraft.client.renderer.item.properties.conditional;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public record IsCarried() implements ConditionalItemModelProperty {
    @Override
    public boolean get(ItemStack stack, ClientLevel level, LivingEntity entity, int seed, ItemDisplayContext displayContext) {
        // Compares contents; Minecraft compares identity.
        return entity instanceof Player player && ItemStack.matches(player.containerMenu.getCarried(), stack);
    }
}
