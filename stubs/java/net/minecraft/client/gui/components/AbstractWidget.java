// Stand-in for Minecraft's AbstractWidget: a rectangle with a label that can be hovered, focused, clicked and drawn.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable {
    public boolean active = true;
    public boolean visible = true;
    protected boolean isHovered;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private Component message;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public static void playButtonClickSound(SoundManager soundManager) {
        // Only counts the call on the stub SoundManager; Minecraft plays the button click sound.
        soundManager.played++;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public Component getMessage() {
        return this.message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public boolean isHovered() {
        return this.isHovered;
    }

    public boolean isFocused() {
        return this.focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return this.visible && mouseX >= this.x && mouseY >= this.y && mouseX < this.x + this.width && mouseY < this.y + this.height;
    }

    @Override
    public final void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (!this.visible) {
            return;
        }
        this.isHovered = isMouseOver(mouseX, mouseY);
        extractWidgetRenderState(graphics, mouseX, mouseY, partialTick);
    }

    protected abstract void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick);

    // A left click on an active, visible widget presses it.
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!this.active || !this.visible || event.button() != 0 || !isMouseOver(event.x(), event.y())) {
            return false;
        }
        // Minecraft also plays the click sound before onClick; this stub plays none.
        onClick(event, doubleClick);
        return true;
    }

    protected void onClick(MouseButtonEvent event, boolean doubleClick) {
    }

    public boolean keyPressed(KeyEvent event) {
        return false;
    }

    public boolean charTyped(CharacterEvent event) {
        return false;
    }

    // Stand-in only: one line for the frame listing: kind, label, bounds, state.
    public String describe() {
        return getClass().getSimpleName() + " \"" + this.message.getString() + "\" " + this.x + "," + this.y + " "
                + this.width + "x" + this.height + (this.active ? " active" : " inactive") + (this.visible ? "" : " hidden")
                + (this.focused ? " focused" : "");
    }
}
