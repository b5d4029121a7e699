// Stand-in for Minecraft's EnumProperty (class_2754), 1.21.1: values named by StringIdentifiable when the enum has it.
package net.minecraft;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class class_2754<T extends Enum<T>> extends class_2769<T> {
    private final List<T> values;

    protected class_2754(String name, Class<T> type, Collection<T> values) {
        super(name, (Class) type);
        if (values.isEmpty()) throw new IllegalArgumentException("Trying to make empty EnumProperty '" + name + "'");
        // Unlike the game's EnumProperty, values that share a name are not rejected here.
        this.values = List.copyOf(values);
    }

    public static <T extends Enum<T>> class_2754<T> method_11850(String name, Class<T> type) { // of
        return new class_2754<>(name, type, Arrays.asList(type.getEnumConstants()));
    }

    @Override public Collection<T> method_11898() { return values; }
    @Override public String method_11901(T v) { return v instanceof class_3542 s ? s.method_15434() : v.name().toLowerCase(Locale.ROOT); }
}
