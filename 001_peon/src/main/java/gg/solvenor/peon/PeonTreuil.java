/*
 * Computes the server's elevator rate, cabin capacity and warehouse rate from the mine's levels,
 * its winch mode and the boost timer, and handles the commands that change them. The boost is two
 * epoch-millisecond fields on the mine: effortFin ends the doubling and effortPret ends the
 * recharge. regle and collier change the state and always send it back to the client through
 * envoie, so the client's display follows the server.
 */
package gg.solvenor.peon;

import net.minecraft.class_3222;

/**
 * Le treuil : la version serveur du débit de l'ascenseur et de l'entrepôt, selon le mode et le coup de collier.
 * Modes : 0 normal ; 1 cadence (débit +25 %, cabine réduite de moitié) ; 2 délestage (le trop-plein est
 * retiré des puits et vendu à moitié prix).
 */
public final class PeonTreuil {
    private PeonTreuil() {}

    /** Le coup de collier double débit et vente pendant 30 s, puis se recharge 10 min. */
    private static final long EFFORT_MS = 30_000L, RECHARGE_MS = 600_000L;

    /**
     * The boost is compared against the wall clock, not server ticks, so it also runs out while
     * the server is paused.
     */
    private static double effort(PeonState.Mine m) { return System.currentTimeMillis() < m.effortFin ? 2.0 : 1.0; }

    public static double debit(PeonState.Mine m) {
        // Example: in mode 1 during a boost, the rate is the level's speed × 1.25 × 2, which is
        // 2.5 times the base.
        return PeonEconomy.elevatorSpeed(m.elevatorLvl) * (m.treuilMode == 1 ? 1.25 : 1.0) * effort(m);
    }

    public static double cap(PeonState.Mine m) {
        // The boost doubles the rate but never the capacity; only mode 1 changes the capacity,
        // halving it.
        return PeonEconomy.elevatorCap(m.elevatorLvl) * (m.treuilMode == 1 ? 0.5 : 1.0);
    }

    public static double vente(PeonState.Mine m) { return PeonEconomy.warehouseSpeed(m.warehouseLvl) * effort(m); }

    /** Cabine pleine : en mode 2, le trop-plein (déjà retiré des puits par l'appelant) part à moitié prix. */
    public static void debordement(PeonState.Mine m, double trop) {
        // Nothing is paid outside mode 2. The negated test also rejects zero, negative and NaN
        // overflow.
        if (m.treuilMode != 2 || !(trop > 0)) return;
        m.cash += trop * 0.5;
        // The half-price sale counts toward total earnings as well as cash.
        m.totalEarned += trop * 0.5;
    }

    public static void regle(class_3222 p, PeonState.Mine m, int mode) {
        if (mode < 0 || mode > 2) { PeonSons.refus(p); return; }
        m.treuilMode = mode;
        PeonSons.reglage(p);
        envoie(p, m);
    }

    public static void collier(class_3222 p, PeonState.Mine m) {
        long now = System.currentTimeMillis();
        // A boost requested too early is refused, but the state is still sent so the client's
        // countdown matches the server.
        if (now < m.effortPret) { PeonSons.refus(p); envoie(p, m); return; }
        m.effortFin = now + EFFORT_MS;
        // Both deadlines are measured from the same instant, so the 10-minute recharge includes
        // the 30 seconds of the boost.
        m.effortPret = now + RECHARGE_MS;
        PeonSons.reglage(p);
        Peon.avis(p, 0, "peon.treuil.collier", "", "peon.treuil.collier_sous", "");
        envoie(p, m);
    }

    private static void envoie(class_3222 p, PeonState.Mine m) {
        PeonNet.envoie(p, new PeonNet.Treuil(m.treuilMode, m.effortFin, m.effortPret));
    }
}
