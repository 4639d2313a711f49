/*
 * Holds the outcome of an editor-open attempt: a success flag, a user-facing message and, on
 * success, the model file. failure() sets both paths to null.
 */
package dev.ilove.modelopener.client.integration;

import java.nio.file.Path;

import net.minecraft.network.chat.Component;

public record BlockbenchOpenResult(boolean success, Component message, Path exportRoot, Path entryModelFile) {
    public static BlockbenchOpenResult success(Component message, Path exportRoot, Path entryModelFile) {
        return new BlockbenchOpenResult(true, message, exportRoot, entryModelFile);
    }

    public static BlockbenchOpenResult failure(Component message) {
        return new BlockbenchOpenResult(false, message, null, null);
    }
}
