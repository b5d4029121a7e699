/*
 * Shows a full-screen colour flash. go stores the colour and the start time, and render, called
 * every frame, paints a translucent overlay whose opacity falls to nothing over DUREE
 * milliseconds.
 */
package gg.solvenor.peon.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

/** L'éclair plein écran : un voile de la couleur reçue, qui s'efface en 400 ms. */
@Environment(EnvType.CLIENT)
public final class PeonFlash {
    private PeonFlash() {}

    private static final long DUREE = 400L;
    /** Opacité au départ, sur 255 : l'éclair ne masque jamais tout à fait la scène. */
    private static final int ALPHA = 150;
    private static int couleur;
    /**
     * Long.MIN_VALUE keeps render silent until the first go: now minus MIN_VALUE overflows to a
     * negative age, which render rejects.
     */
    private static long depuis = Long.MIN_VALUE;

    /** rgb sans alpha (l'octet haut est ignoré). */
    public static void go(int rgb) {
        couleur = rgb & 0xFFFFFF;
        depuis = System.currentTimeMillis();
    }

    public static void render(class_332 ctx) {
        long age = System.currentTimeMillis() - depuis;
        if (age < 0 || age >= DUREE) return;
        // Fades out along a square curve: full at first, half-gone at 30 % of the time.
        float k = 1f - age / (float) DUREE;
        // Example: at 120 ms, k is 0.7, so alpha is 150 × 0.49 = 73.5, which truncates to 73.
        int a = (int) (ALPHA * k * k);
        if (a <= 0) return;
        ctx.method_25294(0, 0, ctx.method_51421(), ctx.method_51443(), (a << 24) | couleur);
    }
}
