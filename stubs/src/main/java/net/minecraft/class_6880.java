// Stand-in for Minecraft's RegistryEntry (class_6880), 1.21.1: only what the mod calls.
package net.minecraft;

public interface class_6880<T> {
    T comp_349(); // value

    /** of(value): a direct entry. */
    static <T> class_6880<T> method_40223(T value) { return () -> value; }

    /** RegistryEntry.Reference: a registered value with its key (public constructor: stand-in). */
    final class class_6883<T> implements class_6880<T> {
        private final class_5321<T> key;
        private final T value;

        public class_6883(class_5321<T> key, T value) { this.key = key; this.value = value; }

        public class_5321<T> method_40237() { return key; } // registryKey
        @Override public T comp_349() { return value; }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
