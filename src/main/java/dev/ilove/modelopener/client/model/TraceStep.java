/*
 * One trace entry; its depth sets the indentation in the full report.
 */
package dev.ilove.modelopener.client.model;

import java.util.List;

public record TraceStep(
        int depth,
        String nodeType,
        String summary,
        List<String> details,
        String chosenBranch
) {
}
