/*
 * Pure formulas for the idle mine: gallery production, elevator and warehouse throughput, upgrade
 * costs, offline gains, the player's own strike and compact number formatting. Every method is
 * static and depends only on its arguments, so server and client get the same figures from the
 * same levels. Income per second is the minimum of the galleries' combined output and the two
 * transport stages. maillon and etranglement report which stage sets that cap and how much output
 * it loses.
 */
package gg.solvenor.peon;

import java.util.Locale;

/**
 * Toutes les formules du jeu. Le client les rejoue (PeonClientState, PeonShopScreen, PeonEcranPage) :
 * rien ici ne lit ni n'écrit l'état du serveur.
 *
 * <p>Chaîne de production : galeries → ascenseur → entrepôt ; le revenu est le plus lent des trois.
 */
public final class PeonEconomy {
    private PeonEconomy() {}

    /** Palier de pioche le plus haut d'une galerie (clés peon.pick.0 … peon.pick.9). */
    public static final int MAX_PICK = 9;
    /** Dernier palier de la pioche du joueur, = PeonPioches.NB - 1 (non lu ici : il enregistre des items). */
    public static final int MAX_PIOCHE_JOUEUR = 49;

    // ── Production ───────────────────────────────────────────────────
    /** Chaque galerie plus profonde produit et coûte 4 fois plus que la précédente. */
    private static double profondeur(int galerie) { return Math.pow(4.0, Math.max(0, galerie)); }

    /** Production de base de l'étage, par seconde : linéaire au niveau, doublée tous les 10 niveaux. */
    public static double shaftProd(int galerie, int niveau) {
        if (niveau <= 0) return 0.0;
        // niveau / 10 is integer division, so the doubling steps in at levels 10, 20 and so on.
        // Gallery 0 at level 15 gives 1 × 15 × 2 = 30 per second, and gallery 1 at level 10 gives
        // 4 × 10 × 2 = 80.
        return profondeur(galerie) * niveau * Math.pow(2.0, niveau / 10);
    }

    /** Production complète de la galerie : base × pioche × cadence. 0 pour une galerie fermée. */
    public static double fullProd(int galerie, int niveau, int pioche, int cadence) {
        // Example: a base of 30 with pick tier 2 (1.5² = 2.25) and speed level 2 (1 + 0.5 = 1.5)
        // gives 101.25 per second.
        return shaftProd(galerie, niveau) * pickMult(pioche) * speedMult(cadence);
    }

    /** Ce qu'une galerie peut garder en stock : une minute de sa production de base. */
    public static double shaftCap(int galerie, int niveau) { return shaftProd(galerie, niveau) * 60.0; }

    public static double pickMult(int palier) { return Math.pow(1.5, Math.max(0, palier)); }

    public static double speedMult(int niveau) { return 1.0 + 0.25 * Math.max(0, niveau); }

    /** Débit de l'ascenseur ; 0 tant qu'il n'est pas acheté. */
    public static double elevatorSpeed(int niveau) { return niveau <= 0 ? 0.0 : 3.0 * Math.pow(1.4, niveau - 1); }

    /** La cabine tient 20 s de son débit. */
    public static double elevatorCap(int niveau) { return elevatorSpeed(niveau) * 20.0; }

    /**
     * The curve matches the elevator's: 3 per second at level 1, 4.2 at level 2, then ×1.4 per
     * further level.
     */
    public static double warehouseSpeed(int niveau) { return niveau <= 0 ? 0.0 : 3.0 * Math.pow(1.4, niveau - 1); }

    public static double prestigeMult(int prestige) { return 1.0 + 0.5 * Math.max(0, prestige); }

    /** Production brute des galeries, prestige compris. */
    public static double prodBrute(int[] shafts, int[] pick, int[] speed, int prestige) {
        double s = 0;
        // Gallery i's depth is its array index. When pick or speed is shorter than shafts, the
        // missing entries count as tier 0, a multiplier of 1, and a closed gallery (level 0) adds
        // nothing.
        for (int i = 0; i < shafts.length; i++)
            s += fullProd(i, shafts[i], i < pick.length ? pick[i] : 0, i < speed.length ? speed[i] : 0);
        return s * prestigeMult(prestige);
    }

    /** Revenu par seconde : le plus faible maillon de la chaîne. */
    public static double cashPerSec(int[] shafts, int[] pick, int[] speed, int elev, int ware, int prestige) {
        return Math.min(prodBrute(shafts, pick, speed, prestige), Math.min(elevatorSpeed(elev), warehouseSpeed(ware)));
    }

    /** Le maillon qui étrangle : 0 galeries, 1 ascenseur, 2 entrepôt. */
    public static int maillon(int[] shafts, int[] pick, int[] speed, int elev, int ware, int prestige) {
        double p = prodBrute(shafts, pick, speed, prestige), a = elevatorSpeed(elev), e = warehouseSpeed(ware);
        // Ties go to the galleries: if output equals the slowest stage, they are reported as the
        // limit. Between elevator and warehouse, a tie reports the elevator.
        if (p <= a && p <= e) return 0;
        return a <= e ? 1 : 2;
    }

    /** Part de la production brute perdue par l'étranglement (0 … 1). */
    public static double etranglement(int[] shafts, int[] pick, int[] speed, int elev, int ware, int prestige) {
        double p = prodBrute(shafts, pick, speed, prestige);
        // Example: a raw output of 10 with the elevator at 3 and the warehouse at 4.2 pays 3, so
        // 0.7 is lost. Zero output returns 0 instead of dividing by zero.
        return p <= 0 ? 0.0 : 1.0 - cashPerSec(shafts, pick, speed, elev, ware, prestige) / p;
    }

