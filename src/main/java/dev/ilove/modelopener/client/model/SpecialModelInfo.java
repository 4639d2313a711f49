/*
 * Record describing a special-rendered model: type name, base model id and path, extra fields as
 * text, and warnings.
 */
package dev.ilove.modelopener.client.model;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public record SpecialModelInfo(
        String typeName,
        Identifier baseModelId,
        Identifier baseModelPath,
        Map<String, String> fields,
        List<String> warnings
) {
}
