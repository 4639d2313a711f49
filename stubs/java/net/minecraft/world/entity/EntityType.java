// Stand-in for Minecraft's EntityType (a registry entry with a factory and a size).
package net.minecraft.world.entity;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.vehicle.MinecartChest;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    /**
     * Minecraft's PLAYER type has no factory, so create gives null there; here it builds a
     * RemotePlayer with a random UUID named "Player", casting the level to ClientLevel.
     */
    public static final EntityType<RemotePlayer> PLAYER = register("player", MobCategory.MISC, 0.6F, 1.8F, 1.62F,
        (type, level) -> new RemotePlayer((ClientLevel)level, new GameProfile(UUID.randomUUID(), "Player")));
    public static final EntityType<Monster> ZOMBIE = register("zombie", MobCategory.MONSTER, 0.6F, 1.95F, 1.74F, Monster::new);
    public static final EntityType<AgeableMob> COW = register("cow", MobCategory.CREATURE, 0.9F, 1.4F, 1.3F, AgeableMob::new);
    public static final EntityType<LivingEntity> ARMOR_STAND = register("armor_stand", MobCategory.MISC, 0.5F, 1.975F, 1.7775F, LivingEntity::new);
    public static final EntityType<ItemFrame> ITEM_FRAME = register("item_frame", MobCategory.MISC, 0.5F, 0.5F, 0.0F, ItemFrame::new);
    public static final EntityType<Display.ItemDisplay> ITEM_DISPLAY = register("item_display", MobCategory.MISC, 0.0F, 0.0F, 0.0F, Display.ItemDisplay::new);
    public static final EntityType<ItemEntity> ITEM = register("item", MobCategory.MISC, 0.25F, 0.25F, 0.2125F, ItemEntity::new);
    public static final EntityType<MinecartChest> CHEST_MINECART = register("chest_minecart", MobCategory.MISC, 0.98F, 0.7F, 0.595F, MinecartChest::new);

    private final MobCategory category;
    private final float width;
    private final float height;
    private final float eyeHeight;
    private final Factory<T> factory;

    private EntityType(MobCategory category, float width, float height, float eyeHeight, Factory<T> factory) {
        this.category = category;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
        this.factory = factory;
    }

    private static <T extends Entity> EntityType<T> register(String path, MobCategory category, float width, float height, float eyeHeight, Factory<T> factory) {
        return BuiltInRegistries.ENTITY_TYPE.register(Identifier.withDefaultNamespace(path), new EntityType<>(category, width, height, eyeHeight, factory));
    }

    /**
     * This always returns a new entity; Minecraft's create also takes a spawn reason and can
     * return null, for example for a disabled type.
     */
    public T create(Level level) {
        return factory.create(this, level);
    }

    public MobCategory getCategory() {
        return category;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getEyeHeight() {
        return eyeHeight;
    }

    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return "entity." + id.getNamespace() + "." + id.getPath();
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this));
    }

    public interface Factory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
