// Stand-in for Minecraft's ChunkSectionPos (class_4076), 1.21.1: only what the mod calls; packing as vanilla (x 22, z 22, y 20 bits).
package net.minecraft;

public final class class_4076 {
    private class_4076() {}

    public static long method_18685(int x, int y, int z) {
        return ((long) x & 0x3FFFFFL) << 42 | ((long) y & 0xFFFFFL) | ((long) z & 0x3FFFFFL) << 20;
    }
}
