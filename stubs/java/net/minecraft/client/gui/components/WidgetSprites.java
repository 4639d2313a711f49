// Stand-in for Minecraft's WidgetSprites: the sprite of a widget for its enabled / disabled / highlighted state.
package net.minecraft.client.gui.components;

import net.minecraft.resources.Identifier;

public record WidgetSprites(Identifier enabled, Identifier disabled, Identifier enabledFocused) {
    public Identifier get(boolean isEnabled, boolean isFocused) {
        if (!isEnabled) {
            return this.disabled;
        }
        return isFocused ? this.enabledFocused : this.enabled;
    }
}
