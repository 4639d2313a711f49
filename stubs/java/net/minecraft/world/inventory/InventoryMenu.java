// Stand-in for Minecraft's InventoryMenu (the player's own menu; slots are the screen's business here).
package net.minecraft.world.inventory;

public class InventoryMenu extends AbstractContainerMenu {
}
