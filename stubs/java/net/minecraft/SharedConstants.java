// Stand-in for Minecraft's SharedConstants.
package net.minecraft;

public final class SharedConstants {
    private static final WorldVersion CURRENT_VERSION = new WorldVersion("26.1", 84);

    private SharedConstants() {
    }

    public static WorldVersion getCurrentVersion() {
        return CURRENT_VERSION;
    }
}
