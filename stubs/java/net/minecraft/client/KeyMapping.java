// Stand-in for Minecraft's KeyMapping: a named binding to a key code with click counting and a down state.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final InputConstants.Type type;
    private final int key;
    private int clickCount;
    private boolean down;

    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.name = name;
        this.type = type;
        this.key = key;
        ALL.add(this);
    }

    public boolean matches(KeyEvent event) {
        if (this.key < 0) {
            return false;
        }
        return this.type == InputConstants.Type.SCANCODE ? event.scancode() == this.key : event.key() == this.key;
    }

    public boolean consumeClick() {
        if (this.clickCount == 0) {
            return false;
        }
        this.clickCount--;
        return true;
    }

    public boolean isDown() {
        return this.down;
    }

    // Stand-in only: holds or releases this mapping.
    public void setDown(boolean down) {
        this.down = down;
    }

    // Stand-in only: the mapping with this name, or null.
    public static KeyMapping get(String name) {
        return ALL.stream().filter(mapping -> mapping.name.equals(name)).findFirst().orElse(null);
    }

    // Stand-in only: a key press clicks every mapping bound to the key; returns whether any was bound.
    public static boolean click(int keyCode) {
        boolean any = false;
        for (KeyMapping mapping : ALL) {
            if (mapping.type != InputConstants.Type.MOUSE && mapping.key == keyCode) {
                mapping.clickCount++;
                any = true;
            }
        }
        return any;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
