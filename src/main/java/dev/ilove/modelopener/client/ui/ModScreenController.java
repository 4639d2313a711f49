/*
 * Switches between this mod's screens and an open container screen. open remembers a non-mod
 * container screen and arms a one-shot flag that shouldSuppressHandledScreenRemoval consumes when
 * that screen's removal is checked. close returns to the remembered screen when leaving a mod
 * screen, and otherwise closes everything. The state is static, so at most one container screen is
 * held at a time.
 */
package dev.ilove.modelopener.client.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

public final class ModScreenController {
    private static Screen preservedScreen;
    private static boolean suppressNextHandledScreenRemoval;

    private ModScreenController() {
    }

    public static void open(Minecraft client, Screen screen) {
        if (client == null || screen == null) {
            return;
        }

        Screen currentScreen = client.screen;
        // Opening from a mod screen leaves any earlier remembered container screen in place, so a
        // chain of mod screens still returns to it.
        if (currentScreen instanceof AbstractContainerScreen<?> && !isModScreen(currentScreen)) {
            preservedScreen = currentScreen;
            suppressNextHandledScreenRemoval = true;
        }

        client.setScreen(screen);
    }

    public static void close(Minecraft client, Screen screen) {
        if (client == null) {
            return;
        }

        // The screen argument decides, not client.screen; closing a non-mod screen discards the
        // remembered one.
        if (preservedScreen != null && isModScreen(screen)) {
            Screen restoredScreen = preservedScreen;
            preservedScreen = null;
            suppressNextHandledScreenRemoval = false;
            client.setScreen(restoredScreen);
            return;
        }

        preservedScreen = null;
        suppressNextHandledScreenRemoval = false;
        client.setScreen(null);
    }

    public static boolean shouldSuppressHandledScreenRemoval(Screen screen) {
        // The comparison is by identity, and the flag is cleared, so this returns true at most
        // once per open.
        if (suppressNextHandledScreenRemoval && preservedScreen == screen) {
            suppressNextHandledScreenRemoval = false;
            return true;
        }
        return false;
    }

    public static boolean isModScreen(Screen screen) {
        return screen instanceof InspectorScreen
                || screen instanceof EntityEquipmentScreen
                || screen instanceof NearbyEntitiesScreenBase
                || screen instanceof ModelCatalogScreen;
    }

    public static boolean isInventoryClosePressed(Minecraft client) {
        // True while the inventory key is held; false when the client or options are null.
        return client != null && client.options != null && client.options.keyInventory.isDown();
    }
}
