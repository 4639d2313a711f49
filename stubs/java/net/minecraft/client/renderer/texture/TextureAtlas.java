// Stand-in for Minecraft's TextureAtlas: the id of the block atlas that model textures are stitched into.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public final class TextureAtlas {
    public static final Identifier LOCATION_BLOCKS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");

    private TextureAtlas() {
    }
}
