/*
 * Reads the item definition JSON for an item model id and records every pack that supplies that
 * file. Only the highest-priority copy is decoded, using the ClientItem codec. Results are
 * memoized per id until clear is called, and that includes results where the file is absent or
 * fails to parse. Read and parse failures become warning strings instead of exceptions, so load
 * always returns a LoadedItemDefinition.
 */
package dev.ilove.modelopener.client.resolve;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import dev.ilove.modelopener.client.model.ResourceCandidateInfo;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.item.ClientItem;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class ItemDefinitionLoader {
    /**
     * Maps an id such as minecraft:apple to minecraft:items/apple.json, which is the path looked
     * up in the resource manager.
     */
    private static final FileToIdConverter FINDER = FileToIdConverter.json("items");

    /**
     * A concurrent map lets the catalog's search thread and other threads load at the same time.
     * computeIfAbsent runs loadInternal at most once per id until clear.
     */
    private final Map<Identifier, LoadedItemDefinition> cache = new ConcurrentHashMap<>();

    public LoadedItemDefinition load(ResourceManager resourceManager, Identifier itemModelId) {
        return this.cache.computeIfAbsent(itemModelId, id -> loadInternal(resourceManager, id));
    }

    public void clear() {
        this.cache.clear();
    }

    private LoadedItemDefinition loadInternal(ResourceManager resourceManager, Identifier itemModelId) {
        Identifier resourcePath = FINDER.idToFile(itemModelId);
        // The stack holds one resource per pack that contains the file, ordered from lowest to
        // highest priority, so the last entry is the copy in effect.
        List<Resource> fileStack = resourceManager.getResourceStack(resourcePath);
        List<ResourceCandidateInfo> candidates = new ArrayList<>();

        for (int i = 0; i < fileStack.size(); i++) {
            // Only the last resource is flagged as the winner, so with three packs supplying the
            // file, the candidates at indexes 0 and 1 are false and the one at 2 is true.
            candidates.add(toCandidate(itemModelId, resourcePath, fileStack.get(i), i == fileStack.size() - 1));
        }

        List<String> warnings = new ArrayList<>();

        // When no pack has the file, the result has no asset, no winner and no candidates, and
        // carries a single warning naming the looked-up path.
        if (fileStack.isEmpty()) {
            warnings.add("Missing item definition resource: " + resourcePath);
            return new LoadedItemDefinition(itemModelId, resourcePath, null, null, List.of(), warnings);
        }

        Resource resource = fileStack.get(fileStack.size() - 1);
        ResourceCandidateInfo winner = candidates.get(candidates.size() - 1);
        ClientItem asset = null;

        try (BufferedReader reader = resource.openAsReader()) {
            JsonElement jsonElement = JsonParser.parseReader(reader);
            // A codec error adds a warning and leaves asset null, so missing() reports true even
            // though the file exists.
            DataResult<ClientItem> parseResult = ClientItem.CODEC.parse(JsonOps.INSTANCE, jsonElement);
            parseResult.error().ifPresent(error -> warnings.add("Parse error: " + error.message()));
            asset = parseResult.result().orElse(null);
        } catch (Exception exception) {
            warnings.add("Failed to read item definition: " + exception.getMessage());
        }

        return new LoadedItemDefinition(itemModelId, resourcePath, asset, winner, List.copyOf(candidates), List.copyOf(warnings));
    }

    private static ResourceCandidateInfo toCandidate(Identifier itemModelId, Identifier resourcePath, Resource resource, boolean isWinner) {
        PackLocationInfo packLocation = resource.source().location();
        // The display title falls back to the raw pack id when the pack has no location or no
        // title.
        String packTitle = packLocation != null && packLocation.title() != null
                ? packLocation.title().getString()
                : resource.sourcePackId();
        // The pack source decorates the literal word source, and the rendered text becomes the
        // source name; without a source the name is "unknown".
        String sourceName = packLocation != null && packLocation.source() != null
                ? packLocation.source().decorate(Component.literal("source")).getString()
                : "unknown";

        return new ResourceCandidateInfo(
                itemModelId,
            resourcePath,
                resource.sourcePackId(),
                packTitle,
                sourceName,
                resource.knownPackInfo().map(Object::toString).orElse(""),
                isWinner
        );
    }

    /**
     * candidates and warnings are immutable copies. winner is null only when no pack supplied the
     * file.
     */
    public record LoadedItemDefinition(
            Identifier itemModelId,
            Identifier resourcePath,
            ClientItem asset,
            ResourceCandidateInfo winner,
            List<ResourceCandidateInfo> candidates,
            List<String> warnings
    ) {
        /**
         * True both when the file is absent and when it could not be read or decoded.
         */
        public boolean missing() {
            return this.asset == null;
        }
    }
}
