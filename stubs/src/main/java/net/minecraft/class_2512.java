// Stand-in for Minecraft's NbtHelper (class_2512), 1.21.1: only what the mod calls; UUIDs as four ints, as vanilla.
package net.minecraft;

import java.util.UUID;

public final class class_2512 {
    private class_2512() {}

    public static class_2495 method_25929(UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        return new class_2495(new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    public static UUID method_25930(class_2520 e) {
        // A null element gives IllegalArgumentException here; Minecraft's NbtHelper.toUuid throws
        // NullPointerException on null.
        if (!(e instanceof class_2495 a) || a.method_10588().length != 4)
            throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + e);
        int[] v = a.method_10588();
        return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
    }
}
