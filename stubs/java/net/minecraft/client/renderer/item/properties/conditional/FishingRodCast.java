// Stand-in for Minecraft's FishingRodCast: true while the holder's fishing line is out.
package net.minecraft.client.renderer.item.properties.conditional;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public record FishingRodCast() implements ConditionalItemModelProperty {
    @Override
    public boolean get(ItemStack stack, ClientLevel level, LivingEntity entity, int seed, ItemDisplayContext displayContext) {
        // Unlike Minecraft, ignores whether this stack is the held rod.
        return entity instanceof Player player && player.fishing != null;
    }
}
