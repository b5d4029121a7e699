// Stand-in for Minecraft's SimpleDefaultedRegistry (class_2348), 1.21.1: unknown ids/values answer with the default entry.
package net.minecraft;

public class class_2348<T> extends class_2370<T> implements class_7922<T> {
    private final class_2960 defaultId;

    public class_2348(String defaultId, class_5321<? extends class_2378<T>> key) {
        super(key);
        this.defaultId = class_2960.method_60654(defaultId);
    }

    @Override public class_2960 method_10221(T value) {
        class_2960 id = super.method_10221(value);
        return id == null ? defaultId : id;
    }
    @Override public T method_10223(class_2960 id) {
        T v = super.method_10223(id);
        return v == null ? super.method_10223(defaultId) : v;
    }
}
