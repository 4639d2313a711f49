/*
 * Hooks into the client resource reload so that cached model data is thrown away and rebuilt once
 * packs have changed. The reload passes no prepared data through the barrier. After the barrier it
 * runs on the apply executor, notifies the held-item tracker, clears the catalog and then starts
 * the search index rebuild in the background.
 */
package dev.ilove.modelopener.client.reload;

import dev.ilove.modelopener.client.resolve.ModelCatalogService;
import dev.ilove.modelopener.client.runtime.HeldItemTracker;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;

public final class ResourceReloadBridge implements IdentifiableResourceReloadListener {
    private final HeldItemTracker tracker;
    private final ModelCatalogService modelCatalogService;

    public ResourceReloadBridge(HeldItemTracker tracker, ModelCatalogService modelCatalogService) {
        this.tracker = tracker;
        this.modelCatalogService = modelCatalogService;
    }

    @Override
    public Identifier getFabricId() {
        // Fabric uses this id to identify the listener among other reload listeners.
        return Identifier.fromNamespaceAndPath("modelviewer", "resource_reload_bridge");
    }

    @Override
    public CompletableFuture<Void> reload(PreparableReloadListener.SharedState sharedState, Executor prepareExecutor, PreparableReloadListener.PreparationBarrier barrier, Executor applyExecutor) {
        // The order matters: clear bumps the catalog generation first, so preloadAsync builds an
        // index for the new resources instead of reusing the cached future from before the reload.
        return barrier.wait(null).thenRunAsync(() -> {
            this.tracker.onResourceReload();
            this.modelCatalogService.clear();
            this.modelCatalogService.preloadAsync();
        }, applyExecutor);
    }
}
