// Stand-in for Minecraft's NbtDouble (class_2489), 1.21.1.
package net.minecraft;

public final class class_2489 extends class_2514 {
    private final double v;

    private class_2489(double v) { this.v = v; }

    /**
     * Always a new tag; vanilla reuses one shared tag for 0.0.
     */
    public static class_2489 method_23241(double v) { return new class_2489(v); }
    @Override Number value() { return v; }
    @Override public byte method_10711() { return 6; }
}
