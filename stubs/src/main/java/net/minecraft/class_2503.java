// Stand-in for Minecraft's NbtLong (class_2503), 1.21.1.
package net.minecraft;

public final class class_2503 extends class_2514 {
    private final long v;

    private class_2503(long v) { this.v = v; }

    /**
     * Always a new tag; vanilla reuses cached tags for -128 to 1024.
     */
    public static class_2503 method_23251(long v) { return new class_2503(v); }
    @Override Number value() { return v; }
    @Override public byte method_10711() { return 4; }
}
