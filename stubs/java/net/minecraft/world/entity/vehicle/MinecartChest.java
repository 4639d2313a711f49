// Stand-in for Minecraft's MinecartChest (an entity that is a Container).
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class MinecartChest extends Entity implements Container {
    private final SimpleContainer items = new SimpleContainer(27);

    public MinecartChest(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    public int getContainerSize() {
        return items.getContainerSize();
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.getItem(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.setItem(slot, stack);
    }

    // "item" fills the first empty slot; a number names the slot.
    @Override
    public boolean equip(String slot, ItemStack stack) {
        if ("item".equals(slot)) {
            for (int i = 0; i < getContainerSize(); i++) {
                if (getItem(i).isEmpty()) {
                    setItem(i, stack);
                    return true;
                }
            }
            return false;
        }
        try {
            int index = Integer.parseInt(slot);
            if (index < 0 || index >= getContainerSize()) {
                return false;
            }
            setItem(index, stack);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
