// Stand-in for Minecraft's CuboidItemModelWrapper: the `minecraft:model` node (a model file plus tint sources).
package net.minecraft.client.renderer.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import java.util.List;

import net.minecraft.resources.Identifier;

public final class CuboidItemModelWrapper {
    private CuboidItemModelWrapper() {
    }

    public record Unbaked(Identifier model, List<JsonObject> tints) implements ItemModel.Unbaked {
        static Unbaked read(JsonObject json) {
            List<JsonObject> tints = json.has("tints") ? JsonOps.list(json, "tints", false, Unbaked::tint) : List.of();
            return new Unbaked(JsonOps.id(JsonOps.field(json, "model")), tints);
        }

        /**
         * Only the type id is checked and the raw object kept; Minecraft decodes each tint source.
         */
        private static JsonObject tint(JsonElement json) {
            JsonObject tint = JsonOps.object(json, "tint source");
            JsonOps.typeId(tint, "type");
            return tint;
        }
    }
}
