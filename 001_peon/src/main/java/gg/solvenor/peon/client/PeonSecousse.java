/*
 * Keeps one static shake energy and the time of the last shock. choc() folds whatever energy
 * remains into the new shock. Yaw and pitch offsets are recomputed from the clock on each read, so
 * nothing needs a per-frame update.
 */
package gg.solvenor.peon.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * La secousse de la caméra. Chaque choc relance une énergie qui retombe en 450 ms ; la caméra
 * (PeonIntroCameraMixin, à la fin de Camera.update) ajoute {@link #lacet()} et {@link #tangage()}
 * aux angles de la vue, sans toucher à la visée du joueur.
 */
@Environment(EnvType.CLIENT)
public final class PeonSecousse {
    private PeonSecousse() {}

    private static final long DUREE = 450L;
    /** Écart maximal, en degrés, à pleine énergie. */
    private static final float AMPLITUDE = 2.4f;
    private static float energie = 0f;
    private static long depuis = 0L;

    /** Un choc de force 0..1 s'ajoute à ce qui tremble encore, plafonné à 1. */
    public static void choc(float force) {
        long now = System.currentTimeMillis();
        // Example: a shock 225 ms into a full one finds 0.25 left; adding force 0.9 caps at 1, and
        // the decay restarts from now.
        energie = Math.min(1f, reste(now) + Math.max(0f, force));
        depuis = now;
    }

    public static float lacet() { return ecart(47, 83, 0); }

    public static float tangage() { return ecart(59, 97, 1.3); }

    /** Deux sinus de fréquences sans rapport simple (rad/s) : un tremblement qui ne boucle pas. */
    private static float ecart(double f1, double f2, double phase) {
        long now = System.currentTimeMillis();
        double t = (now % 100_000L) / 1000.0;
        // t is the clock modulo 100 s, in seconds. The sine weights sum to 1, so the offset stays
        // within ± remaining energy × 2.4 degrees.
        return (float) (reste(now) * AMPLITUDE * (0.6 * Math.sin(t * f1 + phase) + 0.4 * Math.sin(t * f2)));
    }

    /** L'énergie restante, en carré du temps qui reste : vive au début, douce à la fin. */
    private static float reste(long now) {
        long age = now - depuis;
        if (energie <= 0 || age >= DUREE) return 0f;
        // Example: age 225 ms gives k = 0.5 and 25 % of the energy. Zero energy or an age of 450
        // ms or more gives 0.
        float k = 1f - age / (float) DUREE;
        return energie * k * k;
    }
}
