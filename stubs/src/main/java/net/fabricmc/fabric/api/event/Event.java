// Stand-in for Fabric API's Event: listeners kept per phase, phases ordered by addPhaseOrdering; the invoker calls them all.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.class_2960;

public class Event<T> {
    public static final class_2960 DEFAULT_PHASE = class_2960.method_60655("fabric", "default");

    /** The listeners in calling order; the invoker reads this list, rebuilt on each change. */
    private final List<T> listeners = new ArrayList<>();
    private final Map<class_2960, List<T>> phases = new LinkedHashMap<>();
    private final Map<class_2960, Set<class_2960>> after = new LinkedHashMap<>();
    private final T invoker;

    public Event(Function<List<T>, T> combine) {
        phases.put(DEFAULT_PHASE, new ArrayList<>());
        this.invoker = combine.apply(listeners);
    }

    public static <T> Event<T> create(Function<List<T>, T> combine) {
        return new Event<>(combine);
    }

    public void register(T listener) {
        register(DEFAULT_PHASE, listener);
    }

    public void register(class_2960 phase, T listener) {
        // A null phase or null listener is stored as given here, unlike Fabric API, which throws
        // on either.
        phases.computeIfAbsent(phase, k -> new ArrayList<>()).add(listener);
        rebuild();
    }

    /** {@code first} runs before {@code second}. */
    public void addPhaseOrdering(class_2960 first, class_2960 second) {
        phases.computeIfAbsent(first, k -> new ArrayList<>());
        phases.computeIfAbsent(second, k -> new ArrayList<>());
        // A phase ordered after itself is accepted here, unlike Fabric API, which throws an
        // IllegalArgumentException.
        after.computeIfAbsent(second, k -> new LinkedHashSet<>()).add(first);
        rebuild();
    }

    public T invoker() {
        return invoker;
    }

    // Stable topological order of the phases (first-seen order breaks ties; a cycle falls back to that order).
    private void rebuild() {
        List<class_2960> order = new ArrayList<>();
        Set<class_2960> done = new LinkedHashSet<>();
        while (done.size() < phases.size()) {
            class_2960 next = null;
            for (class_2960 p : phases.keySet()) {
                if (done.contains(p)) continue;
                if (done.containsAll(after.getOrDefault(p, Set.of()))) { next = p; break; }
            }
            if (next == null) {
                for (class_2960 p : phases.keySet()) if (!done.contains(p)) { next = p; break; }
            }
            done.add(next);
            order.add(next);
        }
        listeners.clear();
        for (class_2960 p : order) listeners.addAll(phases.get(p));
    }
}
