// Stand-in for Minecraft's ClientItem: a parsed item definition (assets/<ns>/items/<id>.json).
package net.minecraft.client.renderer.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

public record ClientItem(ItemModel.Unbaked model) {
    /**
     * Only model is read; the properties Minecraft also parses are dropped.
     */
    public static final Codec<ClientItem> CODEC = json ->
            new ClientItem(ItemModel.Unbaked.CODEC.decode(JsonOps.field(JsonOps.object(json, "item definition"), "model")));
}
