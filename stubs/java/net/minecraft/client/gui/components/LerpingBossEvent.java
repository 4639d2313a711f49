// Stand-in for Minecraft's LerpingBossEvent: one boss bar shown at the top of the HUD.
package net.minecraft.client.gui.components;

public class LerpingBossEvent {
}
