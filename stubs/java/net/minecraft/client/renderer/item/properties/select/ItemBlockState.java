// Stand-in for Minecraft's ItemBlockState: a block state property stored on the stack (the stand-in's stacks carry none).
package net.minecraft.client.renderer.item.properties.select;

import com.mojang.serialization.Codec;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public record ItemBlockState(String property) implements SelectItemModelProperty<String> {
    @Override
    public String get(ItemStack stack, ClientLevel level, LivingEntity entity, int seed, ItemDisplayContext displayContext) {
        // Always null, unlike the game's block_state lookup.
        return null;
    }

    @Override
    public Codec<String> valueCodec() {
        return STRING;
    }
}
