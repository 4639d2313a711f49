// Stand-in for Minecraft's Language: en_us only, loaded from every assets/*/lang/en_us.json of the packs.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class Language {
    private static volatile Language instance = new Language(Map.of());

    private final Map<String, String> entries;

    private Language(Map<String, String> entries) {
        this.entries = entries;
    }

    public static Language getInstance() {
        return instance;
    }

    public String getOrDefault(String key) {
        return this.entries.getOrDefault(key, key);
    }

    // Stand-in only: lower packs first, so a later pack's entry wins.
    public static void loadFrom(ResourceManager manager) {
        Map<String, String> entries = new HashMap<>();
        List<List<Resource>> stacks = List.copyOf(manager.listResourceStacks("lang", id -> id.getPath().equals("lang/en_us.json")).values());
        for (PackResources pack : manager.listPacks().toList()) {
            for (List<Resource> stack : stacks) {
                for (Resource resource : stack) {
                    if (resource.source() == pack) {
                        read(resource, entries);
                    }
                }
            }
        }
        instance = new Language(Map.copyOf(entries));
    }

    private static void read(Resource resource, Map<String, String> entries) {
        try (Reader reader = resource.openAsReader()) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                if (entry.getValue().isJsonPrimitive()) {
                    // Values are stored unchanged; Minecraft's loader rewrites %d and %f style
                    // specifiers to %s when it loads them.
                    entries.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("Skipping language file of " + resource.sourcePackId() + ": " + e);
        }
    }
}
