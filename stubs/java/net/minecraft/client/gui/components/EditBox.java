// Stand-in for Minecraft's EditBox: a one-line text field; typing and Backspace edit it at its end while focused.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (this.value.length() > maxLength) {
            changeValue(this.value.substring(0, maxLength));
        }
    }

    public void setValue(String value) {
        changeValue(value.length() > this.maxLength ? value.substring(0, this.maxLength) : value);
    }

    public String getValue() {
        return this.value;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    private void changeValue(String next) {
        if (next.equals(this.value)) {
            return;
        }
        this.value = next;
        if (this.responder != null) {
            this.responder.accept(next);
        }
    }

    private boolean canConsumeInput() {
        return this.visible && this.active && isFocused();
    }

    @Override
    protected void onClick(MouseButtonEvent event, boolean doubleClick) {
        setFocused(true);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Minecraft admits only characters allowed in chat; this stub rejects just ISO control
        // characters.
        if (!canConsumeInput() || Character.isISOControl(event.codepoint())) {
            return false;
        }
        String typed = event.codepointAsString();
        if (this.value.length() + typed.length() <= this.maxLength) {
            changeValue(this.value + typed);
        }
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canConsumeInput()) {
            return false;
        }
        if (event.key() == GLFW.GLFW_KEY_BACKSPACE) {
            if (!this.value.isEmpty()) {
                // Control+Backspace empties the whole value here, while Minecraft deletes only
                // back to the previous word.
                changeValue(event.hasControlDown() ? "" : this.value.substring(0, this.value.offsetByCodePoints(this.value.length(), -1)));
            }
            return true;
        }
        return false;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        String shown = this.value;
        int room = getWidth() - 8;
        while (this.font.width(shown) > room) {
            shown = shown.substring(1);
        }
        graphics.text(this.font, shown + (isFocused() ? "_" : ""), getX() + 4, getY() + (getHeight() - 8) / 2, 0xFFE0E0E0);
    }

    @Override
    public String describe() {
        return super.describe() + " value \"" + this.value + "\"";
    }
}
