/*
 * Registers six client key mappings in one shared category and adds helpers for the open-inspector
 * key. Each field initializer builds a keysym mapping named key.modelviewer.<name> with an F-key
 * default and registers it through the Fabric helper. Because these are instance fields, every new
 * KeyBindings registers a full set. The category is static and is registered once, when the class
 * initializes.
 */
package dev.ilove.modelopener.client.input;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

public final class KeyBindings {
    private static final KeyMapping.Category GENERAL_CATEGORY = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("modelviewer", "general"));

    public final KeyMapping openInspector = register("open_inspector", GLFW.GLFW_KEY_F7);
    public final KeyMapping toggleOverlay = register("toggle_overlay", GLFW.GLFW_KEY_F8);
    public final KeyMapping toggleAutoInspect = register("toggle_auto_inspect", GLFW.GLFW_KEY_F9);
    public final KeyMapping copyShortResult = register("copy_short_result", GLFW.GLFW_KEY_F10);
    public final KeyMapping cycleTargetHand = register("cycle_target_hand", GLFW.GLFW_KEY_F6);
    public final KeyMapping openNearbyEntities = register("open_nearby_entities", GLFW.GLFW_KEY_F12);

    /**
     * Adds the translation-key prefix, so open_inspector becomes key.modelviewer.open_inspector.
     */
    private static KeyMapping register(String name, int keyCode) {
        return KeyMappingHelper.registerKeyMapping(createKeyBinding("key.modelviewer." + name, keyCode));
    }

    private static KeyMapping createKeyBinding(String name, int keyCode) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, keyCode, GENERAL_CATEGORY);
    }

    /**
     * Builds a key event with modifiers 0, so a match depends only on the key code and scan code.
     */
    public boolean matchesOpenInspector(int keyCode, int scanCode) {
        return this.openInspector.matches(new KeyEvent(keyCode, scanCode, 0));
    }

    public void consumeOpenInspectorPresses() {
        // Drain any queued presses so they don't fire later.
        while (this.openInspector.consumeClick()) {
        }
    }
}
