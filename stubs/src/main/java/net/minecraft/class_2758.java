// Stand-in for Minecraft's IntProperty (class_2758), 1.21.1.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class class_2758 extends class_2769<Integer> {
    private final List<Integer> values = new ArrayList<>();

    protected class_2758(String name, int min, int max) {
        super(name, Integer.class);
        // Same bounds as vanilla, but the exception message differs from vanilla's.
        if (min < 0 || max <= min) throw new IllegalArgumentException("Bad range " + min + ".." + max + " for " + name);
        for (int i = min; i <= max; i++) values.add(i);
    }

    public static class_2758 method_11867(String name, int min, int max) { return new class_2758(name, min, max); } // of

    @Override public Collection<Integer> method_11898() { return values; }
    @Override public String method_11901(Integer v) { return v.toString(); }
}
