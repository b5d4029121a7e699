// Stand-in for Minecraft's Registry (class_2378), 1.21.1: only what the mod calls; id<->value maps filled at class-load time.
package net.minecraft;

import java.util.Set;

public interface class_2378<T> extends Iterable<T> {
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) { // register
        ((class_2370<V>) registry).add(id, value);
        return value;
    }
    static <T> class_6880.class_6883<T> method_47985(class_2378<T> registry, class_2960 id, T value) { // registerReference
        return ((class_2370<T>) registry).add(id, value);
    }

    class_2960 method_10221(T value);   // getId (null when absent, default id for a defaulted registry)
    T method_10223(class_2960 id);      // get (null when absent, default value for a defaulted registry)
    boolean method_10250(class_2960 id); // containsId
    Set<class_2960> method_10235();     // getIds
}
