/*
 * Settings serialized with Gson. Fields that are absent from the file keep the defaults written
 * here.
 */
package dev.ilove.modelopener.client.config;

public final class ClientConfig {
    public boolean overlayEnabled = true;
    public OverlayPosition overlayPosition = OverlayPosition.TOP_LEFT;
    public boolean compactOverlay = true;
    public boolean autoInspect = true;
    public boolean inspectOffhand = true;
    public boolean verboseTrace = true;
    public boolean showMissingResources = true;
    public boolean showOverriddenCandidates = true;
    /**
     * The trace cache raises any value below 16 to 16.
     */
    public int maxCachedTraces = 256;
    /**
     * Converted with InspectionTarget.fromId at startup.
     */
    public String preferredTarget = "auto";
    public String blockbenchExecutable = "";

    public enum OverlayPosition {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }
}
