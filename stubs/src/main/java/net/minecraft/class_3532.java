// Stand-in for Minecraft's MathHelper (class_3532), 1.21.1: only what the mod calls (sin/cos exact, not table-based).
package net.minecraft;

/**
 * Static float and double helpers built on java.lang.Math; wrapping 190 degrees, for example,
 * gives a remainder of 190, which is at least 180, so the result is -170.
 */
public final class class_3532 {
    private class_3532() {}

    public static float method_15374(float v) { return (float) Math.sin(v); }
    public static float method_15362(float v) { return (float) Math.cos(v); }
    public static int method_15357(double v) { return (int) Math.floor(v); }
    public static int method_15340(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static float method_15363(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double method_15350(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static float method_16439(float t, float a, float b) { return a + t * (b - a); }
    public static double method_16436(double t, double a, double b) { return a + t * (b - a); }
    public static float method_15393(float deg) {
        float f = deg % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }
    public static float method_17821(float t, float a, float b) { return a + t * method_15393(b - a); }
}
