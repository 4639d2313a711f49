// Stand-in for Minecraft's ConditionalItemModel: the `minecraft:condition` node.
package net.minecraft.client.renderer.item;

import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import net.minecraft.client.renderer.item.properties.conditional.ConditionalItemModelProperty;

public final class ConditionalItemModel {
    private ConditionalItemModel() {
    }

    public record Unbaked(ConditionalItemModelProperty property, ItemModel.Unbaked onTrue, ItemModel.Unbaked onFalse)
            implements ItemModel.Unbaked {
        static Unbaked read(JsonObject json) {
            return new Unbaked(
                    ConditionalItemModelProperty.read(json),
                    ItemModel.Unbaked.CODEC.decode(JsonOps.field(json, "on_true")),
                    ItemModel.Unbaked.CODEC.decode(JsonOps.field(json, "on_false")));
        }
    }
}
