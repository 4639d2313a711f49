// Stand-in for Minecraft's Identifier: "namespace:path" with the game's character rules.
package net.minecraft.resources;

import java.util.function.UnaryOperator;

/**
 * Unlike Minecraft's Identifier, this one does not implement Comparable, so sorted maps of
 * identifiers need an explicit comparator.
 */
public final class Identifier {
    public static final String DEFAULT_NAMESPACE = "minecraft";

    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        Identifier id = tryBuild(namespace, path);
        if (id == null) {
            // Invalid text throws IllegalArgumentException here, while Minecraft throws its own
            // exception type.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace or path of location: " + namespace + ":" + path);
        }
        return id;
    }

    public static Identifier withDefaultNamespace(String path) {
        return fromNamespaceAndPath(DEFAULT_NAMESPACE, path);
    }

    public static Identifier parse(String location) {
        int colon = location.indexOf(':');
        if (colon < 0) {
            return withDefaultNamespace(location);
        }
        return fromNamespaceAndPath(colon == 0 ? DEFAULT_NAMESPACE : location.substring(0, colon), location.substring(colon + 1));
    }

    public static Identifier tryParse(String location) {
        try {
            return parse(location);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static Identifier tryBuild(String namespace, String path) {
        return valid(namespace, false) && valid(path, true) ? new Identifier(namespace, path) : null;
    }

    private static boolean valid(String text, boolean slash) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-' || slash && c == '/')) {
                return false;
            }
        }
        return true;
    }

    public Identifier withPath(UnaryOperator<String> pathOperator) {
        return fromNamespaceAndPath(this.namespace, pathOperator.apply(this.path));
    }

    public String getNamespace() {
        return this.namespace;
    }

    public String getPath() {
        return this.path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Identifier other && this.namespace.equals(other.namespace) && this.path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * this.namespace.hashCode() + this.path.hashCode();
    }

    @Override
    public String toString() {
        return this.namespace + ":" + this.path;
    }
}
