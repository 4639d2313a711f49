// Stand-in for Minecraft's ClientLevel (with the console's world-building helpers).
package net.minecraft.client.multiplayer;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class ClientLevel extends Level {
    public ClientLevel(Identifier dimension) {
        super(dimension);
    }

    public Iterable<Entity> entitiesForRendering() {
        // A copy taken at the call, so later spawns are not seen; Minecraft's iterates the level's
        // live entity storage.
        return List.copyOf(entities);
    }

    public void addEntity(Entity entity) {
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
    }

    // Stand-in only: creates an entity by type id ("zombie" or "minecraft:zombie") at x y z; a player gets the name as
    // its profile name, other entities as custom name (null for none).
    public Entity spawn(String typeId, double x, double y, double z, String name) {
        Identifier id = Identifier.tryParse(typeId.toLowerCase(Locale.ROOT));
        EntityType<?> type = id == null ? null : BuiltInRegistries.ENTITY_TYPE.getValue(id);
        if (type == null) {
            throw new IllegalArgumentException("Unknown entity type '" + typeId + "', known: " + BuiltInRegistries.ENTITY_TYPE.keySet());
        }
        Entity entity;
        if (type == EntityType.PLAYER) {
            String profileName = name == null ? "Player" : name;
            UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + profileName).getBytes(StandardCharsets.UTF_8));
            entity = new RemotePlayer(this, new GameProfile(uuid, profileName));
        } else {
            entity = type.create(this);
            if (name != null) {
                entity.setCustomName(Component.literal(name));
            }
        }
        entity.setPos(x, y, z);
        addEntity(entity);
        return entity;
    }

    // Stand-in only: an entity by numeric id, uuid, name (custom or profile) or type id; null when none matches.
    public Entity findEntity(String ref) {
        for (Entity entity : entities) {
            if (String.valueOf(entity.getId()).equals(ref) || entity.getUUID().toString().equals(ref)
                || entity.getName().getString().equalsIgnoreCase(ref)) {
                return entity;
            }
        }
        for (Entity entity : entities) {
            Identifier typeId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
            if (typeId.toString().equals(ref) || typeId.getPath().equals(ref)) {
                return entity;
            }
        }
        return null;
    }

    // Stand-in only: the nearest entity box (other than the player's) that the look ray hits within range, or null.
    public EntityHitResult pick(LocalPlayer player, double range) {
        Vec3 eye = player.getEyePosition(1.0F);
        Vec3 end = eye.add(player.getViewVector(1.0F).scale(range));
        AABB area = player.getBoundingBox().expandTowards(end.subtract(eye)).inflate(1.0D);
        EntityHitResult best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Entity entity : getEntities(player, area, Entity::isAlive)) {
            Vec3 hit = entity.getBoundingBox().clip(eye, end).orElse(null);
            if (hit != null && eye.distanceToSqr(hit) < bestDistance) {
                bestDistance = eye.distanceToSqr(hit);
                best = new EntityHitResult(entity, hit);
            }
        }
        return best;
    }
}
