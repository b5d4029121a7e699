// Stand-in for Minecraft's ChunkPos (class_1923), 1.21.1: only what the mod calls.
package net.minecraft;

public class class_1923 {
    public final int field_9181, field_9180; // x, z

    public class_1923(int x, int z) { field_9181 = x; field_9180 = z; }

    public static long method_8331(int x, int z) { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; } // toLong
    public long method_8324() { return method_8331(field_9181, field_9180); }
    public int method_8326() { return field_9181 << 4; }
    public int method_8327() { return (field_9181 << 4) + 15; }
    public int method_8328() { return field_9180 << 4; }
    public int method_8329() { return (field_9180 << 4) + 15; }

    @Override public boolean equals(Object o) { return o instanceof class_1923 c && c.field_9181 == field_9181 && c.field_9180 == field_9180; }
    /**
     * Not vanilla's hash formula; only the iteration order of hash-based collections can tell.
     */
    @Override public int hashCode() { return Long.hashCode(method_8324()); }
    @Override public String toString() { return "[" + field_9181 + ", " + field_9180 + "]"; }
}
