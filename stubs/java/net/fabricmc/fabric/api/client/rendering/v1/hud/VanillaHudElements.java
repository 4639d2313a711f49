// Stand-in for Fabric API's VanillaHudElements: ids of the vanilla HUD layers mods attach to.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.resources.Identifier;

public final class VanillaHudElements {
    public static final Identifier BOSS_BAR = Identifier.fromNamespaceAndPath("minecraft", "boss_bar");

    private VanillaHudElements() {
    }
}
