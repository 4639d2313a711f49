// Stand-in for Minecraft's PackSource: how a pack's name is decorated with where it comes from.
package net.minecraft.server.packs.repository;

import net.minecraft.network.chat.Component;

public final class PackSource {
    public static final PackSource DEFAULT = new PackSource(null);
    public static final PackSource BUILT_IN = new PackSource("pack.source.builtin");
    public static final PackSource FABRIC_MOD = new PackSource("pack.source.fabricmod");

    private final String sourceKey;

    private PackSource(String sourceKey) {
        this.sourceKey = sourceKey;
    }

    public Component decorate(Component name) {
        return this.sourceKey == null ? name : Component.translatable("pack.nameAndSource", name, Component.translatable(this.sourceKey));
    }
}
