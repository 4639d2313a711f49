// Stand-in for Minecraft's ContextEntityType: the type id of the entity holding the item.
package net.minecraft.client.renderer.item.properties.select;

import com.mojang.serialization.Codec;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public record ContextEntityType() implements SelectItemModelProperty<Identifier> {
    @Override
    public Identifier get(ItemStack stack, ClientLevel level, LivingEntity entity, int seed, ItemDisplayContext displayContext) {
        // Gives a plain id here; Minecraft's ContextEntityType gives the entity type's resource
        // key.
        return entity == null ? null : BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
    }

    @Override
    public Codec<Identifier> valueCodec() {
        return ID;
    }
}
