// Stand-in for Minecraft's NbtByteArray (class_2479), 1.21.1.
package net.minecraft;

import java.util.Arrays;

public final class class_2479 implements class_2520 {
    private final byte[] v;

    public class_2479(byte[] v) { this.v = v; }

    public byte[] method_10521() { return v; } // getByteArray
    @Override public byte method_10711() { return BYTE_ARRAY_TYPE; }
    @Override public class_2520 method_10707() { return new class_2479(v.clone()); }
    @Override public boolean equals(Object o) { return o instanceof class_2479 a && Arrays.equals(a.v, v); }
    @Override public int hashCode() { return Arrays.hashCode(v); }
    /**
     * Only the byte count is printed; Minecraft's NbtByteArray lists every byte in SNBT form.
     */
    @Override public String toString() { return "[B;" + v.length + " bytes]"; }
}
