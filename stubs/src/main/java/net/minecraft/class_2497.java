// Stand-in for Minecraft's NbtInt (class_2497), 1.21.1.
package net.minecraft;

public final class class_2497 extends class_2514 {
    private final int v;

    private class_2497(int v) { this.v = v; }

    /**
     * Always a new tag; vanilla reuses cached tags for -128 to 1024.
     */
    public static class_2497 method_23247(int v) { return new class_2497(v); }
    @Override Number value() { return v; }
    @Override public byte method_10711() { return 3; }
}
