// Stand-in for Minecraft's BundleFullness: how full the bundle is, 0 to 1.
package net.minecraft.client.renderer.item.properties.numeric;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.component.BundleContents;

public record BundleFullness() implements RangeSelectItemModelProperty {
    @Override
    public float get(ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
        BundleContents contents = stack.get(DataComponents.BUNDLE_CONTENTS);
        return contents == null ? 0.0F : contents.weight();
    }
}
