/*
 * Loads and saves ClientConfig as pretty-printed JSON in the loader's config directory, and first
 * moves a file with the older name into place. load must run before settings are read. get returns
 * the live object, which load may replace. Failures are logged and never thrown.
 */
package dev.ilove.modelopener.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.ilove.modelopener.client.ModelInspectorClient;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.fabricmc.loader.api.FabricLoader;

public final class ConfigManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final Path path = FabricLoader.getInstance().getConfigDir().resolve("modelviewer.json");
    private final Path legacyPath = FabricLoader.getInstance().getConfigDir().resolve("modelopener.json");
    private ClientConfig config = new ClientConfig();

    public ClientConfig get() {
        return config;
    }

    /**
     * If the file is missing, defaults are written. On any failure, including malformed JSON,
     * defaults are used and the file is left as it is.
     */
    public void load() {
        try {
            Files.createDirectories(path.getParent());
            migrateLegacyConfigIfNeeded();
            if (Files.exists(path)) {
                try (Reader reader = Files.newBufferedReader(path)) {
                    ClientConfig loaded = GSON.fromJson(reader, ClientConfig.class);
                    // An empty file makes Gson return null, and in that case the current config is
                    // kept.
                    if (loaded != null) {
                        config = loaded;
                    }
                }
            } else {
                save();
            }
        } catch (Exception e) {
            ModelInspectorClient.LOGGER.error("Failed to load {}", path, e);
            config = new ClientConfig();
        }
    }

    private void migrateLegacyConfigIfNeeded() throws IOException {
        // Migrates only when the new file is absent and the old one exists, so an existing new
        // file always wins.
        if (Files.exists(path) || !Files.exists(legacyPath)) {
            return;
        }
        Files.move(legacyPath, path, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Writes the shared object. Callers mutate get() in place and then call this method.
     */
    public void save() {
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(config, writer);
            }
        } catch (Exception e) {
            ModelInspectorClient.LOGGER.error("Failed to save {}", path, e);
        }
    }
}
