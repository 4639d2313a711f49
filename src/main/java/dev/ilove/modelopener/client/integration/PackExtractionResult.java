/*
 * Carries an extraction outcome: a success flag, a message for the user, and the output folder,
 * which failure() always leaves null.
 */
package dev.ilove.modelopener.client.integration;

import java.nio.file.Path;

import net.minecraft.network.chat.Component;

public record PackExtractionResult(boolean success, Component message, Path outputDirectory) {
	public static PackExtractionResult success(Component message, Path outputDirectory) {
		return new PackExtractionResult(true, message, outputDirectory);
	}

	public static PackExtractionResult failure(Component message) {
		return new PackExtractionResult(false, message, null);
	}
}
