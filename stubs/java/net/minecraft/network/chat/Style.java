// Stand-in for Minecraft's Style: text carries no formatting in the stand-in, so there is only EMPTY.
package net.minecraft.network.chat;

public final class Style {
    public static final Style EMPTY = new Style();

    private Style() {
    }
}
