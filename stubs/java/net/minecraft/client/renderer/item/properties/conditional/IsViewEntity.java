// Stand-in for Minecraft's IsViewEntity: true when the holder is the entity the camera views from.
package net.minecraft.client.renderer.item.properties.conditional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public record IsViewEntity() implements ConditionalItemModelProperty {
    @Override
    public boolean get(ItemStack stack, ClientLevel level, LivingEntity entity, int seed, ItemDisplayContext displayContext) {
        // Minecraft checks the camera entity first.
        return entity != null && entity == Minecraft.getInstance().player;
    }
}
