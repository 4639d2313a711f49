/*
 * Copies text to the clipboard through the game's keyboard handler; null becomes an empty string,
 * and nothing happens without a client or handler.
 */
package dev.ilove.modelopener.client.util;

import net.minecraft.client.Minecraft;

public final class ClipboardHelper {
	private ClipboardHelper() {
	}

	public static void copy(String text) {
		Minecraft client = Minecraft.getInstance();
		if (client == null || client.keyboardHandler == null) {
			return;
		}
		client.keyboardHandler.setClipboard(text == null ? "" : text);
	}
}
