// Stand-in for Minecraft's PreparableReloadListener.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public interface PreparableReloadListener {
    CompletableFuture<Void> reload(SharedState sharedState, Executor prepareExecutor, PreparationBarrier barrier, Executor applyExecutor);

    // The stand-in's listeners share nothing between them.
    final class SharedState {
    }

    interface PreparationBarrier {
        <T> CompletableFuture<T> wait(T value);
    }
}
