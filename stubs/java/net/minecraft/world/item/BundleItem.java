// Stand-in for Minecraft's BundleItem.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.BundleContents;

public class BundleItem extends Item {
    public BundleItem(Identifier id) {
        super(id);
        components.put(DataComponents.BUNDLE_CONTENTS, BundleContents.EMPTY);
        components.put(DataComponents.MAX_STACK_SIZE, 1);
    }

    public static ItemStackTemplate getSelectedItem(ItemStack bundle) {
        BundleContents contents = bundle.get(DataComponents.BUNDLE_CONTENTS);
        return new ItemStackTemplate(contents == null ? ItemStack.EMPTY : contents.getSelectedItem());
    }
}
