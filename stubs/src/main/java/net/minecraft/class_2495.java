// Stand-in for Minecraft's NbtIntArray (class_2495), 1.21.1.
package net.minecraft;

import java.util.Arrays;

public final class class_2495 implements class_2520 {
    private final int[] v;

    public class_2495(int[] v) { this.v = v; }

    public int[] method_10588() { return v; } // getIntArray
    @Override public byte method_10711() { return INT_ARRAY_TYPE; }
    @Override public class_2520 method_10707() { return new class_2495(v.clone()); }
    @Override public boolean equals(Object o) { return o instanceof class_2495 a && Arrays.equals(a.v, v); }
    @Override public int hashCode() { return Arrays.hashCode(v); }
    @Override public String toString() { return "[I;" + Arrays.toString(v).replaceAll("[\\[\\] ]", "") + "]"; }
}
