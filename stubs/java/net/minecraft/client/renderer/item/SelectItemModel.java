// Stand-in for Minecraft's SelectItemModel: the `minecraft:select` node (property, cases, fallback).
package net.minecraft.client.renderer.item;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.renderer.item.properties.select.SelectItemModelProperty;

public final class SelectItemModel {
    private SelectItemModel() {
    }

    public record Unbaked(UnbakedSwitch<?, ?> unbakedSwitch, Optional<ItemModel.Unbaked> fallback) implements ItemModel.Unbaked {
        static Unbaked read(JsonObject json) {
            UnbakedSwitch<?, ?> unbakedSwitch = UnbakedSwitch.read(SelectItemModelProperty.read(json), json);
            return new Unbaked(unbakedSwitch, optionalModel(json, "fallback"));
        }
    }

    public record UnbakedSwitch<P extends SelectItemModelProperty<T>, T>(P property, List<SwitchCase<T>> cases) {
        static <P extends SelectItemModelProperty<T>, T> UnbakedSwitch<P, T> read(P property, JsonObject json) {
            Codec<T> values = property.valueCodec();
            // Case values are not checked for duplicates here; Minecraft rejects a select node
            // whose cases repeat a value.
            return new UnbakedSwitch<>(property, JsonOps.list(json, "cases", false, element -> {
                JsonObject entry = JsonOps.object(element, "select case");
                return new SwitchCase<>(
                        JsonOps.list(entry, "when", true, values::decode),
                        ItemModel.Unbaked.CODEC.decode(JsonOps.field(entry, "model")));
            }));
        }
    }

    public record SwitchCase<T>(List<T> values, ItemModel.Unbaked model) {
    }

    static Optional<ItemModel.Unbaked> optionalModel(JsonObject json, String key) {
        return json.has(key) ? Optional.of(ItemModel.Unbaked.CODEC.decode(json.get(key))) : Optional.empty();
    }
}
