// Stand-in for Minecraft's RangeSelectItemModel: the `minecraft:range_dispatch` node (property, scale, entries, fallback).
package net.minecraft.client.renderer.item;

import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.renderer.item.properties.numeric.RangeSelectItemModelProperty;

public final class RangeSelectItemModel {
    private RangeSelectItemModel() {
    }

    public record Unbaked(RangeSelectItemModelProperty property, float scale, List<Entry> entries, Optional<ItemModel.Unbaked> fallback)
            implements ItemModel.Unbaked {
        static Unbaked read(JsonObject json) {
            List<Entry> entries = JsonOps.list(json, "entries", false, element -> {
                JsonObject entry = JsonOps.object(element, "range entry");
                if (!entry.has("threshold")) {
                    throw new IllegalArgumentException("No key threshold in " + entry);
                }
                return new Entry(JsonOps.number(entry, "threshold", 0), ItemModel.Unbaked.CODEC.decode(JsonOps.field(entry, "model")));
            });
            return new Unbaked(RangeSelectItemModelProperty.read(json), JsonOps.number(json, "scale", 1.0F), entries,
                    SelectItemModel.optionalModel(json, "fallback"));
        }
    }

    public record Entry(float threshold, ItemModel.Unbaked model) {
    }
}
