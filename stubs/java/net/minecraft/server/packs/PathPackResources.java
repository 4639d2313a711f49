// Stand-in for Minecraft's PathPackResources: a pack that is a folder (on disk or inside a class-path jar).
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

public class PathPackResources extends PackResources {
    private final Path root;

    public PathPackResources(PackLocationInfo location, Path root) {
        super(location);
        this.root = root;
    }

    @Override
    public List<String> listAssetFiles() throws IOException {
        Path assets = this.root.resolve("assets");
        if (!Files.isDirectory(assets)) {
            return List.of();
        }
        String separator = this.root.getFileSystem().getSeparator();
        try (Stream<Path> files = Files.walk(assets)) {
            return files.filter(Files::isRegularFile).map(file -> this.root.relativize(file).toString().replace(separator, "/")).sorted().toList();
        }
    }

    @Override
    public InputStream open(String file) throws IOException {
        return Files.newInputStream(this.root.resolve(file));
    }
}
