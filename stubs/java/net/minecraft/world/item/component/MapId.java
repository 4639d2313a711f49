// Stand-in for Minecraft's MapId.
package net.minecraft.world.item.component;

public record MapId(int id) {
}
