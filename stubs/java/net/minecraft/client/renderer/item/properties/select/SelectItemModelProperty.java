// Stand-in for Minecraft's SelectItemModelProperty: a property of a `select` node, chosen by its id; its case values
// are read with valueCodec().
package net.minecraft.client.renderer.item.properties.select;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.util.Optional;
import java.util.function.Function;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public interface SelectItemModelProperty<T> {
    Codec<String> STRING = JsonOps::string;
    Codec<net.minecraft.resources.Identifier> ID = JsonOps::id;

    T get(ItemStack stack, ClientLevel level, LivingEntity entity, int seed, ItemDisplayContext displayContext);

    Codec<T> valueCodec();

    static SelectItemModelProperty<?> read(JsonObject json) {
        return switch (JsonOps.typeId(json, "property")) {
            case "block_state" -> new ItemBlockState(JsonOps.string(json, "block_state_property"));
            case "charge_type" -> new Charge();
            case "context_dimension" -> new ContextDimension();
            case "context_entity_type" -> new ContextEntityType();
            case "custom_model_data" -> new CustomModelDataProperty(JsonOps.integer(json, "index", 0));
            case "display_context" -> new DisplayContext();
            case "local_time" -> new LocalTime(JsonOps.string(json, "pattern"), JsonOps.string(json, "locale", ""),
                    Optional.ofNullable(JsonOps.string(json, "time_zone", null)));
            case "main_hand" -> new MainHand();
            case "trim_material" -> new TrimMaterialProperty();
            default -> throw new IllegalArgumentException("Unknown select property: " + JsonOps.string(json, "property"));
        };
    }

    // Reads a case value by its serialized name.
    static <E> Codec<E> named(E[] values, Function<E, String> name) {
        return json -> {
            String wanted = JsonOps.string(json);
            for (E value : values) {
                if (name.apply(value).equals(wanted)) {
                    return value;
                }
            }
            throw new IllegalArgumentException("Unknown value: " + wanted);
        };
    }
}
