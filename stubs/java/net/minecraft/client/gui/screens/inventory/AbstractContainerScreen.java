// Stand-in for Minecraft's AbstractContainerScreen: a grid of slots over a container, with the slot under the pointer.
package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends Container> extends Screen {
    protected static final int SLOT_SIZE = 18;
    protected final T menu;
    protected final List<Slot> slots = new ArrayList<>();
    protected Slot hoveredSlot;
    protected int leftPos;
    protected int topPos;
    protected int imageWidth = 176;
    protected int imageHeight = 166;

    protected AbstractContainerScreen(T menu, Component title) {
        super(title);
        this.menu = menu;
    }

    @Override
    protected void init() {
        this.leftPos = (this.width - this.imageWidth) / 2;
        this.topPos = (this.height - this.imageHeight) / 2;
        this.slots.clear();
        // Minecraft takes slots and their positions from the menu; this stub places every
        // container index in a nine-wide grid, so index 10 sits at 26,102.
        for (int index = 0; index < this.menu.getContainerSize(); index++) {
            this.slots.add(new Slot(this.menu, index, 8 + index % 9 * SLOT_SIZE, 84 + index / 9 * SLOT_SIZE));
        }
        this.hoveredSlot = null;
    }

    // Stand-in only: puts the pointer over the slot with this index (out of range: over no slot).
    public void hoverSlot(int index) {
        this.hoveredSlot = index >= 0 && index < this.slots.size() ? this.slots.get(index) : null;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(this.leftPos, this.topPos, this.leftPos + this.imageWidth, this.topPos + this.imageHeight, 0xFFC6C6C6);
        graphics.text(this.font, this.title, this.leftPos + 8, this.topPos + 6, 0xFF404040);
        for (Slot slot : this.slots) {
            int x = this.leftPos + slot.x;
            int y = this.topPos + slot.y;
            if (slot == this.hoveredSlot) {
                graphics.fill(x, y, x + 16, y + 16, 0x80FFFFFF);
            }
            graphics.item(slot.getItem(), x, y);
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        if (this.hoveredSlot != null && this.hoveredSlot.hasItem()) {
            // Minecraft shows the item's full tooltip lines; this stub shows only its hover name.
            graphics.setTooltipForNextFrame(this.font, this.hoveredSlot.getItem().getHoverName(),
                    this.leftPos + this.hoveredSlot.x + 8, this.topPos + this.hoveredSlot.y + 8);
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (super.keyPressed(event)) {
            return true;
        }
        if (this.minecraft.options.keyInventory.matches(event)) {
            onClose();
            return true;
        }
        return false;
    }

    @Override
    public void removed() {
        System.out.println("[menu] closed " + getClass().getSimpleName());
    }
}
