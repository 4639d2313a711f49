// Stand-in for Minecraft's PackRepository: vanilla, fabric, then the folders and zips of resourcepacks/.
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.SharedConstants;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.FilePackResources;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PathPackResources;

public class PackRepository {
    private final Path resourcePackDir;
    private List<Pack> packs = List.of();

    public PackRepository(Path resourcePackDir) {
        this.resourcePackDir = resourcePackDir;
        // Packs are scanned at construction here, whereas Minecraft's PackRepository stays empty
        // until reload() is called.
        reload();
    }

    // Rescans the packs; the resource manager picks them up on its own reload.
    public void reload() {
        List<Pack> found = new ArrayList<>();
        Path vanilla = classPathFolder("standin/vanilla/assets");
        if (vanilla != null) {
            KnownPack core = new KnownPack("minecraft", "core", SharedConstants.getCurrentVersion().name());
            found.add(new Pack(new PackLocationInfo("vanilla", Component.literal("Default"), PackSource.BUILT_IN, Optional.of(core)), vanilla, false));
        }
        Path fabric = classPathFolder("fabric.mod.json");
        if (fabric != null) {
            found.add(new Pack(new PackLocationInfo("fabric", Component.literal("Fabric Mods"), PackSource.FABRIC_MOD, Optional.empty()), fabric, false));
        }
        if (Files.isDirectory(this.resourcePackDir)) {
            try (Stream<Path> entries = Files.list(this.resourcePackDir)) {
                for (Path path : entries.sorted().toList()) {
                    String name = path.getFileName().toString();
                    boolean zip = Files.isRegularFile(path) && name.toLowerCase().endsWith(".zip");
                    if (zip || Files.isDirectory(path)) {
                        found.add(new Pack(new PackLocationInfo("file/" + name, Component.literal(name), PackSource.DEFAULT, Optional.empty()), path, zip));
                    }
                }
            } catch (IOException e) {
                System.err.println("Cannot list resource packs in " + this.resourcePackDir + ": " + e);
            }
        }
        this.packs = List.copyOf(found);
    }

    // Stand-in only: opens every pack, lowest priority first (all available packs are selected).
    public List<PackResources> openAllSelected() {
        List<PackResources> opened = new ArrayList<>();
        for (Pack pack : this.packs) {
            try {
                opened.add(pack.zip() ? new FilePackResources(pack.location(), pack.path().toFile()) : new PathPackResources(pack.location(), pack.path()));
            } catch (IOException e) {
                System.err.println("Cannot open pack " + pack.location().id() + ": " + e);
            }
        }
        return opened;
    }

    // The class-path folder (directory or inside a jar) that holds the given entry.
    private static Path classPathFolder(String entry) {
        URL url = PackRepository.class.getClassLoader().getResource(entry);
        if (url == null) {
            return null;
        }
        try {
            if (url.getProtocol().equals("jar")) {
                String spec = url.toString();
                int bang = spec.indexOf("!/");
                URI jar = URI.create(spec.substring(0, bang));
                FileSystem fileSystem;
                try {
                    fileSystem = FileSystems.newFileSystem(jar, Map.of());
                } catch (FileSystemAlreadyExistsException e) {
                    fileSystem = FileSystems.getFileSystem(jar);
                }
                return fileSystem.getPath(spec.substring(bang + 1)).getParent();
            }
            return Path.of(url.toURI()).getParent();
        } catch (Exception e) {
            System.err.println("Cannot read class-path pack at " + url + ": " + e);
            return null;
        }
    }

    private record Pack(PackLocationInfo location, Path path, boolean zip) {
    }
}
