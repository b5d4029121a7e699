// Stand-in for Minecraft's GlUniform (class_284), 1.21.1: only what the mod calls; keeps the last values set, no GL.
package net.minecraft;

public class class_284 extends class_278 {
    public final float[] valeurs = new float[4];

    public class_284(String nom) { }

    /**
     * Zeros the slots a setter doesn't take, where the game's setters leave them as they were.
     */
    private void pose(float a, float b, float c, float d) { valeurs[0] = a; valeurs[1] = b; valeurs[2] = c; valeurs[3] = d; }
    @Override public void method_1251(float a) { pose(a, 0, 0, 0); }
    @Override public void method_1255(float a, float b) { pose(a, b, 0, 0); }
    @Override public void method_1249(float a, float b, float c) { pose(a, b, c, 0); }
    @Override public void method_35657(float a, float b, float c, float d) { pose(a, b, c, d); }
    public void method_1300() {}   // upload
}
