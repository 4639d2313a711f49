// Stand-in for Minecraft's CompassAngle: the turn (0 to 1) from the holder's facing to the compass target.
package net.minecraft.client.renderer.item.properties.numeric;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record CompassAngle(boolean wobble, String target) implements RangeSelectItemModelProperty {
    static String target(String target) {
        if (!java.util.List.of("none", "spawn", "lodestone", "recovery").contains(target)) {
            throw new IllegalArgumentException("Unknown compass target: " + target);
        }
        return target;
    }

    @Override
    public float get(ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
        // Only the spawn target is resolved and wobble is ignored; lodestone and recovery always
        // spin here, while Minecraft points them at the lodestone and last death location.
        Vec3 goal = switch (target) {
            case "spawn" -> level == null ? null : level.getSpawnPos();
            default -> null;
        };
        if (entity == null || goal == null) {
            // No target: the needle spins with the level's time.
            return level == null ? 0.0F : Math.floorMod(level.getGameTime() + seed, 20L) / 20.0F;
        }
        double toGoal = Math.toDegrees(Math.atan2(goal.z - entity.getZ(), goal.x - entity.getX())) - 90.0;
        double turn = (toGoal - entity.getYRot()) / 360.0;
        return (float) (turn - Math.floor(turn));
    }
}
