// Stand-in for Minecraft's LivingEntityRenderState: the render state of a living entity (rotations, pose, scale).
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.Pose;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    public float yRot;
    public float xRot;
    public Pose pose = Pose.STANDING;
    public float scale = 1.0F;
}
