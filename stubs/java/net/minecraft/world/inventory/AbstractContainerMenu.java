// Stand-in for Minecraft's AbstractContainerMenu.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    private int stateId;
    private ItemStack carried = ItemStack.EMPTY;

    public int getStateId() {
        return stateId;
    }

    public int incrementStateId() {
        return ++stateId;
    }

    public ItemStack getCarried() {
        return carried;
    }
}
