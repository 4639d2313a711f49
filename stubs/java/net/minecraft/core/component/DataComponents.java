// Stand-in for Minecraft's DataComponents.
package net.minecraft.core.component;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ChargedProjectiles;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.ItemEnchantments;
import net.minecraft.world.item.component.MapId;
import net.minecraft.world.item.equipment.trim.ArmorTrim;

public final class DataComponents {
    /**
     * Only a handful of components exist here, and none has the save or network codecs that
     * Minecraft's components carry.
     */
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size");
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage");
    public static final DataComponentType<Integer> DAMAGE = register("damage");
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name");
    public static final DataComponentType<Component> ITEM_NAME = register("item_name");
    public static final DataComponentType<Identifier> ITEM_MODEL = register("item_model");
    public static final DataComponentType<CustomModelData> CUSTOM_MODEL_DATA = register("custom_model_data");
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments");
    public static final DataComponentType<DyedItemColor> DYED_COLOR = register("dyed_color");
    public static final DataComponentType<MapId> MAP_ID = register("map_id");
    public static final DataComponentType<ChargedProjectiles> CHARGED_PROJECTILES = register("charged_projectiles");
    public static final DataComponentType<BundleContents> BUNDLE_CONTENTS = register("bundle_contents");
    public static final DataComponentType<ArmorTrim> TRIM = register("trim");

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String path) {
        return BuiltInRegistries.DATA_COMPONENT_TYPE.register(Identifier.withDefaultNamespace(path), new DataComponentType<>());
    }
}
