/*
 * Runs a purchase callback repeatedly, up to the player's lot size, and lets her set that size,
 * echoing it to the client.
 */
package gg.solvenor.peon;

import java.util.function.BooleanSupplier;

import net.minecraft.class_3222;

/** Achats en lot : un clic achète jusqu'à Mine.lot niveaux, tant que la caisse suit. */
public final class PeonLot {
    private PeonLot() {}

    private static final int MAX = 100;

    /** Répète l'achat jusqu'à lot fois, s'arrête au premier refus ; rend le nombre d'achats faits (0 = aucun). */
    public static int repete(PeonState.Mine m, BooleanSupplier achat) {
        // The lot is clamped: 0 becomes 1 and 250 becomes 100.
        int lot = Math.max(1, Math.min(MAX, m.lot)), n = 0;
        while (n < lot && achat.getAsBoolean()) n++;
        return n;
    }

    /** Règle la taille du lot (1 … 100). */
    public static void regle(class_3222 p, PeonState.Mine m, int lot) {
        m.lot = Math.max(1, Math.min(MAX, lot));
        PeonSons.reglage(p);
        p.method_7353(net.minecraft.class_2561.method_43469("peon.lot.regle", m.lot), true);
        // Sends lot and autoVente together so the client's settings stay in step.
        PeonNet.envoie(p, new PeonNet.Confort(m.lot, m.autoVente));
    }
}
