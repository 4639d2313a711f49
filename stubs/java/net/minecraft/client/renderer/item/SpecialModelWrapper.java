// Stand-in for Minecraft's SpecialModelWrapper: the `minecraft:special` node (special renderer type and fields, base model).
package net.minecraft.client.renderer.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class SpecialModelWrapper {
    private SpecialModelWrapper() {
    }

    public record Unbaked(SpecialModel specialModel, Identifier base) implements ItemModel.Unbaked {
        static Unbaked read(JsonObject json) {
            JsonObject model = JsonOps.object(JsonOps.field(json, "model"), "special model");
            // Any type id is accepted; Minecraft rejects special types it does not know.
            Identifier type = JsonOps.id(JsonOps.field(model, "type"));
            Map<String, String> fields = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : model.entrySet()) {
                if (!entry.getKey().equals("type")) {
                    fields.put(entry.getKey(), entry.getValue().isJsonPrimitive() ? entry.getValue().getAsString() : entry.getValue().toString());
                }
            }
            return new Unbaked(new SpecialModel(type, fields), JsonOps.id(JsonOps.field(json, "base")));
        }
    }

    // The special renderer this node names: its type id and its own fields.
    public record SpecialModel(Identifier type, Map<String, String> fields) {
    }
}
