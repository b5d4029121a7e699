// Stand-in for Minecraft's State (class_2688), 1.21.1: property values plus a with-table to the sibling states, as vanilla.
package net.minecraft;

import com.mojang.serialization.MapCodec;
import it.unimi.dsi.fastutil.objects.Reference2ObjectArrayMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public abstract class class_2688<O, S> {
    protected final O field_24739; // owner
    private final Reference2ObjectArrayMap<class_2769<?>, Comparable<?>> entries;
    private Map<class_2769<?>, Map<Comparable<?>, S>> withTable = Map.of();

    /**
     * The codec is ignored here; vanilla State keeps it for encoding and decoding states.
     */
    protected class_2688(O owner, Reference2ObjectArrayMap<class_2769<?>, Comparable<?>> entries, MapCodec<S> codec) {
        this.field_24739 = owner; this.entries = entries;
    }

    public <T extends Comparable<T>> boolean method_28498(class_2769<T> p) { return entries.containsKey(p); }

    public <T extends Comparable<T>> T method_11654(class_2769<T> p) {
        Comparable<?> v = entries.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + field_24739);
        return p.method_11902().cast(v);
    }
    public <T extends Comparable<T>> Optional<T> method_28500(class_2769<T> p) {
        Comparable<?> v = entries.get(p);
        return v == null ? Optional.empty() : Optional.of(p.method_11902().cast(v));
    }
    public <T extends Comparable<T>, V extends T> S method_11657(class_2769<T> p, V value) {
        Comparable<?> cur = entries.get(p);
        if (cur == null) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + field_24739);
        if (cur.equals(value)) return (S) this;
        S s = withTable.getOrDefault(p, Map.of()).get(value);
        if (s == null) throw new IllegalArgumentException("Cannot set property " + p + " to " + value + " on " + field_24739 + ", it is not an allowed value");
        return s;
    }

    /** createWithTable: links each property value to the sibling state (called by the StateManager). */
    public void method_28496(Map<Map<class_2769<?>, Comparable<?>>, S> states) {
        Map<class_2769<?>, Map<Comparable<?>, S>> t = new HashMap<>();
        for (class_2769<?> p : entries.keySet()) {
            Map<Comparable<?>, S> row = new HashMap<>();
            for (Comparable<?> v : p.method_11898()) {
                if (v.equals(entries.get(p))) continue;
                Map<class_2769<?>, Comparable<?>> key = new HashMap<>(entries);
                key.put(p, v);
                row.put(v, states.get(key));
            }
            t.put(p, row);
        }
        withTable = t;
    }

    @Override public String toString() {
        String props = entries.entrySet().stream()
                .map(e -> e.getKey().method_11899() + "=" + name(e.getKey(), e.getValue())).collect(Collectors.joining(","));
        return field_24739 + (props.isEmpty() ? "" : "[" + props + "]");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String name(class_2769 p, Comparable v) { return p.method_11901(v); }
}
