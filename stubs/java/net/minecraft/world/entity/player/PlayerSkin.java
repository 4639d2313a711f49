// Stand-in for Minecraft's PlayerSkin (read reflectively by the mod: textureUrl(), model()).
package net.minecraft.world.entity.player;

public record PlayerSkin(String textureUrl, String model) {
}
