/*
 * A nearby-entities screen that sends mouse input through the base class's scrollbar and action
 * helpers before the default handling. A helper that returns true ends handling of the event;
 * otherwise the event goes on to the superclass.
 */
package dev.ilove.modelopener.client.ui;

import dev.ilove.modelopener.client.config.ConfigManager;
import dev.ilove.modelopener.client.runtime.ContextualInspectionService;

import net.minecraft.client.input.MouseButtonEvent;

public final class NearbyEntitiesScreen extends NearbyEntitiesScreenBase {
    public NearbyEntitiesScreen(ContextualInspectionService inspectionService, ConfigManager configManager) {
        super(inspectionService, configManager);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();

        // The scrollbar is tried before the action buttons, so a click handled by the scrollbar
        // never reaches an action.
        if (handleScrollbarClick(mouseX, mouseY, button)) {
            return true;
        }
        if (handleActionClick(mouseX, mouseY, button)) {
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        // Only the pointer's vertical position is passed to the scrollbar drag; deltas go only to
        // the superclass.
        if (handleScrollbarDrag(event.y())) {
            return true;
        }
        return super.mouseDragged(event, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // The scrollbar helper sees every release first; the superclass gets it only when the
        // helper returns false.
        if (handleScrollbarRelease()) {
            return true;
        }
        return super.mouseReleased(event);
    }
}
