// Stand-in helper with no Minecraft counterpart: an entity that holds one item stack (ItemFrame, ItemEntity).
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class SingleItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;

    protected SingleItemEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item == null ? ItemStack.EMPTY : item;
    }

    @Override
    public boolean equip(String slot, ItemStack stack) {
        if (!"item".equals(slot)) {
            return false;
        }
        setItem(stack);
        return true;
    }
}
