// Stand-in for Minecraft's NbtFloat (class_2494), 1.21.1.
package net.minecraft;

public final class class_2494 extends class_2514 {
    private final float v;

    private class_2494(float v) { this.v = v; }

    /**
     * Always a new tag; vanilla reuses one shared tag for 0.0f.
     */
    public static class_2494 method_23244(float v) { return new class_2494(v); }
    @Override Number value() { return v; }
    @Override public byte method_10711() { return 5; }
}
