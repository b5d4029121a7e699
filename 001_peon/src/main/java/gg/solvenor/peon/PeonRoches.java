/*
 * Registers eight rock blocks and eight ore blocks, one of each per tier, together with their
 * items when the class loads, and answers lookups by tier or by block. PALIERS maps each block to
 * a signed code: the tier for an ore, -1 - tier for a rock, so one map serves palierDe, valeur and
 * teinte. The tier-indexed arrays ROCHES, MINERAIS, VALEURS and TEINTES must each keep NB entries
 * in the same order.
 */
package gg.solvenor.peon;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_2960;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

/**
 * Les paliers de la mine : huit roches et huit minerais, du charbon à l'émeraude. Chaque palier
 * porte une valeur par coup et une teinte d'éclat ; les tables servent aussi côté client. Les noms de minerai sont ceux du butin (PeonButin).
 */
public final class PeonRoches {
    private PeonRoches() {}

    /** Nombre de paliers (0 à 7). */
    private static final int NB = 8;
    private static final String[] ROCHES = {
        "calcaire", "granit", "gres_rouge", "basalte", "ardoise", "schiste", "marbre_noir", "abysse"
    };
    private static final String[] MINERAIS = {
        "charbon", "cuivre", "fer", "redstone", "lapis", "or", "diamant", "emeraude"
    };
    /** $ par coup d'un minerai : la même échelle que le repli vanilla de PeonMining. */
    private static final double[] VALEURS = { 1.0, 1.6, 2.4, 3.2, 4.0, 6.0, 12.0, 20.0 };
    /** Une roche vaut le quart du minerai de son palier. */
    private static final double PART_ROCHE = 0.25;
    /**
     * RGB triples in 0..1 for ore tiers 0 to 7; rocks do not use this table.
     */
    private static final float[][] TEINTES = {
        {0.16f, 0.16f, 0.18f}, {0.85f, 0.45f, 0.24f}, {0.85f, 0.72f, 0.60f}, {0.90f, 0.13f, 0.13f},
        {0.15f, 0.35f, 0.85f}, {1.00f, 0.84f, 0.25f}, {0.35f, 0.92f, 0.90f}, {0.25f, 0.85f, 0.45f},
    };

    private static final class_2248[] ROCHE = new class_2248[NB];
    private static final class_2248[] MINERAI = new class_2248[NB];
    /** Bloc → palier ; négatif pour une roche (-1 - palier). */
    private static final Map<class_2248, Integer> PALIERS = new HashMap<>();

    /**
     * Every rock and ore shares hardness 1.5 and resistance 6.0.
     */
    private static class_2248 bloc(String nom) {
        class_2960 id = class_2960.method_60655("peon", nom);
        class_2248 b = class_2378.method_10230(class_7923.field_41175, id,
                new class_2248(class_4970.class_2251.method_9637().method_9629(1.5f, 6.0f)
                        .method_9626(class_2498.field_11544)));
        // The item is registered under the same id as its block, so the two share one name.
        class_2378.method_10230(class_7923.field_41178, id, new class_1747(b, new class_1792.class_1793()));
        return b;
    }

    static {
        for (int i = 0; i < NB; i++) {
            ROCHE[i] = bloc("roche_" + ROCHES[i]);
            MINERAI[i] = bloc("minerai_" + MINERAIS[i]);
            PALIERS.put(MINERAI[i], i);
            // Example: for tier 2, the fer ore is stored as 2 and the gres_rouge rock as -3; -1 -
            // (-3) gives 2 back.
            PALIERS.put(ROCHE[i], -1 - i);
        }
    }

    /**
     * Clamps to 0..7, so roche(-5) returns the tier 0 rock and minerai(99) the tier 7 ore.
     */
    private static int borne(int palier) { return Math.max(0, Math.min(NB - 1, palier)); }

    /** La roche du palier (borné à 0..7). */
    public static class_2248 roche(int palier) { return ROCHE[borne(palier)]; }

    /** Le minerai du palier (borné à 0..7). */
    public static class_2248 minerai(int palier) { return MINERAI[borne(palier)]; }

    /** Le palier d'un minerai, -1 pour tout autre bloc (roches comprises). */
    public static int palierDe(class_2248 b) {
        Integer p = PALIERS.get(b);
        // Rocks have negative codes, so they report -1 just like unknown blocks.
        return p == null || p < 0 ? -1 : p;
    }

    /** Valeur de base d'un coup sur ce bloc ; -1 s'il n'est pas dans la table. */
    public static double valeur(class_2248 b) {
        Integer p = PALIERS.get(b);
        if (p == null) return -1.0;
        // Example: the tier 6 rock is stored as -7 and is worth 12.0 × 0.25 = 3.0 per hit; a block
        // not in the table returns -1.0.
        return p >= 0 ? VALEURS[p] : VALEURS[-1 - p] * PART_ROCHE;
    }

    /** Teinte d'éclat (rgb 0..1) : celle du minerai, un gris qui fonce avec la profondeur pour une roche ; null hors table. */
    public static float[] teinte(class_2248 b) {
        Integer p = PALIERS.get(b);
        if (p == null) return null;
        // The array is cloned, so callers can change it without altering the shared table.
        if (p >= 0) return TEINTES[p].clone();
        // Example: the tier 0 rock gives g = 0.62, and tier 7 gives 0.62 - 0.42 = 0.20, getting
        // darker with depth.
        float g = 0.62f - 0.06f * (-1 - p);
        return new float[] { g, g * 0.97f, g * 0.93f };
    }

    /** Force le chargement de la classe, donc l'enregistrement des paliers. */
    public static void init() {}
}
