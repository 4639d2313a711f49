/*
 * Bounded least-recently-used map from trace keys to resolved model results. Every method
 * synchronizes on the cache instance.
 */
package dev.ilove.modelopener.client.cache;

import dev.ilove.modelopener.client.model.ResolvedModelResult;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ResourcePackTraceCache {
    // Access-ordered, so the least recently used trace is evicted first.
    private final Map<TraceCacheKey, ResolvedModelResult> cache = new LinkedHashMap<>(128, 0.75F, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<TraceCacheKey, ResolvedModelResult> eldest) {
            // Runs after each insert, so an insert that goes past the bound drops the single
            // eldest entry.
            return size() > maxEntries;
        }
    };
    private int maxEntries = 256;

    /**
     * The bound is clamped to at least 16, so 5 becomes 16. A smaller bound evicts from the head
     * of the access order, least recently used first, until the size fits. A larger bound only
     * raises the limit.
     */
    public synchronized void setMaxEntries(int value) {
        int normalized = Math.max(16, value);
        if (maxEntries == normalized) {
            return;
        }
        maxEntries = normalized;
        while (cache.size() > maxEntries) {
            var iterator = cache.keySet().iterator();
            if (!iterator.hasNext()) {
                return;
            }
            iterator.next();
            iterator.remove();
        }
    }

    public synchronized ResolvedModelResult get(TraceCacheKey key) {
        return cache.get(key);
    }

    public synchronized void put(TraceCacheKey key, ResolvedModelResult result) {
        cache.put(key, result);
    }

    public synchronized void clear() {
        cache.clear();
    }
}
