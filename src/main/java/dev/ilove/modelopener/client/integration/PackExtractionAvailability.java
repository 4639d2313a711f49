/*
 * Reports how a pack's contents can be reached. ARCHIVE and VIRTUAL modes count as extractable and
 * DIRECTORY as a direct folder, while unavailable() satisfies neither check.
 */
package dev.ilove.modelopener.client.integration;

public record PackExtractionAvailability(String packId, String packLabel, PackExtractionMode mode) {
    public static PackExtractionAvailability unavailable() {
        return new PackExtractionAvailability("", "", PackExtractionMode.UNAVAILABLE);
    }

    public boolean extractable() {
        return this.mode == PackExtractionMode.ARCHIVE || this.mode == PackExtractionMode.VIRTUAL;
    }

    public boolean directFolder() {
        return this.mode == PackExtractionMode.DIRECTORY;
    }
}
