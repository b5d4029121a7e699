// Stand-in for blaze3d's RenderSystem (Minecraft 1.21.1): no GL. State the mod reads back (shader supplier, matrices,
// shader colour) is kept; everything else does nothing.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;
import net.minecraft.class_5944;
import org.joml.Matrix4f;

public final class RenderSystem {
    private static Supplier<class_5944> shader = () -> null;
    private static final Matrix4f modelView = new Matrix4f(), projection = new Matrix4f();
    /** The last shader colour set (r, g, b, a). */
    public static final float[] COULEUR = {1f, 1f, 1f, 1f};

    private RenderSystem() {}

    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}
    public static void depthMask(boolean mask) {}
    public static void disableCull() {}
    public static void enableCull() {}
    public static void setShaderColor(float r, float g, float b, float a) { COULEUR[0] = r; COULEUR[1] = g; COULEUR[2] = b; COULEUR[3] = a; }
    public static void setShaderFogColor(float r, float g, float b) {}
    /**
     * Keeps the supplier and calls it on each getShader; blaze3d calls it once, when set.
     */
    public static void setShader(Supplier<class_5944> program) { shader = program; }
    public static class_5944 getShader() { return shader.get(); }
    public static Matrix4f getModelViewMatrix() { return modelView; }
    public static Matrix4f getProjectionMatrix() { return projection; }
    /**
     * Always 0, unlike blaze3d's bound texture id.
     */
    public static int getShaderTexture(int index) { return 0; }
}
