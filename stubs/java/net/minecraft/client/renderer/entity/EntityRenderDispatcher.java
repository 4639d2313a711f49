// Stand-in for Minecraft's EntityRenderDispatcher: hands out the renderer for an entity.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class EntityRenderDispatcher {
    private final EntityRenderer plain = new EntityRenderer(false);
    private final EntityRenderer living = new EntityRenderer(true);

    public EntityRenderer getRenderer(Entity entity) {
        // Minecraft picks per entity type instead.
        return entity instanceof LivingEntity ? this.living : this.plain;
    }
}
