/*
 * Names the ways a resource pack's contents can be reached for extraction, and gives each one the
 * translation key used to show that kind to the user.
 */
package dev.ilove.modelopener.client.integration;

public enum PackExtractionMode {
	UNAVAILABLE("modelopener.screen.extract.kind.unavailable"),
	DIRECTORY("modelopener.screen.extract.kind.directory"),
	ARCHIVE("modelopener.screen.extract.kind.archive"),
	VIRTUAL("modelopener.screen.extract.kind.virtual"),
	BUILTIN("modelopener.screen.extract.kind.builtin");

	private final String translationKey;

	PackExtractionMode(String translationKey) {
		this.translationKey = translationKey;
	}

	public String translationKey() {
		return this.translationKey;
	}
}
