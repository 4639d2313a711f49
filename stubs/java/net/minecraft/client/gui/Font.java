// Stand-in for Minecraft's Font: every character is CHAR_WIDTH pixels wide, lines are 9 pixels high.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    // Word wrap: breaks at spaces, and inside words longer than the width.
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        // Unlike Minecraft, which measures each glyph and keeps each part's style, this wraps by
        // character count and drops all styling: a maxWidth of 100 allows 16 characters per line.
        int maxChars = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                if (!line.isEmpty() && line.length() + 1 + word.length() > maxChars) {
                    lines.add(sequence(line.toString()));
                    line.setLength(0);
                }
                if (!line.isEmpty()) {
                    line.append(' ');
                }
                line.append(word);
                while (line.length() > maxChars) {
                    lines.add(sequence(line.substring(0, maxChars)));
                    line.delete(0, maxChars);
                }
            }
            lines.add(sequence(line.toString()));
        }
        return lines;
    }

    static String plain(FormattedCharSequence text) {
        StringBuilder builder = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            builder.appendCodePoint(codePoint);
            return true;
        });
        return builder.toString();
    }

    private static FormattedCharSequence sequence(String text) {
        return FormattedCharSequence.forward(text, net.minecraft.network.chat.Style.EMPTY);
    }
}
