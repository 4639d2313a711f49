// Stand-in for Minecraft's FileToIdConverter: maps an id to its file under a resource folder.
package net.minecraft.resources;

public final class FileToIdConverter {
    private final String prefix;
    private final String extension;

    public FileToIdConverter(String prefix, String extension) {
        this.prefix = prefix;
        this.extension = extension;
    }

    public static FileToIdConverter json(String prefix) {
        return new FileToIdConverter(prefix, ".json");
    }

    public Identifier idToFile(Identifier id) {
        return id.withPath(path -> this.prefix + "/" + path + this.extension);
    }
}
