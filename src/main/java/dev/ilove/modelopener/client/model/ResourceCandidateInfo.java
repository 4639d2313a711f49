/*
 * Record for one pack's copy of a resource, flagged when it is the copy that wins.
 */
package dev.ilove.modelopener.client.model;

import net.minecraft.resources.Identifier;

public record ResourceCandidateInfo(
        Identifier logicalId,
        Identifier resourcePath,
        String packId,
        String packTitle,
        String packSource,
        String knownPackInfo,
        boolean winner
) {
    /**
     * Gives "Title [id]" when a title exists; a null or blank title gives the bare pack id.
     */
    public String shortLabel() {
        return packTitle != null && !packTitle.isBlank() ? packTitle + " [" + packId + "]" : packId;
    }
}
