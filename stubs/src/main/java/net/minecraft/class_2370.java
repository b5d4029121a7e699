// Stand-in for Minecraft's SimpleRegistry (class_2370), 1.21.1: insertion-ordered id->value, identity value->id.
package net.minecraft;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class class_2370<T> implements class_2378<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_2960, class_6880.class_6883<T>> byId = new LinkedHashMap<>();
    private final Map<T, class_6880.class_6883<T>> byValue = new IdentityHashMap<>();

    public class_2370(class_5321<? extends class_2378<T>> key) { this.key = key; }

    /**
     * Adding always succeeds here when key and value are new; vanilla also throws once the
     * registry is frozen, and this stub never freezes.
     */
    synchronized class_6880.class_6883<T> add(class_2960 id, T value) {
        java.util.Objects.requireNonNull(value, () -> "null value for " + id + " in registry " + key.method_29177());
        if (byId.containsKey(id)) throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key.method_29177());
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.method_29177());
        class_6880.class_6883<T> ref = new class_6880.class_6883<>(class_5321.method_29179(key, id), value);
        byId.put(id, ref);
        byValue.put(value, ref);
        return ref;
    }

    @Override public class_2960 method_10221(T value) {
        class_6880.class_6883<T> r = byValue.get(value);
        return r == null ? null : r.method_40237().method_29177();
    }
    @Override public T method_10223(class_2960 id) {
        class_6880.class_6883<T> r = id == null ? null : byId.get(id);
        return r == null ? null : r.comp_349();
    }
    @Override public boolean method_10250(class_2960 id) { return byId.containsKey(id); }
    @Override public Set<class_2960> method_10235() { return Collections.unmodifiableSet(byId.keySet()); }
    @Override public Iterator<T> iterator() { return byId.values().stream().map(class_6880.class_6883::comp_349).iterator(); }
    @Override public String toString() { return "Registry[" + key.method_29177() + "]"; }
}
