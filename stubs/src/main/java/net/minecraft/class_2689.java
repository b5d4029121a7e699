// Stand-in for Minecraft's StateManager (class_2689), 1.21.1: every combination of the property values, built once.
package net.minecraft;

import com.mojang.serialization.MapCodec;
import it.unimi.dsi.fastutil.objects.Reference2ObjectArrayMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class class_2689<O, S extends class_2688<O, S>> {
    private final List<S> states;

    /**
     * defaultStateGetter is ignored here; vanilla uses it to build the state codec.
     */
    protected class_2689(Function<O, S> defaultStateGetter, O owner, class_2691<O, S> factory, Map<String, class_2769<?>> properties) {
        MapCodec<S> codec = new MapCodec<>() {};
        List<Map<class_2769<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (class_2769<?> p : properties.values()) {
            List<Map<class_2769<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<class_2769<?>, Comparable<?>> c : combos)
                for (Comparable<?> v : p.method_11898()) {
                    Map<class_2769<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                    m.put(p, v);
                    next.add(m);
                }
            combos = next;
        }
        Map<Map<class_2769<?>, Comparable<?>>, S> byValues = new HashMap<>();
        List<S> list = new ArrayList<>();
        for (Map<class_2769<?>, Comparable<?>> c : combos) {
            S s = factory.create(owner, new Reference2ObjectArrayMap<>(c), codec);
            byValues.put(new HashMap<>(c), s);
            list.add(s);
        }
        for (S s : list) s.method_28496(byValues);
        this.states = Collections.unmodifiableList(list);
    }

    public S method_11664() { return states.get(0); }                           // getDefaultState

    /** StateManager.Builder */
    public static class class_2690<O, S extends class_2688<O, S>> {
        private final O owner;
        private final Map<String, class_2769<?>> properties = new LinkedHashMap<>();

        public class_2690(O owner) { this.owner = owner; }

        public class_2690<O, S> method_11667(class_2769<?>... ps) { // add
            for (class_2769<?> p : ps) {
                // Only duplicate names are rejected here; vanilla also rejects a property whose
                // name is not lower-case letters, digits and underscores, or that has fewer than
                // two values.
                if (properties.containsKey(p.method_11899())) throw new IllegalArgumentException(owner + " has duplicate property: " + p.method_11899());
                properties.put(p.method_11899(), p);
            }
            return this;
        }

        public class_2689<O, S> method_11668(Function<O, S> defaultStateGetter, class_2691<O, S> factory) { // build
            return new class_2689<>(defaultStateGetter, owner, factory, properties);
        }
    }

    /** StateManager.Factory */
    @FunctionalInterface
    public interface class_2691<O, S> {
        S create(O owner, Reference2ObjectArrayMap<class_2769<?>, Comparable<?>> entries, MapCodec<S> codec);
    }
}
