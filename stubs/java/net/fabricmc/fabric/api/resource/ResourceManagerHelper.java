// Stand-in for Fabric API's ResourceManagerHelper: keeps the reload listeners of each pack type.
package net.fabricmc.fabric.api.resource;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.server.packs.PackType;

public final class ResourceManagerHelper {
    private static final Map<PackType, ResourceManagerHelper> HELPERS = new EnumMap<>(PackType.class);

    private final List<IdentifiableResourceReloadListener> listeners = new CopyOnWriteArrayList<>();

    private ResourceManagerHelper() {
    }

    public static synchronized ResourceManagerHelper get(PackType type) {
        return HELPERS.computeIfAbsent(type, key -> new ResourceManagerHelper());
    }

    public void registerReloadListener(IdentifiableResourceReloadListener listener) {
        this.listeners.add(listener);
    }

    // Stand-in only: the registered listeners, in registration order (a live list).
    public List<IdentifiableResourceReloadListener> listeners() {
        return this.listeners;
    }
}
