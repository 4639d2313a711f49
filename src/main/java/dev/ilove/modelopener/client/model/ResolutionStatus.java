/*
 * Outcome categories that a model resolution can report for a stack.
 */
package dev.ilove.modelopener.client.model;

public enum ResolutionStatus {
    RESOLVED_EXACT,
    PARTIALLY_RESOLVED,
    UNRESOLVED,
    MISSING_RESOURCE,
    SPECIAL_RENDER
}
