// Stand-in for Minecraft's EmptyModel: the `minecraft:empty` node.
package net.minecraft.client.renderer.item;

public final class EmptyModel {
    private EmptyModel() {
    }

    public record Unbaked() implements ItemModel.Unbaked {
    }
}
