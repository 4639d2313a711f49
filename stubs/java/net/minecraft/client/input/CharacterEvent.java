// Stand-in for Minecraft's CharacterEvent: one typed character (code point).
package net.minecraft.client.input;

public record CharacterEvent(int codepoint) {
    public String codepointAsString() {
        return Character.toString(this.codepoint);
    }
}
