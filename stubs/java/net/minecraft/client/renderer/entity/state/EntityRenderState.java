// Stand-in for Minecraft's EntityRenderState: what a frame needs to know to draw one entity.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class EntityRenderState {
    public Identifier entityType;
    public Component nameTag;
    public float boundingBoxWidth;
    public float boundingBoxHeight;
}
