// Stand-in for Minecraft's BundleContents.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public record BundleContents(List<ItemStack> items, int selectedItem) {
    public static final BundleContents EMPTY = new BundleContents(List.of(), -1);

    public ItemStack getSelectedItem() {
        return selectedItem >= 0 && selectedItem < items.size() ? items.get(selectedItem) : ItemStack.EMPTY;
    }

    // How full the bundle is: each item counts 1/max stack size of a slot of 64, so 64 plain items fill it.
    public float weight() {
        return (float)items.stream().mapToDouble(stack -> (double)stack.getCount() / stack.getMaxStackSize()).sum();
    }
}
