package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonPodium;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Teinte des objets du podium (places 1 à 3): chaque canal est filtré vers la couleur de la place, puis une
 * lueur blanche passe sur l'objet toutes les PERIODE secondes, selon l'horloge du poste.
 */
@Environment(EnvType.CLIENT)
public final class PeonMetal {
    private PeonMetal() { }

    /**
     * Index 0 is unused. Tables are indexed by place 1..3.
     */
    private static final float[] FORCE = {0f, 0.83f, 1.9f, 0.78f};
    private static final float[] NIVEAU = {0f, 1f, 0.9f, 0.94f};
    private static final float[][] FILTRE = {null, filtre(1), filtre(2), filtre(3)};

    private static float[] filtre(int place) {
        int base = PeonPodium.teinteDe(place);
        float r = (base >> 16) & 0xFF, v = (base >> 8) & 0xFF, b = base & 0xFF;
        float max = Math.max(r, Math.max(v, b));
        // Example: a base of 0xFFD700 with FORCE 0.83 and NIVEAU 1 gives a filter of 1, 0.87,
        // 0.17.
        r /= max; v /= max; b /= max;                                    // normalisé sur la composante max
        float f = FORCE[place], n = NIVEAU[place];
        return new float[]{ borne(n * (1f - (1f - r) * f)),
                            borne(n * (1f - (1f - v) * f)),
                            borne(n * (1f - (1f - b) * f)) };
    }

    private static float borne(float x) { return Math.max(0f, Math.min(1f, x)); }

    private static final double PERIODE = 5.0, LARGEUR = 0.05;   // période (s) et largeur relative de la lueur
    private static final float AMPLITUDE = 0.28f;

    /** Pic de lueur blanche qui circule (0..AMPLITUDE). */
    private static float eclat(int place) {
        double t = System.nanoTime() / 1e9;
        // The phase is shifted 1.7 s per place, so the three glows do not coincide. The peak is at
        // mid-period and its width is 5 % of 5 s.
        double x = (((t + place * 1.7) % PERIODE) / PERIODE);
        double d = (x - 0.5) / LARGEUR;
        return (float) (AMPLITUDE * Math.exp(-0.5 * d * d));
    }

    /** Teinte ARGB finale de l'objet du podium `place` (1..3). */
    public static int teinte(int place, int entrant) {
        // place must be 1..3, because FILTRE[0] is null.
        float[] f = FILTRE[place];
        float e = eclat(place);
        // Alpha passes through unchanged.
        int a = (entrant >>> 24) & 0xFF;
        // The glow pulls each factor toward 1. At the 0.28 peak, a factor of 0.17 becomes 0.40.
        // Factors stay at or below 1, so channels stay within 0..255.
        int r = Math.round(((entrant >> 16) & 0xFF) * (f[0] + (1f - f[0]) * e));
        int v = Math.round(((entrant >> 8) & 0xFF) * (f[1] + (1f - f[1]) * e));
        int b = Math.round((entrant & 0xFF) * (f[2] + (1f - f[2]) * e));
        return (a << 24) | (r << 16) | (v << 8) | b;
    }
}
