/*
 * Draws item stacks scaled inside GUI boxes. Each method pushes a pose matrix, translates and
 * scales it, draws the item at its 16 px base size, and pops the matrix so later drawing is
 * unaffected. The first two methods centre the item with a fractional scale. The last two use
 * whole-number scales, either centred or aligned to the bottom-right corner.
 */
package dev.ilove.modelopener.client.ui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;

final class ModelPreviewRenderer {
    private ModelPreviewRenderer() {
    }

    static void renderHighResolutionPreview(GuiGraphicsExtractor extractor, ItemStack stack, int x, int y, int width, int height) {
        if (stack == null || stack.isEmpty() || width <= 0 || height <= 0) {
            return;
        }

        // The target size is 95% of the shorter side, at least 16 px; dividing by 16 gives the
        // factor. For example, 100×60 gives 57 px and a factor of 3.5625.
        float scale = Math.max(16.0F, Math.min(width, height) * 0.95F);
        Matrix3x2fStack poseStack = extractor.pose();
        poseStack.pushMatrix();
        // The translation is to the box centre, using integer division. Drawing at -8,-8 centres
        // the 16 px base square on that point.
        poseStack.translate(x + width / 2, y + height / 2);
        poseStack.scale(scale / 16.0F, scale / 16.0F);
        extractor.item(stack, -8, -8);
        poseStack.popMatrix();
    }

    static void renderEntityMenuPreview(GuiGraphicsExtractor extractor, ItemStack stack, int x, int y, int width, int height, int seed) {
        if (stack == null || stack.isEmpty() || width <= 0 || height <= 0) {
            return;
        }

        float scale = Math.max(16.0F, Math.min(width, height) * 0.95F);
        Matrix3x2fStack poseStack = extractor.pose();
        poseStack.pushMatrix();
        poseStack.translate(x + width / 2, y + height / 2);
        poseStack.scale(scale / 16.0F, scale / 16.0F);
        // This matches the method above except that seed is passed to the item draw.
        extractor.item(stack, -8, -8, seed);
        poseStack.popMatrix();
    }

    static void renderCenteredPreview(GuiGraphicsExtractor extractor, ItemStack stack, int x, int y, int width, int height, int previewSize) {
        if (stack == null || stack.isEmpty() || width <= 0 || height <= 0) {
            return;
        }

        // The scale is a whole multiple, capped by previewSize and by how many 16 px steps fit,
        // and never below 1. For example, 50×40 with previewSize 4 gives min(4, 2) = 2, a 32 px
        // item offset by 9,4.
        int scale = Math.max(1, Math.min(previewSize, Math.min(width / 16, height / 16)));
        int itemSize = 16 * scale;
        int absoluteX = x + (width - itemSize) / 2;
        int absoluteY = y + (height - itemSize) / 2;

        Matrix3x2fStack poseStack = extractor.pose();
        poseStack.pushMatrix();
        poseStack.translate(absoluteX, absoluteY);
        poseStack.scale(scale, scale);
        extractor.item(stack, 0, 0);
        poseStack.popMatrix();
    }

    static void renderCornerOverlay(GuiGraphicsExtractor extractor, ItemStack stack, int x, int y, int width, int height, int previewSize) {
        if (stack == null || stack.isEmpty() || width <= 0 || height <= 0 || previewSize <= 0) {
            return;
        }

        // Here previewSize is read as pixels rather than a multiplier. A value of 40 gives scale 2
        // and a 32 px item aligned to the bottom-right corner; anything under 32 gives scale 1.
        int scale = Math.max(1, previewSize / 16);
        int itemSize = 16 * scale;
        int absoluteX = x + width - itemSize;
        int absoluteY = y + height - itemSize;

        Matrix3x2fStack poseStack = extractor.pose();
        poseStack.pushMatrix();
        poseStack.translate(absoluteX, absoluteY);
        poseStack.scale(scale, scale);
        extractor.item(stack, 0, 0);
        poseStack.popMatrix();
    }
}
