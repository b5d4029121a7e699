/*
 * Handles shop purchases paid from the mine's cash. Each purchase either refuses through refus,
 * with a red action-bar message and a sound, or pays through paie. It then applies its effect,
 * notifies the player and ends with Peon.sync so the client sees the new cash. Revenue-based
 * prices use cps, the mine's cash per second, with a floor so new mines still pay a minimum.
 */
package gg.solvenor.peon;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Le marchand : la pioche du joueur, le kit du jour, le boost et les consommables. Tout se paie au cash ;
 * les prix suivent le revenu (mêmes formules que PeonShopScreen).
 */
public final class PeonBoutique {
    private PeonBoutique() {}

    /** Un consommable vendu par lot : son id de butin, le lot, le prix plancher et les secondes de revenu qu'il coûte. */
    public record Conso(String id, int lot, double base, double secondes) {
        /** L'item peon:&lt;id&gt; (icône et nom de la rangée). */
        public class_1792 item() { return class_7923.field_41178.method_10223(class_2960.method_60655("peon", id)); }
    }

    /**
     * Trois consommables : la rangée 6 de l'écran est alors la foreuse, si bien que l'écran n'envoie jamais
     * l'op 12 (BUY_STYLE), qui n'a pas de cas côté serveur.
     */
    public static final Conso[] CONSO = {
            new Conso("bidon", 1, 500, 300),
            new Conso("trefle", 1, 800, 450),
            new Conso("boussole", 3, 300, 180),
    };
    /**
     * Ten minutes in milliseconds, added per boost bought.
     */
    private static final long BOOST_MS = 600_000L;

    /**
     * Uses the same cash-per-second inputs as PeonButin and PeonCaisses.
     */
    private static double cps(PeonState.Mine m) {
        return PeonEconomy.cashPerSec(m.shafts, m.pickTier, m.speedLvl, m.elevatorLvl, m.warehouseLvl, m.prestige);
    }

    /**
     * Whole days since the Unix epoch, so the day changes at midnight UTC.
     */
    private static long aujourdhui() { return System.currentTimeMillis() / 86_400_000L; }

    /** Message rouge dans la barre d'action et son de refus. */
    public static void refus(class_3222 p, class_2561 msg) {
        p.method_7353(msg.method_27661().method_27692(class_124.field_1061), true);
        PeonSons.refus(p);
    }

    /** Débite, ou refuse en disant ce qui manque. */
    private static boolean paie(class_3222 p, PeonState.Mine m, double prix) {
        // Refuses without touching cash; the message carries the shortfall, so a price of 500 with
        // 320 cash shows 180.
        if (m.cash < prix) {
            refus(p, class_2561.method_43469("peon.refus.manque", PeonEconomy.fmt(prix - m.cash)));
            return false;
        }
        m.cash -= prix;
        return true;
    }

    public static void acheterPioche(class_3222 p, PeonState.Mine m) {
        // The cap is checked before paying, so a maxed pickaxe is never charged. The price is for
        // the current level; then the level rises and the tool is re-equipped.
        if (m.pioche >= PeonEconomy.MAX_PIOCHE_JOUEUR) { refus(p, class_2561.method_43471("peon.shop.max")); return; }
        if (!paie(p, m, PeonEconomy.piocheJoueurCost(m.pioche))) return;
        m.pioche++;
        PeonMining.equipe(p);
        Peon.avis(p, 0, "peon.pioche.achetee", "x" + PeonEconomy.fmt(PeonEconomy.piocheJoueurMult(m.pioche)),
                PeonPioches.cle(m.pioche), "");
        PeonSons.classement(p);
        Peon.sync(p, m);
    }

    /** Le kit est prêt une fois par jour UTC. */
    public static boolean kitPret(PeonState.Mine m) { return m.dernierKit != aujourdhui(); }

    /** Le kit du jour : cinq minutes de revenu (au moins 100 $) et deux pétards. */
    public static void kitDuJour(class_3222 p, PeonState.Mine m) {
        // Stamping the day before paying blocks a second claim on the same UTC day.
        if (!kitPret(m)) { refus(p, class_2561.method_43471("peon.shop.kit_taken")); return; }
        m.dernierKit = aujourdhui();
        // Example: at 2 $/s the kit gives ceil(max(100, 600)) = 600; at 0.1 $/s it gives the 100
        // floor.
        double g = Math.ceil(Math.max(100.0, cps(m) * 300.0));
        m.cash += g;
        m.totalEarned += g;
        PeonButin.ajoute(m, "petard", 2);
        Peon.avis(p, 0, "peon.shop.kit", PeonEconomy.fmt(g), "peon.shop.kit_sous", "");
        PeonSons.cadeau(p);
        PeonButin.envoyer(p, m);
        Peon.sync(p, m);
    }

    /** Le boost : coups doublés 10 min (cumulables), au prix de 10 min de revenu, au moins 400 $. */
    public static void acheterBoost(class_3222 p, PeonState.Mine m) {
        if (!paie(p, m, Math.ceil(Math.max(400.0, cps(m) * 600.0)))) return;
        // Stacks: with a boost ending in 5 minutes, buying again ends it 15 minutes from now,
        // while an expired boost restarts from now.
        m.boostFin = Math.max(System.currentTimeMillis(), m.boostFin) + BOOST_MS;
        Peon.avis(p, 0, "peon.shop.boost", "", "peon.shop.boost_sous", "");
        PeonSons.classement(p);
        Peon.sync(p, m);
    }

    public static void acheterConso(class_3222 p, PeonState.Mine m, int i) {
        // An unknown index only plays the refusal sound, with no message and no charge.
        if (i < 0 || i >= CONSO.length) { PeonSons.refus(p); return; }
        Conso c = CONSO[i];
        // Example: the trefle at 3 $/s costs ceil(max(800, 1350)) = 1350 for one piece.
        if (!paie(p, m, Math.ceil(Math.max(c.base(), cps(m) * c.secondes())))) return;
        PeonButin.ajoute(m, c.id(), c.lot());
        Peon.avis(p, 0, "peon.shop.achete", "x" + c.lot(), "item.peon." + c.id(), "");
        PeonSons.reglage(p);
        PeonButin.envoyer(p, m);
        Peon.sync(p, m);
    }
}
