/*
 * Pairs a resolved skin texture URL with its model name.
 */
package dev.ilove.modelopener.client.skin;

public record SkinUrlResult(String skinUrl, String model) {
}
