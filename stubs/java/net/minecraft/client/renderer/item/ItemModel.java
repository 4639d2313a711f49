// Stand-in for Minecraft's ItemModel: the node types of an item definition, chosen by their `type` id.
package net.minecraft.client.renderer.item;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

public interface ItemModel {
    interface Unbaked {
        Codec<Unbaked> CODEC = json -> {
            JsonObject object = JsonOps.object(json, "item model");
            String type = JsonOps.typeId(object, "type");
            return switch (type) {
                case "model" -> CuboidItemModelWrapper.Unbaked.read(object);
                case "condition" -> ConditionalItemModel.Unbaked.read(object);
                case "select" -> SelectItemModel.Unbaked.read(object);
                case "range_dispatch" -> RangeSelectItemModel.Unbaked.read(object);
                case "composite" -> new CompositeModel.Unbaked(JsonOps.list(object, "models", false, Unbaked.CODEC::decode));
                case "special" -> SpecialModelWrapper.Unbaked.read(object);
                case "empty" -> new EmptyModel.Unbaked();
                case "bundle/selected_item" -> new BundleSelectedItemSpecialRenderer.Unbaked();
                // An unknown type throws here; Minecraft's codec reports a decode error instead.
                default -> throw new IllegalArgumentException("Unknown item model type: " + JsonOps.string(object, "type"));
            };
        };
    }
}
