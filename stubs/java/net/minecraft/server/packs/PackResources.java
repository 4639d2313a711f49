// Stand-in for Minecraft's PackResources: one opened pack.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Optional;
import net.minecraft.server.packs.repository.KnownPack;

public abstract class PackResources implements AutoCloseable {
    private final PackLocationInfo location;

    protected PackResources(PackLocationInfo location) {
        this.location = location;
    }

    public String packId() {
        return this.location.id();
    }

    public PackLocationInfo location() {
        return this.location;
    }

    public Optional<KnownPack> knownPackInfo() {
        return this.location.knownPackInfo();
    }

    // Stand-in only: every file under assets/, as "assets/<namespace>/<path>".
    public abstract List<String> listAssetFiles() throws IOException;

    // Stand-in only: opens a file given by its path inside the pack.
    public abstract InputStream open(String file) throws IOException;

    /**
     * Does nothing here; Minecraft declares close abstract, without IOException.
     */
    @Override
    public void close() throws IOException {
    }
}
