/*
 * Record collecting the model entries found for an item, with its item definition source, path and
 * warnings.
 */
package dev.ilove.modelopener.client.model;

import java.util.List;

import net.minecraft.resources.Identifier;

public record ModelCatalogResult(
        Identifier baseItemId,
        Identifier effectiveItemModelId,
        ResourceCandidateInfo itemDefinitionSource,
        Identifier itemDefinitionPath,
        List<DiscoveredModelEntry> entries,
        List<String> warnings
) {
}
