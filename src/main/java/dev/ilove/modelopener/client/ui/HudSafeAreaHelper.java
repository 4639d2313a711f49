/*
 * Computes how far GUI content must stay below the top edge to clear the boss bars on screen.
 */
package dev.ilove.modelopener.client.ui;

import dev.ilove.modelopener.client.mixin.BossBarHudAccessor;

import net.minecraft.client.Minecraft;

public final class HudSafeAreaHelper {
    private HudSafeAreaHelper() {
    }

    public static int topInset(Minecraft client) {
        if (client == null || client.gui == null) {
            return 0;
        }

        // Returns zero when the boss overlay does not implement the accessor, or when there are no
        // bars.
        if (client.gui.getBossOverlay() instanceof BossBarHudAccessor accessor) {
            int bannerCount = accessor.modelopener$getBossBars().size();
            if (bannerCount <= 0) {
                return 0;
            }

            // Each bar takes 19 px after a 12 px top. Two bars give 50, plus a 6 px margin for 56,
            // capped at one third of the scaled height (80 for a height of 240).
            int vanillaHeight = 12 + bannerCount * (9 + 10);
            return Math.min(vanillaHeight + 6, client.getWindow().getGuiScaledHeight() / 3);
        }

        return 0;
    }
}
