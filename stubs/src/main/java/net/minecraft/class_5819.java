// Stand-in for Minecraft's Random (class_5819), 1.21.1: only what the mod calls; seeded, java.util.Random underneath.
package net.minecraft;

public interface class_5819 {
    /**
     * A seed yields java.util.Random's sequence here, not the sequence of Minecraft's own
     * generators.
     */
    static class_5819 method_43049(long seed) { return new Impl(seed); }
    static class_5819 method_43047() { return new Impl(System.nanoTime()); }

    float method_43057();
    int method_43048(int bound);
    double method_43058();

    final class Impl implements class_5819 {
        private final java.util.Random r;
        Impl(long seed) { r = new java.util.Random(seed); }
        @Override public float method_43057() { return r.nextFloat(); }
        @Override public int method_43048(int bound) { return r.nextInt(bound); }
        @Override public double method_43058() { return r.nextDouble(); }
    }
}
