// Stand-in for Minecraft's RegistryKey (class_5321), 1.21.1: only what the mod calls; interned like vanilla, so == holds.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * method_29180 files every registry key under the root id, while method_29179 uses the registry
 * key's own value as the registry part of the new key.
 */
public final class class_5321<T> {
    private static final Map<String, class_5321<?>> INTERN = new ConcurrentHashMap<>();
    private final class_2960 registry, value;

    private class_5321(class_2960 registry, class_2960 value) { this.registry = registry; this.value = value; }

    @SuppressWarnings("unchecked")
    private static <T> class_5321<T> of(class_2960 registry, class_2960 value) {
        return (class_5321<T>) INTERN.computeIfAbsent(registry + " / " + value, k -> new class_5321<>(registry, value));
    }
    /** of(registry key, id) */
    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 value) { return of(registry.value, value); }
    /** ofRegistry(id) */
    public static <T> class_5321<class_2378<T>> method_29180(class_2960 registry) { return of(class_2960.method_60656("root"), registry); }

    public class_2960 method_29177() { return value; }      // getValue

    @Override public String toString() { return "ResourceKey[" + registry + " / " + value + "]"; }
}
