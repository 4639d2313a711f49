// Stand-in for authlib's PropertyMap: properties grouped by name.
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PropertyMap {
    private final Map<String, List<Property>> properties = new LinkedHashMap<>();

    public Collection<Property> get(String name) {
        return List.copyOf(this.properties.getOrDefault(name, List.of()));
    }

    public void put(String name, Property property) {
        this.properties.computeIfAbsent(name, key -> new ArrayList<>()).add(property);
    }
}
