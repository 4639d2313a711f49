// Stand-in for Minecraft's ItemDisplayContext.
package net.minecraft.world.item;

import java.util.Locale;

public enum ItemDisplayContext {
    NONE,
    THIRD_PERSON_LEFT_HAND,
    THIRD_PERSON_RIGHT_HAND,
    FIRST_PERSON_LEFT_HAND,
    FIRST_PERSON_RIGHT_HAND,
    HEAD,
    GUI,
    GROUND,
    FIXED,
    ON_SHELF;

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
