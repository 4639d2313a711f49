/*
 * Renders every drawable registered on a screen, in list order, by reaching the screen's drawable
 * list through a mixin accessor cast. Mouse position and partial tick are passed through
 * unchanged.
 */
package dev.ilove.modelopener.client.ui;

import dev.ilove.modelopener.client.mixin.ScreenDrawablesAccessor;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;

final class ScreenRenderHelper {
	private ScreenRenderHelper() {
	}

	static void extractRenderState(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		for (Renderable drawable : ((ScreenDrawablesAccessor) screen).modelopener$getDrawables()) {
			drawable.extractRenderState(graphics, mouseX, mouseY, partialTick);
		}
	}
}