    // ── Coûts (tous montent avec le niveau) ──────────────────────────
    public static double shaftUpCost(int galerie, int niveau) {
        // Level 1 costs 12 × depth and each further level ×1.15, rounded up: gallery 0 goes 12, 14
        // (13.8), 16 (15.87).
        return Math.ceil(12.0 * profondeur(galerie) * Math.pow(1.15, Math.max(0, niveau - 1)));
    }

    /** Creuser une galerie de plus, selon le nombre déjà ouvert. */
    public static double newShaftCost(int ouvertes) { return Math.ceil(500.0 * Math.pow(10.0, Math.max(0, ouvertes - 1))); }

    public static double pickCost(int galerie, int palier) {
        // Each pick tier quadruples the price: in gallery 0, tier 0 costs 100 and tier 1 costs
        // 400.
        return Math.ceil(100.0 * profondeur(galerie) * Math.pow(4.0, Math.max(0, palier)));
    }

    public static double speedCost(int galerie, int niveau) {
        // Unlike shaftUpCost, the exponent starts at the level itself, so level 0 already costs 50
        // × depth and level 1 costs 80.
        return Math.ceil(50.0 * profondeur(galerie) * Math.pow(1.6, Math.max(0, niveau)));
    }

    /**
     * Elevator and warehouse upgrades share the ×1.6 curve with different bases: 100 and 120 at
     * level 0.
     */
    public static double elevatorUpCost(int niveau) { return Math.ceil(100.0 * Math.pow(1.6, Math.max(0, niveau))); }

    public static double warehouseUpCost(int niveau) { return Math.ceil(120.0 * Math.pow(1.6, Math.max(0, niveau))); }

    /** Seuil de gains cumulés pour racheter la mine (le sceau le divise par deux, côté appelant). */
    public static double prestigeGate(int prestige) { return 1_000_000.0 * Math.pow(4.0, Math.max(0, prestige)); }

    /** Gain hors ligne : plein tarif la première heure, moitié jusqu'à 8 h, rien au-delà. */
    public static double offlineGain(double parSeconde, long secondes) {
        // A zero or negative rate or duration gives nothing.
        if (parSeconde <= 0 || secondes <= 0) return 0.0;
        double plein = Math.min(secondes, 3600L);
        // Only the 7 hours after the first count, at half rate. At 10 per second over 2 hours,
        // 3600 full seconds plus 3600 half seconds give 10 × 5400 = 54 000, and time past 8 hours
        // adds nothing.
        double demi = Math.min(Math.max(0L, secondes - 3600L), 7 * 3600L);
        return parSeconde * (plein + 0.5 * demi);
    }

    // ── Le coup du joueur ────────────────────────────────────────────
    /** Un coup : (2 + 15 % du revenu) × valeur du bloc × pouvoir. */
    public static double clic(double valeurBloc, double pouvoir, double cps) { return (2.0 + 0.15 * cps) * valeurBloc * pouvoir; }

    /** Prédiction client d'un coup nu (bloc de valeur 1, pouvoir 1). */
    public static double clickPower(double cps) { return clic(1.0, 1.0, cps); }

    /** +10 % par palier : 1.10, 1.21 … */
    public static double piocheJoueurMult(int palier) { return Math.pow(1.1, Math.max(0, palier)); }

    /** Prix du palier suivant la pioche tenue. */
    public static double piocheJoueurCost(int palier) { return Math.ceil(250.0 * Math.pow(1.5, Math.max(0, palier))); }

    /** Hâte : un niveau tous les 10 paliers. */
    public static int hateDe(int palier) { return Math.max(0, palier) / 10; }

    // ── Affichage ────────────────────────────────────────────────────
    private static final String[] SUFFIXES = {"", "K", "M", "B", "T", "Qa", "Qi", "Sx", "Sp", "Oc", "No", "Dc"};

    /** Montant compact : 7.5, 42.3, 999, 1.23K, 45.6M … (tronqué, jamais arrondi vers le haut). */
    public static String fmt(double v) {
        // NaN and infinities print as "0" and never reach the formatter.
        if (Double.isNaN(v) || Double.isInfinite(v)) return "0";
        String signe = v < 0 ? "-" : "";
        v = Math.abs(v);
        int k = 0;
        // The value is divided by 1000 per suffix step, stopping at the last suffix, so larger
        // values stay at or above 1000 and print with no decimals.
        while (v >= 1000.0 && k < SUFFIXES.length - 1) { v /= 1000.0; k++; }
        // Two decimals below 10, one below 100 and none otherwise keep about three significant
        // digits: 1234.5 becomes 1.23 with the suffix K.
        int dec = v < 10 ? 2 : v < 100 ? 1 : 0;
        double f = Math.pow(10, dec);
        // floor truncates instead of rounding. The 1e-9 nudge absorbs binary error, so 0.29 × 100,
        // computed as 28.999999999999996, still floors to 29.
        String s = String.format(Locale.ROOT, "%." + dec + "f", Math.floor(v * f + 1e-9) / f);
        // Trailing zeros and a bare point are stripped only when the text has a point, so 7.50
        // becomes 7.5 and 10.0 becomes 10, while a plain 1000 is not cut down to 1.
        if (s.indexOf('.') >= 0) s = s.replaceAll("0+$", "").replaceAll("\\.$", "");
        return signe + s + SUFFIXES[k];
    }
}
