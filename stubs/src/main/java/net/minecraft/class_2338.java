// Stand-in for Minecraft's BlockPos (class_2338), 1.21.1: only what the mod calls; long packing as vanilla (x 26, z 26, y 12 bits).
package net.minecraft;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class class_2338 extends class_2382 {
    private static final int BITS_XZ = 26, BITS_Y = 12;
    private static final long MASK_X = (1L << BITS_XZ) - 1, MASK_Y = (1L << BITS_Y) - 1, MASK_Z = (1L << BITS_XZ) - 1;
    private static final int OFF_Z = BITS_Y, OFF_X = BITS_Y + BITS_XZ;

    public class_2338(int x, int y, int z) { super(x, y, z); }

    public static long method_10064(int x, int y, int z) { // asLong(int,int,int)
        return ((long) x & MASK_X) << OFF_X | ((long) y & MASK_Y) | ((long) z & MASK_Z) << OFF_Z;
    }
    public long method_10063() { return method_10064(x, y, z); }
    public static int method_10061(long l) { return (int) (l << 64 - OFF_X - BITS_XZ >> 64 - BITS_XZ); }
    public static int method_10071(long l) { return (int) (l << 64 - BITS_Y >> 64 - BITS_Y); }
    public static int method_10083(long l) { return (int) (l << 64 - OFF_Z - BITS_XZ >> 64 - BITS_XZ); }
    public static class_2338 method_10092(long l) { return new class_2338(method_10061(l), method_10071(l), method_10083(l)); }

    public static class_2338 method_49637(double x, double y, double z) {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public class_2338 method_10069(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new class_2338(x + dx, y + dy, z + dz);
    }
    public class_2338 method_10081(class_2382 v) { return method_10069(v.method_10263(), v.method_10264(), v.method_10260()); }
    public class_2338 method_10059(class_2382 v) { return method_10069(-v.method_10263(), -v.method_10264(), -v.method_10260()); }
    public class_2338 method_10084() { return method_10086(1); }
    public class_2338 method_10086(int n) { return method_10069(0, n, 0); }
    public class_2338 method_10074() { return method_10087(1); }
    public class_2338 method_10087(int n) { return method_10069(0, -n, 0); }
    public class_2338 method_10095() { return method_10093(class_2350.field_11043); }
    public class_2338 method_10072() { return method_10093(class_2350.field_11035); }
    public class_2338 method_10067() { return method_10093(class_2350.field_11039); }
    public class_2338 method_10078() { return method_10093(class_2350.field_11034); }
    public class_2338 method_10093(class_2350 d) { return method_10079(d, 1); }
    public class_2338 method_10079(class_2350 d, int n) {
        return method_10069(d.method_10148() * n, d.method_10164() * n, d.method_10165() * n);
    }
    public class_2338 method_10062() { return this; }

    /** iterate(start, end): every position of the box, x fastest then y then z; one mutable cursor, as vanilla. */
    public static Iterable<class_2338> method_10097(class_2338 a, class_2338 b) {
        int x0 = Math.min(a.x, b.x), y0 = Math.min(a.y, b.y), z0 = Math.min(a.z, b.z);
        int sx = Math.max(a.x, b.x) - x0 + 1, sy = Math.max(a.y, b.y) - y0 + 1, sz = Math.max(a.z, b.z) - z0 + 1;
        long total = (long) sx * sy * sz;
        return () -> new Iterator<>() {
            final class_2339 cur = new class_2339();
            long i;
            public boolean hasNext() { return i < total; }
            public class_2338 next() {
                if (i >= total) throw new NoSuchElementException();
                long k = i++;
                int dx = (int) (k % sx), dy = (int) (k / sx % sy), dz = (int) (k / sx / sy);
                return cur.method_10103(x0 + dx, y0 + dy, z0 + dz);
            }
        };
    }

    /** BlockPos.Mutable */
    public static class class_2339 extends class_2338 {
        public class_2339() { super(0, 0, 0); }
        public class_2339 method_10103(int x, int y, int z) { this.x = x; this.y = y; this.z = z; return this; }
        @Override public class_2338 method_10069(int dx, int dy, int dz) { return new class_2338(x + dx, y + dy, z + dz); }
        @Override public class_2338 method_10062() { return new class_2338(x, y, z); }
    }
}
