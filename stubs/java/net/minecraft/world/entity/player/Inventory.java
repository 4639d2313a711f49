// Stand-in for Minecraft's Inventory (0-35 main with hotbar 0-8, 36-39 feet..head, 40 off hand).
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    public static final int OFFHAND_SLOT = 40;

    private final Player player;
    private int selected;

    public Inventory(Player player) {
        super(41);
        this.player = player;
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
    public void setItem(int slot, ItemStack stack) {
        super.setItem(slot, stack);
        player.containerMenu.incrementStateId();
    }

    public int getSelectedSlot() {
        return selected;
    }

    public ItemStack getSelectedItem() {
        return getItem(selected);
    }
}
