/*
 * Checks that the first start writes the default config file and that a legacy config file is
 * moved to the new name with its values kept.
 */
package dev.ilove.modelopener.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ilove.modelopener.client.ModelInspectorClient;
import dev.ilove.modelopener.client.TestGame;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigManagerTest {
    /**
     * An instance field, so each test gets a fresh directory and its own empty config folder.
     */
    @TempDir
    Path game;

    @Test
    void firstStartWritesTheDefaultConfig() throws Exception {
        ModelInspectorClient client = TestGame.start(game);

        String written = Files.readString(game.resolve("config/modelviewer.json"));
        assertTrue(written.contains("\"overlayEnabled\": true"), written);
        assertTrue(client.configManager().get().autoInspect);
    }

    @Test
    void legacyConfigIsMovedWithItsValues() throws Exception {
        // The legacy file holds non-default values; after start it must be gone, and those values
        // must appear both in modelviewer.json and in the loaded config.
        TestGame.write(game.resolve("config/modelopener.json"), "{\"overlayEnabled\": false, \"preferredTarget\": \"off_hand\"}");

        ModelInspectorClient client = TestGame.start(game);

        assertFalse(Files.exists(game.resolve("config/modelopener.json")));
        assertTrue(Files.readString(game.resolve("config/modelviewer.json")).contains("off_hand"));
        assertFalse(client.configManager().get().overlayEnabled);
        assertEquals("off_hand", client.configManager().get().preferredTarget);
    }
}
