/*
 * Manages three daily contracts for each mine state. jour() resets progress and the taken flags
 * whenever the UTC day number changes. Every public entry point calls it first, so the arrays
 * always belong to the current day. touche() marks a contract as taken, and avance() adds progress
 * to taken contracts of the matching form and pays once the goal is reached. envoie() sends the
 * current state to the client, and tick() pushes it when the day turns.
 */
package gg.solvenor.peon;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Les contrats de la compagnie : trois par jour UTC (un par forme, dans un ordre qui tourne chaque jour),
 * de plus en plus durs. Un contrat pris avance ; atteint, il paie une seule fois (cash et points de grade).
 */
public final class PeonContrats {
    private PeonContrats() {}

    public enum Forme { FILON, PROFOND, SERIE }

    /** Objectif du contrat le plus facile, par forme ; le contrat i en demande (i + 1) fois plus. */
    private static final int[] BASE = {40, 60, 15};
    /** Points de grade versés par contrat rempli. */
    private static final long POINTS = 100;

    /**
     * Days since the epoch in UTC, at 86 400 000 ms per day.
     */
    private static long aujourdhui() { return System.currentTimeMillis() / 86_400_000L; }

    /** Nouveau jour : trois contrats neufs. Rend true si la journée a tourné. */
    private static boolean jour(PeonState.Mine m) {
        long j = aujourdhui();
        if (m.jourContrats == j) return false;
        m.jourContrats = j;
        // Replacing the arrays drops any unfinished progress and taken flags from the previous
        // day.
        m.contratFait = new int[3];
        m.contratPris = new boolean[3];
        return true;
    }

    /**
     * The form rotates with the day. When the day number ≡ 0 mod 3, contracts 0, 1 and 2 are
     * FILON, PROFOND and SERIE; the next day they are PROFOND, SERIE and FILON.
     */
    private static Forme forme(long jour, int i) { return Forme.values()[(int) Math.floorMod(jour + i, 3L)]; }

    /**
     * The goal is the form's base × (i + 1); for example, SERIE as contract 2 needs 15 × 3 = 45.
     */
    private static int but(long jour, int i) { return BASE[forme(jour, i).ordinal()] * (i + 1); }

    /** Prime d'un contrat d'indice i : 15 min du revenu × (i + 1), au moins 500 $ × (i + 1). */
    private static double prime(PeonState.Mine m, int i) {
        double cps = PeonEconomy.cashPerSec(m.shafts, m.pickTier, m.speedLvl, m.elevatorLvl, m.warehouseLvl, m.prestige);
        // At 2 $/s for contract 1: max(500, 1800) × 2 = 3600.
        return Math.ceil(Math.max(500.0, cps * 900.0) * (i + 1));
    }

    /** Prend le contrat i ; false s'il n'existe pas ou s'il est déjà pris. */
    public static boolean touche(class_3222 p, PeonState.Mine m, int i) {
        jour(m);
        // A taken flag is only cleared by the day change in jour().
        if (i < 0 || i >= 3 || m.contratPris[i]) return false;
        m.contratPris[i] = true;
        PeonSons.reglage(p);
        return true;
    }

    /** SERIE retient le meilleur combo ; FILON et PROFOND cumulent. */
    public static void avance(class_3222 p, PeonState.Mine m, Forme f, int n) {
        if (n <= 0) return;
        jour(m);
        for (int i = 0; i < 3; i++) {
            if (!m.contratPris[i] || forme(m.jourContrats, i) != f) continue;
            int b = but(m.jourContrats, i);
            if (m.contratFait[i] >= b) continue; // déjà payé
            // SERIE keeps the best single value, so with 10 done and n = 7 it stays 10, while
            // FILON becomes 17. Both are clamped to the goal so reaching it is seen exactly once.
            m.contratFait[i] = Math.min(b, f == Forme.SERIE ? Math.max(m.contratFait[i], n) : m.contratFait[i] + n);
            // Only the call that reaches the goal pays; later calls stop at the check above.
            if (m.contratFait[i] < b) continue;
            double prime = prime(m, i);
            m.cash += prime;
            m.totalEarned += prime;
            // The grade points are a flat 100, whatever the contract's index.
            m.gradePoints += POINTS;
            Peon.avis(p, 1, "peon.contrat.rempli", "", "peon.contrat.prime", PeonEconomy.fmt(prime));
            PeonSons.classement(p);
            // The full contract state is resent after each payment.
            envoie(p, m);
        }
    }

    public static void envoie(class_3222 p, PeonState.Mine m) {
        jour(m);
        int[] formes = new int[3], buts = new int[3];
        for (int i = 0; i < 3; i++) { formes[i] = forme(m.jourContrats, i).ordinal(); buts[i] = but(m.jourContrats, i); }
        // The arrays are cloned so the packet does not share the mine's arrays; the prime shown is
        // the one for contract 0.
        PeonNet.envoie(p, new PeonNet.Compagnie(formes, m.contratFait.clone(), buts, m.contratPris.clone(),
                m.gradePoints, prime(m, 0)));
    }

    /** Une fois par seconde : au changement de jour, les joueurs présents reçoivent leurs nouveaux contrats. */
    public static void tick(MinecraftServer server) {
        // Runs only on ticks that are multiples of 20.
        if (server.method_3780() % 20 != 0) return;
        PeonState st = PeonState.get(server);
        for (class_3222 p : server.method_3760().method_14571()) {
            if (PeonNpcs.isNpc(p.method_5667())) continue;
            PeonState.Mine m = st.of(p.method_5667());
            // jour() returns true only on the first call of a new day. Only then is st.method_80()
            // called and the new contracts sent to that player.
            if (jour(m)) { st.method_80(); envoie(p, m); }
        }
    }
}
