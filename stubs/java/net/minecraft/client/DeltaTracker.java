// Stand-in for Minecraft's DeltaTracker: the frame timing handed to HUD layers (the stand-in draws whole ticks).
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = new DeltaTracker() {
    };
}
