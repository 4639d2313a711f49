// Stand-in for Minecraft's ConditionalItemModelProperty: a boolean property of a `condition` node, chosen by its id.
package net.minecraft.client.renderer.item.properties.conditional;

import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public interface ConditionalItemModelProperty {
    boolean get(ItemStack stack, ClientLevel level, LivingEntity entity, int seed, ItemDisplayContext displayContext);

    static ConditionalItemModelProperty read(JsonObject json) {
        return switch (JsonOps.typeId(json, "property")) {
            case "broken" -> new Broken();
            case "bundle/has_selected_item" -> new BundleHasSelectedItem();
            case "carried" -> new IsCarried();
            case "custom_model_data" -> new CustomModelDataProperty(JsonOps.integer(json, "index", 0));
            case "damaged" -> new Damaged();
            case "extended_view" -> new ExtendedView();
            case "fishing_rod/cast" -> new FishingRodCast();
            case "has_component" -> {
                var id = JsonOps.id(JsonOps.field(json, "component"));
                var type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id);
                if (type == null) {
                    throw new IllegalArgumentException("Unknown component type: " + id);
                }
                yield new HasComponent(type, JsonOps.bool(json, "ignore_default", false));
            }
            case "keybind_down" -> new IsKeybindDown(JsonOps.string(json, "keybind"));
            case "selected" -> new IsSelected();
            case "using_item" -> new IsUsingItem();
            case "view_entity" -> new IsViewEntity();
            // Unknown ids (and unknown component types above) throw an IllegalArgumentException
            // here, where Minecraft's codec reports a decode error.
            default -> throw new IllegalArgumentException("Unknown condition property: " + JsonOps.string(json, "property"));
        };
    }
}
