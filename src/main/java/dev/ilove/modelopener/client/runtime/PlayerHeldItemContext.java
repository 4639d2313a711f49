/*
 * Wraps the local player so the resolver can read its world, position, body yaw and the player
 * itself through an InspectionRequest.
 */
package dev.ilove.modelopener.client.runtime;

import java.lang.reflect.Method;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public record PlayerHeldItemContext(LocalPlayer player) {
    /**
     * Looks up a public method named getEntityWorld and then one named getWorld, returning null if
     * neither can be found or invoked.
     */
    public Level getEntityWorld() {
        try {
            Method method = player.getClass().getMethod("getEntityWorld");
            return (Level)method.invoke(player);
        } catch (ReflectiveOperationException ignored) {
        }
        try {
            Method method = player.getClass().getMethod("getWorld");
            return (Level)method.invoke(player);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    public Vec3 getEntityPos() {
        return new Vec3(player.getX(), player.getY(), player.getZ());
    }

    public float getBodyYaw() {
        return player.getVisualRotationYInDegrees();
    }

    public LocalPlayer getEntity() {
        return player;
    }
}
