// Stand-in for authlib's PropertyMap: a multimap name -> properties in insertion order (Guava's Multimap not served).
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PropertyMap {
    private final Map<String, List<Property>> map = new LinkedHashMap<>();

    public boolean put(String key, Property value) { return map.computeIfAbsent(key, k -> new ArrayList<>()).add(value); }
    /**
     * A missing key gives an immutable empty list, not Guava's writable view.
     */
    public Collection<Property> get(String key) { return map.getOrDefault(key, List.of()); }

    @Override public String toString() { return map.toString(); }
}
