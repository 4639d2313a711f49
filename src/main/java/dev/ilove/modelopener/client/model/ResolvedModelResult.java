/*
 * Carries the full outcome of resolving one stack's model for a target: status, item definition
 * source, the trace of steps taken, the final plain or special model, warnings and composite
 * children. The accessors prefer the plain model over the special one. The text builders turn the
 * result into a one-line summary, a short clipboard block or a multi-line trace report, joined
 * with the platform line separator.
 */
package dev.ilove.modelopener.client.model;

import dev.ilove.modelopener.client.util.DisplayContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.Identifier;

public record ResolvedModelResult(
        InspectionTarget target,
        StackDebugSnapshot snapshot,
        ResolutionStatus status,
        boolean custom,
        boolean requiresLiveRefresh,
        String shortStatus,
        String finalNodeType,
        ResourceCandidateInfo itemDefinitionSource,
        List<ResourceCandidateInfo> itemDefinitionCandidates,
        Identifier effectiveItemModelId,
        Identifier itemDefinitionPath,
        List<TraceStep> trace,
        ModelFileInfo finalPlainModel,
        SpecialModelInfo finalSpecialModel,
        List<String> warnings,
        List<ResolvedModelResult> compositeChildren
) {
    /**
     * Builds an UNRESOLVED result with no source, trace or final model, using the snapshot's item
     * model id as the effective id. The snapshot must be non-null.
     */
    public static ResolvedModelResult unresolved(InspectionTarget target, StackDebugSnapshot snapshot, String warning) {
        List<String> warnings = new ArrayList<>();
        // Null or blank warnings are dropped, so the report never shows an empty bullet.
        if (warning != null && !warning.isBlank()) {
            warnings.add(warning);
        }
        return new ResolvedModelResult(
                target,
                snapshot,
                ResolutionStatus.UNRESOLVED,
                false,
                false,
                "unresolved",
                "unresolved",
                null,
                List.of(),
                snapshot.itemModelId(),
                null,
                List.of(),
                null,
                null,
                warnings,
                List.of()
        );
    }

    public boolean hasPlainModel() {
        return finalPlainModel != null;
    }

    public boolean hasSpecialModel() {
        return finalSpecialModel != null;
    }

    /**
     * The plain model wins when both are set; with neither, the result is null.
     */
    public Identifier finalModelIdentifier() {
        if (finalPlainModel != null) {
            return finalPlainModel.modelId();
        }
        return finalSpecialModel != null ? finalSpecialModel.baseModelId() : null;
    }

    /**
     * Uses the same preference order as finalModelIdentifier but returns the file path instead of
     * the id.
     */
    public Identifier finalModelPath() {
        if (finalPlainModel != null) {
            return finalPlainModel.resourcePath();
        }
        return finalSpecialModel != null ? finalSpecialModel.baseModelPath() : null;
    }

    /**
     * Falls back to the status text when no model id exists, e.g. "minecraft:stick -> unresolved
     * [unresolved]".
     */
    public String shortSummary() {
        Identifier modelId = finalModelIdentifier();
        String model = modelId == null ? shortStatus : modelId.toString();
        return snapshot.itemId() + " -> " + model + " [" + shortStatus + "]";
    }

    public String buildClipboardSummary() {
        List<String> lines = new ArrayList<>();
        lines.add("Item: " + snapshot.itemId());
        lines.add("Target: " + target.label());
        lines.add("Item model: " + Objects.toString(effectiveItemModelId, "<none>"));
        lines.add("Status: " + status + " (" + shortStatus + ")");
        lines.add("Final node type: " + finalNodeType);
        lines.add("Final model: " + Objects.toString(finalModelIdentifier(), "<none>"));
        lines.add("Item definition: " + Objects.toString(itemDefinitionPath, "<none>"));
        return String.join(System.lineSeparator(), lines);
    }

    /**
     * Sections come in a fixed order: stack and context lines, trace, plain model, special model,
     * warnings. The trace section is always written. The later sections each start with a blank
     * line and are skipped when null or empty.
     */
    public String buildFullTraceReport() {
        List<String> lines = new ArrayList<>();
        lines.add("Held stack: " + snapshot.itemId());
        lines.add("Display name: " + snapshot.displayName());
        lines.add("Custom name: " + snapshot.customNameSummary());
        lines.add("Item name: " + snapshot.itemNameSummary());
        lines.add("Target: " + target.label());
        lines.add("Display context: " + DisplayContextCompat.asString(snapshot.displayContext()));
        lines.add("Main arm: " + snapshot.mainArm().getSerializedName());
        lines.add("Effective item_model: " + Objects.toString(effectiveItemModelId, "<none>"));
        lines.add("Final node type: " + finalNodeType);
        lines.add("Item definition path: " + Objects.toString(itemDefinitionPath, "<none>"));
        if (itemDefinitionSource != null) {
            lines.add("Source pack: " + itemDefinitionSource.shortLabel());
        }
        lines.add("");
        lines.add("Trace:");
        if (trace.isEmpty()) {
            lines.add("- <empty>");
        }
        for (TraceStep step : trace) {
            // Negative depths are clamped to zero; depth 2 gives four spaces before the bullet.
            String indent = "  ".repeat(Math.max(0, step.depth()));
            lines.add(indent + "- " + step.nodeType() + ": " + step.summary());
            for (String detail : step.details()) {
                lines.add(indent + "  " + detail);
            }
            // Null or blank branch names are left out.
            if (step.chosenBranch() != null && !step.chosenBranch().isBlank()) {
                lines.add(indent + "  Branch: " + step.chosenBranch());
            }
        }
        if (finalPlainModel != null) {
            lines.add("");
            lines.add("Final plain model: " + finalPlainModel.modelId());
            lines.add("Model file: " + finalPlainModel.resourcePath());
            lines.add("Parent chain: " + finalPlainModel.parentChain());
            for (TextureBindingInfo texture : finalPlainModel.textures()) {
                // Missing textures still show their id, or <missing> when the id is null, followed
                // by a [missing] tag.
                lines.add("Texture " + texture.key() + ": " + Objects.toString(texture.textureId(), "<missing>") + (texture.missing() ? " [missing]" : ""));
            }
        }
        if (finalSpecialModel != null) {
            lines.add("");
            lines.add("Special model: " + finalSpecialModel.typeName());
            lines.add("Base model: " + Objects.toString(finalSpecialModel.baseModelId(), "<none>"));
            // Special fields print as raw "key: value" lines in the map's iteration order.
            for (Map.Entry<String, String> entry : finalSpecialModel.fields().entrySet()) {
                lines.add(entry.getKey() + ": " + entry.getValue());
            }
        }
        if (!warnings.isEmpty()) {
            lines.add("");
            lines.add("Warnings:");
            warnings.forEach(warning -> lines.add("- " + warning));
        }
        return String.join(System.lineSeparator(), lines);
    }
}
