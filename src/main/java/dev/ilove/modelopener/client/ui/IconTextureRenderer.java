/*
 * Draws a square texture at a given size, at half alpha when it is inactive.
 */
package dev.ilove.modelopener.client.ui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

final class IconTextureRenderer {
    private IconTextureRenderer() {
    }

    static void draw(GuiGraphicsExtractor extractor, Identifier texture, int x, int y, int size, boolean active) {
        // The region and texture size both equal the drawn size, so the whole texture maps 1:1
        // from UV 0,0. The inactive tint keeps white colour with alpha 0x80.
        extractor.blit(
                RenderPipelines.GUI_TEXTURED,
                texture,
                x,
                y,
                0.0F,
                0.0F,
                size,
                size,
                size,
                size,
                active ? 0xFFFFFFFF : 0x80FFFFFF
        );
    }
}
