// Stand-in for Minecraft's MinecartChest (an entity that is a Container).
package net.minecraft.world.entity.vehicle;

import java.util.Arrays;

import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class MinecartChest extends Entity implements Container {
    private final ItemStack[] items = new ItemStack[27];

    public MinecartChest(EntityType<?> type, Level level) {
        super(type, level);
        Arrays.fill(items, ItemStack.EMPTY);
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
    }

    // "item" fills the first empty slot; a number names the slot.
    @Override
    public boolean equip(String slot, ItemStack stack) {
        if ("item".equals(slot)) {
            for (int i = 0; i < items.length; i++) {
                if (items[i].isEmpty()) {
                    setItem(i, stack);
                    return true;
                }
            }
            return false;
        }
        try {
            int index = Integer.parseInt(slot);
            if (index < 0 || index >= items.length) {
                return false;
            }
            setItem(index, stack);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
