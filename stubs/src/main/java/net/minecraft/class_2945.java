// Stand-in for Minecraft's DataTracker (class_2945), 1.21.1: typed values per TrackedData; set notifies the owner on change.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class class_2945 {
    private static final Map<Class<?>, Integer> COUNTS = new HashMap<>();

    private final class_9221 owner;
    private final Map<class_2940<?>, Object> values;

    private class_2945(class_9221 owner, Map<class_2940<?>, Object> values) {
        this.owner = owner;
        this.values = values;
    }

    /** registerData: ids follow on from those of the superclasses, as in vanilla. */
    public static synchronized <T> class_2940<T> method_12791(Class<? extends class_9221> entityClass, class_2941<T> handler) {
        int id = 0;
        for (Class<?> c = entityClass; c != null; c = c.getSuperclass()) {
            Integer n = COUNTS.get(c);
            if (n != null) { id = n; break; }
        }
        // Ids have no upper bound here, where the game throws once one would pass 254.
        COUNTS.put(entityClass, id + 1);
        return new class_2940<>(id, handler);
    }

    /** get */
    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> data) {
        if (!values.containsKey(data)) throw new IllegalArgumentException("Data " + data + " is not registered for " + owner);
        return (T) values.get(data);
    }

    /** set */
    public <T> void method_12778(class_2940<T> data, T value) {
        if (!values.containsKey(data)) throw new IllegalArgumentException("Data " + data + " is not registered for " + owner);
        if (Objects.equals(values.get(data), value)) return;
        values.put(data, value);
        owner.method_5674(data);
    }

    /** Builder */
    public static class class_9222 {
        private final class_9221 owner;
        private final Map<class_2940<?>, Object> values = new HashMap<>();

        public class_9222(class_9221 owner) {
            this.owner = owner;
        }

        /** add */
        public <T> class_9222 method_56912(class_2940<T> data, T value) {
            // Only the same TrackedData instance counts as a duplicate here, where the game
            // rejects a second entry for the same id.
            if (values.containsKey(data)) throw new IllegalArgumentException("Duplicate id value for " + data);
            values.put(data, value);
            return this;
        }

        /** build */
        public class_2945 method_56911() {
            // Nothing checks that every id of the class got a value, where the game's build throws
            // on a gap.
            return new class_2945(owner, values);
        }
    }
}
