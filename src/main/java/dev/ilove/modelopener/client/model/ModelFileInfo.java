/*
 * Record describing one model file: id, path, size, the winning and competing pack candidates,
 * parent chain, texture bindings, warnings and a missing flag.
 */
package dev.ilove.modelopener.client.model;

import java.util.List;

import net.minecraft.resources.Identifier;

public record ModelFileInfo(
        Identifier modelId,
        Identifier resourcePath,
        long resourceSizeBytes,
        ResourceCandidateInfo winner,
        List<ResourceCandidateInfo> candidates,
        List<Identifier> parentChain,
        List<TextureBindingInfo> textures,
        List<String> warnings,
        boolean missing
) {
}
