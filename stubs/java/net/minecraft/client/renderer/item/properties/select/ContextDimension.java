// Stand-in for Minecraft's ContextDimension: the id of the dimension the item is rendered in.
package net.minecraft.client.renderer.item.properties.select;

import com.mojang.serialization.Codec;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.resources.Identifier;

public record ContextDimension() implements SelectItemModelProperty<Identifier> {
    @Override
    public Identifier get(ItemStack stack, ClientLevel level, LivingEntity entity, int seed, ItemDisplayContext displayContext) {
        // Gives a plain id here; Minecraft's ContextDimension gives the level's resource key.
        return level == null ? null : level.dimensionId();
    }

    @Override
    public Codec<Identifier> valueCodec() {
        return ID;
    }
}
