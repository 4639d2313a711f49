// Stand-in for Minecraft's Display entities (only the item display).
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Display extends Entity {
    protected Display(EntityType<?> type, Level level) {
        super(type, level);
    }

    public static class ItemDisplay extends Display {
        private ItemStack itemStack = ItemStack.EMPTY;

        public ItemDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public ItemStack getItemStack() {
            return itemStack;
        }

        public void setItemStack(ItemStack itemStack) {
            this.itemStack = itemStack == null ? ItemStack.EMPTY : itemStack;
        }

        public SlotAccess getSlot(int slot) {
            return slot != 0 ? SlotAccess.NULL : new SlotAccess() {
                @Override
                public ItemStack get() {
                    return getItemStack();
                }

                @Override
                public boolean set(ItemStack stack) {
                    setItemStack(stack);
                    return true;
                }
            };
        }

        @Override
        public boolean equip(String slot, ItemStack stack) {
            return "item".equals(slot) && getSlot(0).set(stack);
        }
    }
}
