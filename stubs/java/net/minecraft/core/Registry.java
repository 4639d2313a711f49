// Stand-in for Minecraft's Registry (BuiltInRegistries entries).
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

public final class Registry<T> implements Iterable<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();
    private final Runnable bootstrap;
    private final Identifier defaultKey;
    private boolean bootstrapped;

    public Registry(Runnable bootstrap, Identifier defaultKey) {
        this.bootstrap = bootstrap;
        this.defaultKey = defaultKey;
    }

    private synchronized void ensure() {
        if (!bootstrapped) {
            bootstrapped = true;
            bootstrap.run();
        }
    }

    /**
     * Never frozen here; Minecraft rejects registration into a frozen built-in registry.
     */
    public synchronized <V extends T> V register(Identifier id, V value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registry id " + id);
        }
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public Identifier getKey(T value) {
        ensure();
        Identifier id = byValue.get(value);
        return id == null && value != null ? defaultKey : id;
    }

    public T getValue(Identifier id) {
        ensure();
        // Unknown ids give null; Minecraft's defaulted registries, such as items, return the
        // default entry.
        return id == null ? null : byId.get(id);
    }

    public Set<Identifier> keySet() {
        ensure();
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public Iterator<T> iterator() {
        ensure();
        return Collections.unmodifiableCollection(byId.values()).iterator();
    }
}
