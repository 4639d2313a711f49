// Stand-in for Minecraft's Gui: holds the boss bar overlay the mod measures.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.BossHealthOverlay;

public class Gui {
    private final BossHealthOverlay bossOverlay = new BossHealthOverlay();

    public BossHealthOverlay getBossOverlay() {
        return this.bossOverlay;
    }
}
