// Stand-in for Minecraft's Screen: a full-window GUI with widgets, focus and input routing.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public abstract class Screen {
    protected final Component title;
    protected final List<Renderable> renderables = new ArrayList<>();
    private final List<AbstractWidget> children = new ArrayList<>();
    private AbstractWidget focused;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;

    protected Screen(Component title) {
        this.title = title;
    }

    // Stand-in only (the client calls it on setScreen): takes the client, its font and the GUI size, then builds the widgets.
    public final void init(int width, int height) {
        this.minecraft = Minecraft.getInstance();
        this.font = this.minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        this.renderables.clear();
        this.children.clear();
        this.focused = null;
        init();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        this.renderables.add(widget);
        this.children.add(widget);
        return widget;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : this.renderables) {
            renderable.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    public void tick() {
    }

    public boolean isPauseScreen() {
        return true;
    }

    public void onClose() {
        this.minecraft.setScreen(null);
    }

    public void removed() {
    }

    protected void setFocused(AbstractWidget widget) {
        if (this.focused != null && this.focused != widget) {
            this.focused.setFocused(false);
        }
        this.focused = widget;
        if (widget != null) {
            widget.setFocused(true);
        }
    }

    public boolean keyPressed(KeyEvent event) {
        // Minecraft closes on Escape only when shouldCloseOnEsc allows it and also moves focus
        // with Tab and arrow keys; this stub always closes and has no keyboard navigation.
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        return this.focused != null && this.focused.keyPressed(event);
    }

    public boolean charTyped(CharacterEvent event) {
        return this.focused != null && this.focused.charTyped(event);
    }

    // The click goes to the first widget under the point that takes it, which then has the focus.
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (AbstractWidget widget : List.copyOf(this.children)) {
            if (widget.mouseClicked(event, doubleClick)) {
                if (this.children.contains(widget)) {
                    setFocused(widget);
                }
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    // Stand-in only: one line per widget (label, bounds, state) for the console's frame listing.
    public List<String> describeWidgets() {
        List<String> lines = new ArrayList<>();
        for (AbstractWidget widget : this.children) {
            lines.add(widget.describe());
        }
        return lines;
    }
}
