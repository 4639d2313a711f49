// Stand-in for Minecraft's ReloadableResourceManager: the resource manager over the repository's packs.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.locale.Language;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackRepository;

public class ReloadableResourceManager implements ResourceManager {
    private final PackRepository repository;
    private volatile List<PackResources> packs = List.of();
    private volatile Map<Identifier, List<Resource>> stacks = Map.of();

    public ReloadableResourceManager(PackRepository repository) {
        this.repository = repository;
    }

    // Stand-in only: rescan and reopen the packs, reload the language, run the Fabric reload listeners.
    public void reload() {
        this.repository.reload();
        List<PackResources> opened = this.repository.openAllSelected();
        Map<Identifier, List<Resource>> index = new TreeMap<>(Comparator.comparing(Identifier::toString));
        for (PackResources pack : opened) {
            try {
                for (String file : pack.listAssetFiles()) {
                    String[] parts = file.split("/", 3);
                    Identifier id = parts.length == 3 ? Identifier.tryBuild(parts[1], parts[2]) : null;
                    if (id != null) {
                        index.computeIfAbsent(id, key -> new ArrayList<>()).add(new Resource(pack, file));
                    }
                }
            } catch (IOException e) {
                System.err.println("Cannot list pack " + pack.packId() + ": " + e);
            }
        }
        List<PackResources> old = this.packs;
        this.packs = List.copyOf(opened);
        this.stacks = index;
        for (PackResources pack : old) {
            try {
                pack.close();
            } catch (IOException e) {
                System.err.println("Cannot close pack " + pack.packId() + ": " + e);
            }
        }
        Language.loadFrom(this);
        PreparableReloadListener.SharedState state = new PreparableReloadListener.SharedState();
        // Both executors run tasks on the calling thread and the barrier completes at once, so
        // every listener finishes inside reload(); Minecraft runs these stages asynchronously on
        // worker and main-thread executors.
        Executor direct = Runnable::run;
        PreparableReloadListener.PreparationBarrier barrier = CompletableFuture::completedFuture;
        List<CompletableFuture<Void>> futures = new ArrayList<>();
        for (IdentifiableResourceReloadListener listener : ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).listeners()) {
            futures.add(listener.reload(state, direct, barrier, direct));
        }
        CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new)).join();
    }

    @Override
    public List<Resource> getResourceStack(Identifier id) {
        return List.copyOf(this.stacks.getOrDefault(id, List.of()));
    }

    @Override
    public Stream<PackResources> listPacks() {
        return this.packs.stream();
    }

    @Override
    public Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
        Map<Identifier, Resource> found = new TreeMap<>(Comparator.comparing(Identifier::toString));
        listResourceStacks(path, filter).forEach((id, stack) -> found.put(id, stack.getLast()));
        return found;
    }

    // Files under <namespace>/<path>/ (everything for an empty path), .mcmeta metadata left out.
    @Override
    public Map<Identifier, List<Resource>> listResourceStacks(String path, Predicate<Identifier> filter) {
        Map<Identifier, List<Resource>> found = new TreeMap<>(Comparator.comparing(Identifier::toString));
        String prefix = path.isEmpty() ? "" : path + "/";
        this.stacks.forEach((id, stack) -> {
            if (id.getPath().startsWith(prefix) && !id.getPath().endsWith(".mcmeta") && filter.test(id)) {
                found.put(id, List.copyOf(stack));
            }
        });
        return found;
    }
}
