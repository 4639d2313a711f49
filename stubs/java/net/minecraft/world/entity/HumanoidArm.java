// Stand-in for Minecraft's HumanoidArm.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT("left"),
    RIGHT("right");

    private final String name;

    HumanoidArm(String name) {
        this.name = name;
    }

    public String getSerializedName() {
        return name;
    }
}
