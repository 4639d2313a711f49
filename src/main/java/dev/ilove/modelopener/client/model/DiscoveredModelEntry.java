/*
 * Immutable record for one model reached from an item definition, with text helpers for display
 * and search filtering.
 */
package dev.ilove.modelopener.client.model;

import java.util.List;

import net.minecraft.resources.Identifier;

public record DiscoveredModelEntry(
        Identifier baseItemId,
        Identifier effectiveItemModelId,
        Identifier itemDefinitionPath,
        Identifier finalModelId,
        Identifier finalModelPath,
        ModelFileInfo plainModelInfo,
        SpecialModelInfo specialModelInfo,
        ResourceCandidateInfo source,
        List<String> selectors,
        boolean special,
        boolean missing,
        String nodeType
) {
    /**
     * Joins the selector path with arrows, so ["a", "b"] becomes "a -> b". Null or empty gives an
     * empty string.
     */
    public String selectorSummary() {
        if (selectors == null || selectors.isEmpty()) return "";
        return String.join(" -> ", selectors);
    }

    /**
     * Builds one space-separated string of ids, paths, source label and selectors for matching.
     * Null optional parts are skipped, but both item ids are always appended, printing "null" when
     * absent.
     */
    public String searchableText() {
        StringBuilder builder = new StringBuilder();
        builder.append(baseItemId).append(' ').append(effectiveItemModelId);
        if (itemDefinitionPath != null) {
            builder.append(' ').append(itemDefinitionPath);
        }
        if (finalModelId != null) {
            builder.append(' ').append(finalModelId);
        }
        if (finalModelPath != null) {
            builder.append(' ').append(finalModelPath);
        }
        if (source != null) {
            builder.append(' ').append(source.shortLabel());
        }
        // Selectors must be non-null here, unlike in selectorSummary.
        for (String selector : selectors) {
            builder.append(' ').append(selector);
        }
        return builder.toString();
    }
}
