/*
 * Draws a living entity inside a square GUI box and turns it toward the mouse pointer. It builds a
 * fresh render state from the entity's renderer and overrides its rotations and scale. It then
 * passes that state to the extractor with a model rotation and a separate camera tilt.
 */
package dev.ilove.modelopener.client.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;

import org.joml.Quaternionf;
import org.joml.Vector3f;

final class EntityPreviewRenderer {
    private EntityPreviewRenderer() {
    }

    static void renderLivingEntity(
            GuiGraphicsExtractor extractor,
            LivingEntity entity,
            int x,
            int y,
            int size,
            int mouseX,
            int mouseY,
            int eyeY
    ) {
        // Nothing is drawn for a null entity or a non-positive size.
        if (entity == null || size <= 0) {
            return;
        }

        int right = x + size;
        int bottom = y + size;
        float centerX = (x + right) / 2.0F;
        float centerY = (y + bottom) / 2.0F;
        // atan of the offset divided by 40 keeps each angle within ±π/2. For example, a pointer 40
        // px left of centre gives atan(1) ≈ 0.785, so the yaw below is about 15.7 and bodyRot
        // about 195.7.
        float yawPreviewOffset = (float) Math.atan((centerX - mouseX) / 40.0F);
        float pitchPreviewOffset = (float) Math.atan((centerY - mouseY) / 40.0F);

        // A half turn about Z, then a tilt about X of 20 times the pitch offset, converted from
        // degrees to radians. The tilt is also passed on its own as the camera angle.
        Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI);
        Quaternionf headRotation = new Quaternionf().rotateX(pitchPreviewOffset * 20.0F * ((float) Math.PI / 180.0F));
        rotation.mul(headRotation);

        var dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        EntityRenderer renderer = dispatcher.getRenderer(entity);
        EntityRenderState renderState = renderer.createRenderState();
        // The state is extracted again on every call with partial tick 1.0, so each frame starts
        // from the entity's current values.
        renderer.extractRenderState(entity, renderState, 1.0F);
        // Clearing nameTag keeps the entity's label out of the preview.
        renderState.nameTag = null;
        if (renderState instanceof LivingEntityRenderState livingRenderState) {
            livingRenderState.bodyRot = 180.0F + yawPreviewOffset * 20.0F;
            livingRenderState.yRot = yawPreviewOffset * 20.0F;
            // Pitch is forced to zero while the entity is fall-flying.
            livingRenderState.xRot = livingRenderState.pose == Pose.FALL_FLYING ? 0.0F : -pitchPreviewOffset * 20.0F;
            // Dividing by scale and then setting scale to 1 draws a scaled entity at unscaled
            // size. For example, scale 0.5 and height 0.9 become height 1.8, and the pivot below
            // uses that height.
            livingRenderState.boundingBoxWidth /= livingRenderState.scale;
            livingRenderState.boundingBoxHeight /= livingRenderState.scale;
            livingRenderState.scale = 1.0F;
        }

        extractor.entity(
                renderState,
                Math.max(12.0F, size * 0.52F),
                new Vector3f(0.0F, renderState.boundingBoxHeight / 2.0F, 0.0F),
                rotation,
                headRotation,
                x,
                y,
                right,
                bottom
        );
    }
}
