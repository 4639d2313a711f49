/*
 * Resolves a player's skin texture URL and model name. It first calls public no-argument methods
 * named textureUrl and model, found by reflection, on an optional textures object. If that gives
 * no non-blank URL, it reads the profile's "textures" properties instead: it Base64-decodes each
 * one and reads textures.SKIN.url and textures.SKIN.metadata.model from the JSON. Each failure is
 * raised as a SkinCopyException with an error code. resolveSkinUrl turns any such failure into an
 * empty Optional.
 */
package dev.ilove.modelopener.client.skin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collection;
import java.util.Optional;

public final class SkinUrlResolver {
    private static final String TEXTURES_PROPERTY = "textures";
    private static final String DEFAULT_MODEL = "classic";

    private SkinUrlResolver() {
    }

    /**
     * Every SkinCopyException becomes an empty result, so the error code is lost here; callers
     * that need it use resolveSkinUrlOrThrow.
     */
    public static Optional<SkinUrlResult> resolveSkinUrl(GameProfile profile, Object skinTextures) {
        try {
            return Optional.of(resolveSkinUrlOrThrow(profile, skinTextures));
        } catch (SkinCopyException exception) {
            return Optional.empty();
        }
    }

    /**
     * A null profile is rejected before skinTextures is looked at, even when skinTextures alone
     * would have given a URL.
     */
    static SkinUrlResult resolveSkinUrlOrThrow(GameProfile profile, Object skinTextures) throws SkinCopyException {
        if (profile == null) {
            throw new SkinCopyException(SkinCopyErrorCode.PLAYER_PROFILE_MISSING, "Player profile is missing.");
        }

        // The textures object wins when it yields a URL; the profile is parsed only when it yields
        // nothing.
        Optional<SkinUrlResult> directSkin = resolveFromSkinTextures(skinTextures);
        if (directSkin.isPresent()) {
            return directSkin.get();
        }

        return resolveFromProfile(profile);
    }

    private static Optional<SkinUrlResult> resolveFromSkinTextures(Object skinTextures) {
        if (skinTextures == null) {
            return Optional.empty();
        }

        try {
            // getMethod finds only public methods, so any object with a public textureUrl() works.
            // A missing or failing method gives an empty result, which leads to the profile
            // fallback.
            Method textureUrl = skinTextures.getClass().getMethod("textureUrl");
            Object value = textureUrl.invoke(skinTextures);
            // A null, non-String or blank return falls through to the empty result below.
            if (value instanceof String skinUrl && !skinUrl.isBlank()) {
                // When model() is missing or returns null, this path uses "unknown", whereas the
                // profile path falls back to "classic".
                return Optional.of(new SkinUrlResult(skinUrl, modelFromSkinTextures(skinTextures).orElse("unknown")));
            }
        } catch (NoSuchMethodException ignored) {
            return Optional.empty();
        } catch (IllegalAccessException | InvocationTargetException ignored) {
            return Optional.empty();
        }
        return Optional.empty();
    }

    private static Optional<String> modelFromSkinTextures(Object skinTextures) {
        try {
            Method model = skinTextures.getClass().getMethod("model");
            Object value = model.invoke(skinTextures);
            // Whatever model() returns is turned into text with toString.
            return value == null ? Optional.empty() : Optional.of(value.toString());
        } catch (ReflectiveOperationException ignored) {
            return Optional.empty();
        }
    }

    private static SkinUrlResult resolveFromProfile(GameProfile profile) throws SkinCopyException {
        Collection<?> textureProperties = GameProfileAccess.textureProperties(profile);
        if (textureProperties.isEmpty()) {
            throw new SkinCopyException(
                    SkinCopyErrorCode.TEXTURES_PROPERTY_MISSING,
                    "Player profile does not contain a textures property."
            );
        }

        // The first property that parses is returned at once; only the most recent failure is
        // kept, for reporting.
        SkinCopyException lastError = null;
        for (Object propertyObject : textureProperties) {
            // Entries that are not Property objects, or whose name is not "textures", are skipped
            // without counting as failures.
            if (!(propertyObject instanceof Property property) || !TEXTURES_PROPERTY.equals(property.name())) {
                continue;
            }
            try {
                return parseTexturesProperty(property.value());
            } catch (SkinCopyException exception) {
                lastError = exception;
            }
        }

        // If at least one "textures" property failed to parse, its error code is thrown. If none
        // had that name, TEXTURES_PROPERTY_MISSING is thrown.
        if (lastError != null) {
            throw lastError;
        }
        throw new SkinCopyException(SkinCopyErrorCode.TEXTURES_PROPERTY_MISSING, "No valid textures property was found.");
    }

    private static SkinUrlResult parseTexturesProperty(String value) throws SkinCopyException {
        // An empty or blank value is reported under the Base64 error code.
        if (value == null || value.isBlank()) {
            throw new SkinCopyException(SkinCopyErrorCode.TEXTURES_PROPERTY_INVALID_BASE64, "Textures property is empty.");
        }

        String json;
        try {
            // The basic decoder rejects URL-safe characters such as '-' and '_' with
            // IllegalArgumentException, which is mapped to the Base64 error.
            json = new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException exception) {
            throw new SkinCopyException(
                    SkinCopyErrorCode.TEXTURES_PROPERTY_INVALID_BASE64,
                    "Textures property is not valid Base64.",
                    exception
            );
        }

        JsonObject root;
        try {
            JsonElement parsed = JsonParser.parseString(json);
            if (!parsed.isJsonObject()) {
                throw new SkinCopyException(SkinCopyErrorCode.TEXTURES_JSON_INVALID, "Decoded textures property is not a JSON object.");
            }
            root = parsed.getAsJsonObject();
        } catch (JsonSyntaxException | IllegalStateException exception) {
            throw new SkinCopyException(SkinCopyErrorCode.TEXTURES_JSON_INVALID, "Decoded textures property contains invalid JSON.", exception);
        }

        // object returns null for a missing or non-object member, so a missing level passes null
        // down the chain. For example, {"textures":{}} gives skin == null and SKIN_URL_MISSING.
        JsonObject textures = object(root, "textures");
        JsonObject skin = object(textures, "SKIN");
        if (skin == null || !skin.has("url") || !skin.get("url").isJsonPrimitive()) {
            throw new SkinCopyException(SkinCopyErrorCode.SKIN_URL_MISSING, "Textures property does not contain textures.SKIN.url.");
        }

        // getAsString also accepts number and boolean primitives, returning them as text.
        String url = skin.get("url").getAsString();
        if (url == null || url.isBlank()) {
            throw new SkinCopyException(SkinCopyErrorCode.SKIN_URL_MISSING, "Skin URL is empty.");
        }

        // The model stays "classic" unless metadata.model is a non-blank primitive; for example,
        // "metadata":{"model":"slim"} gives "slim".
        String model = DEFAULT_MODEL;
        JsonObject metadata = object(skin, "metadata");
        if (metadata != null && metadata.has("model") && metadata.get("model").isJsonPrimitive()) {
            String metadataModel = metadata.get("model").getAsString();
            if (metadataModel != null && !metadataModel.isBlank()) {
                model = metadataModel;
            }
        }

        return new SkinUrlResult(url, model);
    }

    /**
     * Returns null instead of throwing for a null parent, a missing key, or a non-object value,
     * including JSON null.
     */
    private static JsonObject object(JsonObject parent, String name) {
        if (parent == null || !parent.has(name)) {
            return null;
        }
        JsonElement element = parent.get(name);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }
}
