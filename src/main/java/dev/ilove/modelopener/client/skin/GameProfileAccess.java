/*
 * Reads the textures entries from a player profile's property map, giving an empty list when the
 * profile or its map is null so callers need no null checks.
 */
package dev.ilove.modelopener.client.skin;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.util.Collection;
import java.util.List;

public final class GameProfileAccess {
    private static final String TEXTURES_PROPERTY = "textures";

    private GameProfileAccess() {
    }

    public static Collection<Property> textureProperties(GameProfile profile) {
        if (profile == null || profile.properties() == null) {
            return List.of();
        }
        return profile.properties().get(TEXTURES_PROPERTY);
    }
}
