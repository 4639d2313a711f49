// Stand-in for Fabric API's HudElementRegistry: the ordered HUD layers (vanilla layers are placeholders).
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final List<Identifier> ORDER = new ArrayList<>(List.of(VanillaHudElements.BOSS_BAR));
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    private HudElementRegistry() {
    }

    public static void attachElementBefore(Identifier beforeThis, Identifier id, HudElement element) {
        ORDER.remove(id);
        int index = ORDER.indexOf(beforeThis);
        if (index < 0) {
            throw new IllegalArgumentException("Unknown HUD element " + beforeThis);
        }
        ORDER.add(index, id);
        ELEMENTS.put(id, element);
    }

    // Stand-in only: draws every registered element in layer order.
    public static void extractAll(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        for (Identifier id : ORDER) {
            HudElement element = ELEMENTS.get(id);
            if (element != null) {
                element.extractRenderState(graphics, deltaTracker);
            }
        }
    }
}
