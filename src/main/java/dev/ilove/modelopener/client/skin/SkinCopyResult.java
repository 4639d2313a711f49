/*
 * Immutable outcome of one skin copy attempt.
 */
package dev.ilove.modelopener.client.skin;

import java.nio.file.Path;

public record SkinCopyResult(boolean success, String playerName, String uuid, ClipboardCopyMode copyMode,
                             String skinUrl, String errorMessage, Path savedFile) {
    /**
     * Failed result: copy mode NONE and no saved file, keeping whatever name, uuid and URL were
     * known when it failed.
     */
    static SkinCopyResult failure(String playerName, String uuid, String skinUrl, String errorMessage) {
        return new SkinCopyResult(false, playerName, uuid, ClipboardCopyMode.NONE, skinUrl, errorMessage, null);
    }
}
