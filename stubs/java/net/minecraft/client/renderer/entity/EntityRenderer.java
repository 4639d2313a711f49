// Stand-in for Minecraft's EntityRenderer: fills a render state from an entity (living entities get a living state).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public class EntityRenderer {
    private final boolean living;

    EntityRenderer(boolean living) {
        this.living = living;
    }

    public EntityRenderState createRenderState() {
        return this.living ? new LivingEntityRenderState() : new EntityRenderState();
    }

    /**
     * Here partialTick is ignored and only these few fields are filled, while Minecraft's
     * renderers interpolate by partialTick and fill many more.
     */
    public void extractRenderState(Entity entity, EntityRenderState state, float partialTick) {
        state.entityType = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        state.nameTag = entity.getDisplayName();
        AABB box = entity.getBoundingBox();
        state.boundingBoxWidth = (float) (box.maxX - box.minX);
        state.boundingBoxHeight = (float) (box.maxY - box.minY);
        if (state instanceof LivingEntityRenderState livingState) {
            livingState.pose = entity.getPose();
            livingState.bodyRot = entity.getVisualRotationYInDegrees();
            livingState.yRot = entity.getYRot();
            livingState.xRot = entity.getXRot();
        }
    }
}
