/*
 * Test helpers for building files in a game directory and booting the client in it.
 */
package dev.ilove.modelopener.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.PackType;

// Starts the stand-in client in a game directory and the mod in it, as Fabric would.
public final class TestGame {
    private TestGame() {
    }

    public static ModelInspectorClient start(Path gameDir) {
        new Minecraft(gameDir);
        // Drops client resource reload listeners left from earlier starts in this JVM, so only the
        // ones the new client registers next remain.
        ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).listeners().clear();
        ModelInspectorClient client = new ModelInspectorClient();
        client.onInitializeClient();
        return client;
    }

    public static void write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }
}
