// Stand-in for Minecraft's BundleSelectedItemSpecialRenderer: the `minecraft:bundle/selected_item` node.
package net.minecraft.client.renderer.item;

public final class BundleSelectedItemSpecialRenderer {
    private BundleSelectedItemSpecialRenderer() {
    }

    public record Unbaked() implements ItemModel.Unbaked {
    }
}
