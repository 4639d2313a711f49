/*
 * Record for one texture key of a model, with its texture id, file path, atlas, missing flag,
 * source and note.
 */
package dev.ilove.modelopener.client.model;

import net.minecraft.resources.Identifier;

public record TextureBindingInfo(
        String key,
        Identifier textureId,
        Identifier resourcePath,
        Identifier atlasId,
        boolean missing,
        String source,
        String note
) {
}
