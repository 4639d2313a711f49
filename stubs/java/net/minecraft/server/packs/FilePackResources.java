// Stand-in for Minecraft's FilePackResources: a pack that is a .zip file.
package net.minecraft.server.packs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FilePackResources extends PackResources {
    private final SharedZipFileAccess zipFileAccess;

    public FilePackResources(PackLocationInfo location, File file) throws IOException {
        super(location);
        // The zip is opened at construction, so a bad file fails the constructor; Minecraft's
        // version opens it lazily on first use.
        this.zipFileAccess = new SharedZipFileAccess(file);
    }

    @Override
    public List<String> listAssetFiles() {
        return this.zipFileAccess.zip.stream().filter(entry -> !entry.isDirectory() && entry.getName().startsWith("assets/"))
                .map(ZipEntry::getName).sorted().toList();
    }

    @Override
    public InputStream open(String file) throws IOException {
        ZipEntry entry = this.zipFileAccess.zip.getEntry(file);
        if (entry == null) {
            throw new FileNotFoundException(file + " in " + this.zipFileAccess.file);
        }
        return this.zipFileAccess.zip.getInputStream(entry);
    }

    @Override
    public void close() throws IOException {
        this.zipFileAccess.zip.close();
    }

    static final class SharedZipFileAccess {
        final File file;
        final ZipFile zip;

        SharedZipFileAccess(File file) throws IOException {
            this.file = file;
            this.zip = new ZipFile(file);
        }
    }
}
