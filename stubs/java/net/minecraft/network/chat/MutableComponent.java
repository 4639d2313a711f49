// Stand-in for Minecraft's MutableComponent: a literal text or a translation key with arguments.
package net.minecraft.network.chat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;

public final class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final String text;
    private final boolean translatable;
    private final Object[] args;

    MutableComponent(String text, boolean translatable, Object[] args) {
        this.text = text;
        this.translatable = translatable;
        this.args = args;
    }

    @Override
    public String getString() {
        return this.translatable ? format(Language.getInstance().getOrDefault(this.text), this.args) : this.text;
    }

    // %s, %1$s and %% like the game; a broken format prints as it is.
    private static String format(String format, Object[] args) {
        Matcher matcher = FORMAT.matcher(format);
        StringBuilder out = new StringBuilder();
        int end = 0;
        int next = 0;
        while (matcher.find()) {
            out.append(format, end, matcher.start());
            end = matcher.end();
            String conversion = matcher.group(2);
            if (conversion.equals("%") && matcher.group(1) == null) {
                out.append('%');
                continue;
            }
            if (!conversion.equals("s")) {
                return format;
            }
            int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
            if (index < 0 || index >= args.length) {
                return format;
            }
            out.append(args[index] instanceof Component component ? component.getString() : String.valueOf(args[index]));
        }
        return out.append(format.substring(end)).toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
