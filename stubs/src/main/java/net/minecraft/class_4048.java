// Stand-in for Minecraft's EntityDimensions (class_4048), 1.21.1: width, height, eye height (0.85 of the height by default).
package net.minecraft;

public final class class_4048 {
    final float width;
    final float height;
    final float eyeHeight;

    class_4048(float width, float height, float eyeHeight) {
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    /** fixed */
    public static class_4048 method_18385(float width, float height) {
        // No fixed flag or attachments here, unlike vanilla.
        return new class_4048(width, height, height * 0.85f);
    }
}
