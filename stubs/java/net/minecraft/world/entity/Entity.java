// Stand-in for Minecraft's Entity.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private final int id = NEXT_ID.getAndIncrement();
    protected UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Component customName;
    private boolean removed;

    protected Entity(EntityType<?> type, Level level) {
        // The level argument is dropped here, while Minecraft's Entity keeps its level.
        this.type = type;
    }

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot));
    }

    public float getVisualRotationYInDegrees() {
        return yRot;
    }

    // Stand-in only: turn so the eyes look at the point (Minecraft's yaw/pitch convention).
    public void lookAt(Vec3 target) {
        Vec3 delta = target.subtract(getEyePosition(1.0F));
        double horizontal = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
        setYRot((float)(Math.toDegrees(Math.atan2(delta.z, delta.x)) - 90.0D));
        setXRot((float)-Math.toDegrees(Math.atan2(delta.y, horizontal)));
    }

    public Vec3 getEyePosition(float partialTick) {
        // partialTick is ignored here; Minecraft interpolates the eye position from the previous
        // tick's position by it.
        return new Vec3(x, y + type.getEyeHeight(), z);
    }

    public Vec3 getViewVector(float partialTick) {
        return Vec3.directionFromRotation(xRot, yRot);
    }

    public AABB getBoundingBox() {
        double half = type.getWidth() / 2.0D;
        return new AABB(x - half, y, z - half, x + half, y + type.getHeight(), z + half);
    }

    public double distanceToSqr(Vec3 point) {
        return position().distanceToSqr(point);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    // Nothing here crouches, swims or glides.
    public Pose getPose() {
        return Pose.STANDING;
    }

    public void setCustomName(Component customName) {
        this.customName = customName;
    }

    public Component getName() {
        return customName != null ? customName : type.getDescription();
    }

    public Component getDisplayName() {
        return getName();
    }

    public boolean isAlive() {
        return !removed;
    }

    /**
     * This body is empty, while Minecraft's Entity.tick runs the entity's per-tick update.
     */
    public void tick() {
    }

    // Stand-in only: put a stack into a named slot (head, chest, legs, feet, mainhand, offhand, item, or a container index).
    public boolean equip(String slot, ItemStack stack) {
        return false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", " + type + " at " + position() + "]";
    }
}
