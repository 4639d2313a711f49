/*
 * How a skin copy ended: file on clipboard, file only saved, or neither.
 */
package dev.ilove.modelopener.client.skin;

public enum ClipboardCopyMode {
    FILE_COPIED,
    FILE_SAVED_ONLY,
    NONE
}
