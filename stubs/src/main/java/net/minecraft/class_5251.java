// Stand-in for Minecraft's TextColor (class_5251), 1.21.1: only what the mod calls.
package net.minecraft;

public final class class_5251 {
    private final int rgb;
    private final String name;

    private class_5251(int rgb, String name) { this.rgb = rgb & 0xFFFFFF; this.name = name; }

    public static class_5251 method_27717(int rgb) { return new class_5251(rgb, null); }
    public static class_5251 method_27718(class_124 f) { return f.method_532() == null ? null : new class_5251(f.method_532(), f.method_537()); } // fromFormatting
    public int method_27716() { return rgb; }

    @Override public boolean equals(Object o) { return o instanceof class_5251 c && c.rgb == rgb; }
    @Override public int hashCode() { return rgb; }
    /** As vanilla: the formatting name for named colours, else #RRGGBB. */
    @Override public String toString() { return name != null ? name : String.format("#%06X", rgb); }
}
