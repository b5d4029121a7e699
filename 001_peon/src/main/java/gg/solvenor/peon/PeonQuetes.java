/*
 * Manages the quest list held in a PeonState.Mine. ouvrir rolls a random goal at a clamped rarity,
 * avance adds progress from gameplay and pays out finished quests, envoie sends the list to the
 * client, and ecris and lis save and load it as NBT. Rewards and GAGNER targets scale with the
 * mine's current income per second from PeonEconomy. Quests stay in m.quetes in the order they
 * were opened, which is also the order sent and saved.
 */
package gg.solvenor.peon;

import java.util.Iterator;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3222;

/**
 * Les quêtes : trois au plus à la fois, ouvertes par un parchemin (rareté 0 commun, 1 rare, 2 unique).
 * Une quête finie paie une fois (du cash, et un coffre si elle est unique) puis quitte la liste.
 */
public final class PeonQuetes {
    private PeonQuetes() {}

    public enum But { FILON, PROFOND, MINER, SERIE, GAGNER }

    /**
     * Mutable holder: fait counts progress toward objectif, and rarete picks the column of
     * OBJECTIFS and the entry of SECONDES.
     */
    public static final class Quete {
        public But but;
        public long fait, objectif;
        public int rarete;
    }

    private static final int MAX_OUVERTES = 3;
    /** Objectifs par but et rareté (GAGNER : secondes de revenu, voir objectif). */
    private static final long[][] OBJECTIFS = {
            {20, 50, 120},    // FILON : blocs du filon du jour
            {30, 80, 200},    // PROFOND : blocs sous la première galerie
            {100, 300, 800},  // MINER : blocs frappés
            {20, 35, 50},     // SERIE : combo atteint
            {300, 900, 2400}, // GAGNER
    };
    /** Récompense : secondes de revenu (au moins 200 $ × (rareté + 1)). */
    private static final double[] SECONDES = {300, 900, 2400};

    /**
     * Recomputed on every call, so targets and rewards follow the mine's current upgrades and
     * prestige.
     */
    private static double cps(PeonState.Mine m) {
        return PeonEconomy.cashPerSec(m.shafts, m.pickTier, m.speedLvl, m.elevatorLvl, m.warehouseLvl, m.prestige);
    }

    /** Ouvre une quête de la rareté donnée ; false si trois sont déjà ouvertes. */
    public static boolean ouvrir(class_3222 p, PeonState.Mine m, int rarete) {
        if (m.quetes.size() >= MAX_OUVERTES) return false;
        Quete q = new Quete();
        // An out-of-range rarity is clamped to 0..2, so any scroll value still indexes the tables
        // safely.
        q.rarete = Math.max(0, Math.min(2, rarete));
        // The goal is drawn uniformly from the five But values, and its ordinal picks the
        // OBJECTIFS row, so the table rows must stay in enum order.
        q.but = But.values()[ThreadLocalRandom.current().nextInt(But.values().length)];
        long o = OBJECTIFS[q.but.ordinal()][q.rarete];
        // GAGNER : tant de secondes du revenu du moment, au moins 1 000 $.
        q.objectif = q.but == But.GAGNER ? (long) Math.max(1000.0, Math.ceil(cps(m) * o)) : o;
        m.quetes.add(q);
        if (p != null) {
            // The goal reaches the player as a lowercase translation key suffix, such as
            // peon.quete.but.filon, with the target passed as an argument.
            Peon.avis(p, 0, "peon.quete.ouverte", "", "peon.quete.but." + q.but.name().toLowerCase(), Long.toString(q.objectif));
            envoie(p, m);
        }
        return true;
    }

    /** Fait avancer les quêtes de ce but ; SERIE retient le meilleur combo, les autres cumulent. */
    public static void avance(class_3222 p, PeonState.Mine m, But but, long n) {
        if (n <= 0 || m.quetes.isEmpty()) return;
        boolean fini = false;
        for (Iterator<Quete> it = m.quetes.iterator(); it.hasNext(); ) {
            Quete q = it.next();
            if (q.but != but) continue;
            // SERIE keeps the best combo: with fait 30 and n 25 it stays 30. The other goals add n
            // to fait.
            q.fait = but == But.SERIE ? Math.max(q.fait, n) : q.fait + n;
            if (q.fait < q.objectif) continue;
            fini = true;
            // Removal goes through the iterator because the list changes during the loop; several
            // quests with the same goal can finish in one call.
            it.remove(); // payée une seule fois : elle quitte la liste
            // Example: a common quest at 0.5 $/s pays max(200, 150) = 200, and a rare one at 2 $/s
            // pays max(400, 1800) = 1800.
            double prime = Math.ceil(Math.max(200.0 * (q.rarete + 1), cps(m) * SECONDES[q.rarete]));
            m.cash += prime;
            m.totalEarned += prime;
            m.quetesFaites++;
            // Only unique quests add a chest and set butinSale.
            if (q.rarete == 2) { m.coffres++; m.butinSale = true; }
            if (p != null) {
                Peon.avis(p, 1, "peon.quete.faite", "", "peon.quete.prime", PeonEconomy.fmt(prime));
                PeonSons.classement(p);
            }
        }
        // La progression part avec la synchro du tick ; une quête finie part tout de suite.
        if (fini && p != null) envoie(p, m);
    }

    public static void envoie(class_3222 p, PeonState.Mine m) {
        int k = m.quetes.size();
        int[] buts = new int[k], faits = new int[k], obj = new int[k], rar = new int[k];
        for (int i = 0; i < k; i++) {
            Quete q = m.quetes.get(i);
            buts[i] = q.but.ordinal();
            // Values are capped at Integer.MAX_VALUE because the packet carries ints while
            // progress and targets are longs.
            faits[i] = (int) Math.min(Integer.MAX_VALUE, q.fait);
            obj[i] = (int) Math.min(Integer.MAX_VALUE, q.objectif);
            rar[i] = q.rarete;
        }
        PeonNet.envoie(p, new PeonNet.Quetes(buts, faits, obj, rar, m.quetesFaites));
    }

    public static void ecris(class_2487 c, PeonState.Mine m) {
        class_2499 l = new class_2499();
        for (Quete q : m.quetes) {
            class_2487 e = new class_2487();
            e.method_10569("but", q.but.ordinal());
            e.method_10544("fait", q.fait);
            e.method_10544("objectif", q.objectif);
            e.method_10569("rarete", q.rarete);
            l.add(e);
        }
        c.method_10566("quetes", l);
        c.method_10569("quetesFaites", m.quetesFaites);
    }

    public static void lis(class_2487 c, PeonState.Mine m) {
        m.quetes.clear();
        // Type 10 is the NBT compound tag, so entries of another type are ignored and a missing
        // list reads as empty.
        class_2499 l = c.method_10554("quetes", 10);
        for (int i = 0; i < l.size(); i++) {
            class_2487 e = l.method_10602(i);
            int b = e.method_10550("but");
            // A stored goal ordinal outside the enum is skipped, and that quest is lost from the
            // list.
            if (b < 0 || b >= But.values().length) continue;
            Quete q = new Quete();
            q.but = But.values()[b];
            q.fait = e.method_10537("fait");
            // A stored target of zero or less becomes 1, so the quest still needs at least one
            // unit of progress.
            q.objectif = Math.max(1, e.method_10537("objectif"));
            q.rarete = Math.max(0, Math.min(2, e.method_10550("rarete")));
            m.quetes.add(q);
        }
        m.quetesFaites = c.method_10550("quetesFaites");
    }
}
