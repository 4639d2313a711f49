// Stand-in for Minecraft's KeyEvent: a key press with its GLFW key code, scancode and modifier bits.
package net.minecraft.client.input;

import org.lwjgl.glfw.GLFW;

public record KeyEvent(int key, int scancode, int modifiers) {
    public boolean hasControlDown() {
        return (this.modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
    }
}
