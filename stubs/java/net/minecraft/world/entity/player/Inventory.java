// Stand-in for Minecraft's Inventory (0-35 main with hotbar 0-8, 36-39 feet..head, 40 off hand).
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int MAIN_SIZE = 36;
    public static final int OFFHAND_SLOT = 40;

    private final Player player;
    private final ItemStack[] items = new ItemStack[41];
    private int selected;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public static int slotFor(EquipmentSlot slot) {
        return switch (slot) {
            case FEET -> 36;
            case LEGS -> 37;
            case CHEST -> 38;
            case HEAD -> 39;
            case OFFHAND -> OFFHAND_SLOT;
            case MAINHAND -> -1;
        };
    }

    @Override
    public int getContainerSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack == null ? ItemStack.EMPTY : stack;
        player.containerMenu.incrementStateId();
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Hotbar slot must be 0-8: " + slot);
        }
        selected = slot;
    }

    public ItemStack getSelectedItem() {
        return items[selected];
    }

    // Puts the stack into the first empty main slot (hotbar first).
    public boolean add(ItemStack stack) {
        for (int i = 0; i < MAIN_SIZE; i++) {
            if (items[i].isEmpty()) {
                setItem(i, stack);
                return true;
            }
        }
        return false;
    }
}
