// Stand-in for Minecraft's NbtByte (class_2481), 1.21.1.
package net.minecraft;

public final class class_2481 extends class_2514 {
    private final byte v;

    private class_2481(byte v) { this.v = v; }

    /**
     * Always a new instance; Minecraft's NbtByte.of returns a cached one.
     */
    public static class_2481 method_23233(byte v) { return new class_2481(v); }
    @Override Number value() { return v; }
    @Override public byte method_10711() { return 1; }
}
