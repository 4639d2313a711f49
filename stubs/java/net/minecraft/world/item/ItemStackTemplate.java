// Stand-in for Minecraft's ItemStackTemplate.
package net.minecraft.world.item;

public final class ItemStackTemplate {
    private final ItemStack stack;

    public ItemStackTemplate(ItemStack stack) {
        this.stack = stack.copy();
    }

    public ItemStack create() {
        return stack.copy();
    }
}
