// Stand-in for Minecraft's CompositeModel: the `minecraft:composite` node.
package net.minecraft.client.renderer.item;

import java.util.List;

public final class CompositeModel {
    private CompositeModel() {
    }

    public record Unbaked(List<ItemModel.Unbaked> models) implements ItemModel.Unbaked {
    }
}
