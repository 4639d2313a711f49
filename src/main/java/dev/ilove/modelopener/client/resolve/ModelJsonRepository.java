/*
 * Describes a model JSON under "models/": it lists every pack's copy of the file, parses the copy
 * that takes effect, follows "parent" links into a chain, and resolves each texture alias found
 * anywhere in that chain to a texture file, gathering warnings along the way. inspect drives the
 * chain walk through load, which caches one result per model id in a concurrent map until clear is
 * called. Texture lookups scan the chain from the requested model outward, so a child's binding
 * overrides its parent's.
 */
package dev.ilove.modelopener.client.resolve;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.ilove.modelopener.client.model.ModelFileInfo;
import dev.ilove.modelopener.client.model.ResourceCandidateInfo;
import dev.ilove.modelopener.client.model.TextureBindingInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class ModelJsonRepository {
    /**
     * idToFile adds the "models/" prefix and ".json" suffix in the same namespace, e.g.
     * minecraft:block/stone becomes minecraft:models/block/stone.json.
     */
    private static final FileToIdConverter FINDER = FileToIdConverter.json("models");

    /**
     * Missing and unparsable results are cached too, so pack changes only show up after clear.
     */
    private final Map<Identifier, LoadedModelJson> cache = new ConcurrentHashMap<>();

    /**
     * Parents are reported nearest first and exclude the requested model itself; missing is true
     * only when the requested model has no parsed JSON, even if a parent fails.
     */
    public ModelFileInfo inspect(ResourceManager resourceManager, Identifier modelId) {
        List<String> warnings = new ArrayList<>();
        List<LoadedModelJson> chain = new ArrayList<>();
        Set<Identifier> visited = new LinkedHashSet<>();

        Identifier currentId = modelId;

        // Walk the parent chain, starting with the requested model
        while (currentId != null) {
            // Guarantees the walk ends on a cycle: for a -> b -> a it stops when a comes up again,
            // leaving the chain [a, b].
            if (!visited.add(currentId)) {
                warnings.add("Detected parent cycle at " + currentId);
                break;
            }

            LoadedModelJson loaded = this.load(resourceManager, currentId);
            chain.add(loaded);
            warnings.addAll(loaded.warnings());

            // A missing or unparsable file has no readable parent, so the walk ends here; the
            // entry stays in the chain so its warnings and candidates are still reported.
            if (loaded.model() == null) {
                break;
            }

            // A null parent (no "parent" key or an invalid id) ends the loop.
            currentId = loaded.model().parent();
        }

        LoadedModelJson target = chain.isEmpty() ? this.load(resourceManager, modelId) : chain.get(0);
        List<Identifier> parents = new ArrayList<>();

        // Starts at 1 because index 0 is the requested model.
        for (int i = 1; i < chain.size(); i++) {
            parents.add(chain.get(i).modelId());
        }

        List<TextureBindingInfo> textures = resolveTextures(resourceManager, chain);

        boolean missing = target.model() == null;
        return new ModelFileInfo(
                target.modelId(),
                target.resourcePath(),
                target.resourceSizeBytes(),
                target.winner(),
                target.candidates(),
                List.copyOf(parents),
                textures,
                List.copyOf(warnings),
                missing
        );
    }

    public void clear() {
        this.cache.clear();
    }

    /**
     * computeIfAbsent reads and parses each id at most once per cache lifetime, even when several
     * models share a parent.
     */
    private LoadedModelJson load(ResourceManager resourceManager, Identifier modelId) {
        return this.cache.computeIfAbsent(modelId, id -> this.loadInternal(resourceManager, id));
    }

    /**
     * Size stays -1 when no bytes were read; it keeps the byte count when reading worked but
     * parsing failed.
     */
    private LoadedModelJson loadInternal(ResourceManager resourceManager, Identifier modelId) {
        Identifier resourcePath = FINDER.idToFile(modelId);
        List<Resource> resources = resourceManager.getResourceStack(resourcePath);
        List<ResourceCandidateInfo> candidates = new ArrayList<>();

        // The last entry of the resource stack is the one that takes effect
        for (int i = 0; i < resources.size(); i++) {
            // With three packs providing the file, entries 0, 1 and 2 are built and only entry 2
            // is flagged as the winner.
            candidates.add(toCandidate(modelId, resourcePath, resources.get(i), i == resources.size() - 1));
        }

        List<String> warnings = new ArrayList<>();
        if (resources.isEmpty()) {
            warnings.add("Missing model file: " + resourcePath);
            // A missing file yields a null model, a null winner and no candidates.
            return new LoadedModelJson(modelId, resourcePath, -1L, null, null, List.of(), warnings);
        }

        ParsedModelJson parsed = null;
        long size = -1L;
        Resource winner = resources.get(resources.size() - 1);

        // Any exception, whether from I/O or JSON syntax, becomes a warning and leaves parsed
        // null.
        try (InputStream inputStream = winner.open()) {
            byte[] bytes = inputStream.readAllBytes();
            size = bytes.length;
            // Bytes are decoded as UTF-8 before they are handed to Gson.
            try (BufferedReader reader = new BufferedReader(new StringReader(new String(bytes, StandardCharsets.UTF_8)))) {
                parsed = parseModelJson(modelId, reader);
            }
        } catch (Exception exception) {
            warnings.add("Failed to parse model json: " + exception.getMessage());
        }

        return new LoadedModelJson(modelId, resourcePath, size, parsed, candidates.get(candidates.size() - 1), List.copyOf(candidates), List.copyOf(warnings));
    }

    /**
     * Aliases are gathered from the farthest parent down to the requested model; LinkedHashSet
     * keeps the first position of each name, so the root's aliases come first. Each alias is
     * resolved with its own visited set.
     */
    private static List<TextureBindingInfo> resolveTextures(ResourceManager resourceManager, List<LoadedModelJson> chain) {
        if (chain.isEmpty()) {
            return List.of();
        }

        Set<String> aliases = new LinkedHashSet<>();
        for (int i = chain.size() - 1; i >= 0; i--) {
            ParsedModelJson parsed = chain.get(i).model();
            if (parsed != null) {
                aliases.addAll(parsed.textures().keySet());
            }
        }

        List<TextureBindingInfo> bindings = new ArrayList<>();
        for (String alias : aliases) {
            bindings.add(resolveTexture(resourceManager, chain, alias, new LinkedHashSet<>()));
        }

        return List.copyOf(bindings);
    }

    /**
     * The first model in the chain that defines the alias wins. A "#" value restarts the search
     * for the target alias from the start of the chain, so a parent's {side: "#all"} picks up a
     * child's {all: "block/stone"} and yields minecraft:block/stone.
     */
    private static TextureBindingInfo resolveTexture(ResourceManager resourceManager, List<LoadedModelJson> chain, String alias, Set<String> visited) {
        // For a -> #b and b -> #a, resolving a reaches a again and returns a missing binding
        // instead of recursing forever.
        if (!visited.add(alias)) {
            return new TextureBindingInfo(alias, null, null, null, true, alias, "Texture reference cycle");
        }

        for (LoadedModelJson loaded : chain) {
            if (loaded.model() == null) {
                continue;
            }

            String value = loaded.model().textures().get(alias);
            if (value == null) {
                continue;
            }

            // The nested result supplies the texture, path, atlas and missing flag, while the
            // source and note describe this hop.
            if (value.startsWith("#")) {
                String nextAlias = value.substring(1);
                TextureBindingInfo nested = resolveTexture(resourceManager, chain, nextAlias, visited);
                return new TextureBindingInfo(
                        alias,
                        nested.textureId(),
                        nested.resourcePath(),
                        nested.atlasId(),
                        nested.missing(),
                        loaded.modelId() + "#" + alias,
                        "Alias -> #" + nextAlias
                );
            }

            // A blank or invalid value gives null, and the search moves on to the next model in
            // the chain.
            Identifier textureId = textureIdentifier("minecraft", value);
            if (textureId != null) {
                // minecraft:block/stone maps to minecraft:textures/block/stone.png; the atlas is
                // always reported as the block atlas here.
                Identifier texturePath = textureId.withPath(path -> "textures/" + path + ".png");
                boolean missing = resourceManager.getResourceStack(texturePath).isEmpty();
                return new TextureBindingInfo(
                        alias,
                        textureId,
                        texturePath,
                        TextureAtlas.LOCATION_BLOCKS,
                        missing,
                        loaded.modelId() + "#" + alias,
                        missing ? "Texture file missing" : ""
                );
            }
        }

        // Reached when no model in the chain has a usable value for the alias.
        return new TextureBindingInfo(alias, null, null, null, true, alias, "No texture binding found");
    }

    /**
     * Gson parse exceptions propagate to loadInternal. A root that is not an object yields no
     * parent and no textures. Map.copyOf does not keep insertion order, so file order is lost
     * here.
     */
    private static ParsedModelJson parseModelJson(Identifier modelId, BufferedReader reader) {
        JsonElement root = JsonParser.parseReader(reader);
        if (!root.isJsonObject()) {
            return new ParsedModelJson(null, Map.of());
        }

        JsonObject object = root.getAsJsonObject();
        Identifier parent = null;
        if (object.has("parent") && object.get("parent").isJsonPrimitive()) {
            // A parent without a namespace defaults to minecraft, and a numeric primitive is read
            // as its text.
            parent = modelIdentifier("minecraft", object.get("parent").getAsString());
        }

        Map<String, String> textures = new LinkedHashMap<>();
        if (object.has("textures") && object.get("textures").isJsonObject()) {
            JsonObject textureObject = object.getAsJsonObject("textures");
            for (Map.Entry<String, JsonElement> entry : textureObject.entrySet()) {
                // Only primitive values are kept; nested objects and arrays are skipped.
                if (entry.getValue().isJsonPrimitive()) {
                    textures.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        }

        return new ParsedModelJson(parent, Map.copyOf(textures));
    }

    private static Identifier modelIdentifier(String defaultNamespace, String value) {
        if (value == null || value.isBlank()) {
            return null;
        }

        // A value with ':' is parsed whole; both tryParse and tryBuild return null for characters
        // that are not allowed in ids.
        return value.indexOf(':') >= 0 ? Identifier.tryParse(value) : Identifier.tryBuild(defaultNamespace, value);
    }

    private static Identifier textureIdentifier(String defaultNamespace, String value) {
        if (value == null || value.isBlank()) {
            return null;
        }

        return value.indexOf(':') >= 0 ? Identifier.tryParse(value) : Identifier.tryBuild(defaultNamespace, value);
    }

    /**
     * The display name falls back to the pack id when no title is present, and the source falls
     * back to "unknown"; knownPackInfo gives an empty string when absent.
     */
    private static ResourceCandidateInfo toCandidate(Identifier modelId, Identifier resourcePath, Resource resource, boolean winner) {
        PackLocationInfo location = resource.source().location();
        return new ResourceCandidateInfo(
                modelId,
                resourcePath,
                resource.sourcePackId(),
                location != null && location.title() != null ? location.title().getString() : resource.sourcePackId(),
                location != null && location.source() != null ? location.source().decorate(Component.literal("source")).getString() : "unknown",
                resource.knownPackInfo().map(Object::toString).orElse(""),
                winner
        );
    }

    /**
     * model is null when the file is missing or unparsable, and winner is null only when no pack
     * provides the file.
     */
    private record LoadedModelJson(
            Identifier modelId,
            Identifier resourcePath,
            long resourceSizeBytes,
            ParsedModelJson model,
            ResourceCandidateInfo winner,
            List<ResourceCandidateInfo> candidates,
            List<String> warnings
    ) {
    }

    /**
     * Texture values are raw strings, and a leading "#" marks a reference to another alias.
     */
    private record ParsedModelJson(Identifier parent, Map<String, String> textures) {
    }
}
