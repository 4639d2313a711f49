// Stand-in for Minecraft's Level: an entity list, a clock and a dimension id.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Level {
    private static final HolderLookup.Provider REGISTRY_ACCESS = new HolderLookup.Provider() {
    };

    protected final List<Entity> entities = new ArrayList<>();
    private final Identifier dimension;
    private long gameTime;

    protected Level(Identifier dimension) {
        this.dimension = dimension;
    }

    // Stand-in only: the dimension id (minecraft:overworld, ...).
    public Identifier dimensionId() {
        return dimension;
    }

    public HolderLookup.Provider registryAccess() {
        return REGISTRY_ACCESS;
    }

    public Vec3 getSpawnPos() {
        return new Vec3(0.0D, 64.0D, 0.0D);
    }

    public long getGameTime() {
        return gameTime;
    }

    // No weather or time commands here: the day runs with the game time.
    public long getDayTime() {
        return gameTime;
    }

    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> result = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity != except && entity.getBoundingBox().intersects(area) && filter.test(entity)) {
                result.add(entity);
            }
        }
        return result;
    }

    // Stand-in only: one game tick (clock and every entity).
    public void tick() {
        gameTime++;
        for (Entity entity : List.copyOf(entities)) {
            entity.tick();
        }
    }
}
