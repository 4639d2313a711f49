// Stand-in for Minecraft's BundleHasSelectedItem: true when the bundle has a selected entry.
package net.minecraft.client.renderer.item.properties.conditional;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BundleItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public record BundleHasSelectedItem() implements ConditionalItemModelProperty {
    @Override
    public boolean get(ItemStack stack, ClientLevel level, LivingEntity entity, int seed, ItemDisplayContext displayContext) {
        return !BundleItem.getSelectedItem(stack).create().isEmpty();
    }
}
