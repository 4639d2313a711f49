// Stand-in for Minecraft's DisplayContext: the display context the item is rendered in.
package net.minecraft.client.renderer.item.properties.select;

import com.mojang.serialization.Codec;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public record DisplayContext() implements SelectItemModelProperty<ItemDisplayContext> {
    @Override
    public ItemDisplayContext get(ItemStack stack, ClientLevel level, LivingEntity entity, int seed, ItemDisplayContext displayContext) {
        return displayContext;
    }

    @Override
    public Codec<ItemDisplayContext> valueCodec() {
        return SelectItemModelProperty.named(ItemDisplayContext.values(), ItemDisplayContext::getSerializedName);
    }
}
