// Stand-in for Minecraft's PackFormat.
package net.minecraft.server.packs.metadata.pack;

public record PackFormat(int major, int minor) {
}
