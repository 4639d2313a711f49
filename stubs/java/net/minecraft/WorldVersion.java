// Stand-in for Minecraft's WorldVersion (the modern form with packVersion(PackType)).
package net.minecraft;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.pack.PackFormat;

public final class WorldVersion {
    private final String name;
    private final int resourcePackFormat;

    public WorldVersion(String name, int resourcePackFormat) {
        this.name = name;
        this.resourcePackFormat = resourcePackFormat;
    }

    public String name() {
        return this.name;
    }

    public PackFormat packVersion(PackType type) {
        return new PackFormat(this.resourcePackFormat, 0);
    }
}
