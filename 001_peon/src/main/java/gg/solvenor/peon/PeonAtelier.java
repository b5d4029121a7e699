/*
 * Prices and applies the eight workshop stations of a mine, whose levels are stored in
 * Mine.atelier by station index. achete checks the index, the level cap and the cash, then charges
 * prix for the current level and raises it by one. Each effect getter reads a level through niv
 * and turns it into a linear bonus.
 */
package gg.solvenor.peon;

/**
 * L'atelier : huit postes achetés au cash, niveau par niveau (0 … 10), rangés dans Mine.atelier.
 * Chaque poste rend un effet chiffré lu par la production, le coup ou le butin.
 */
public final class PeonAtelier {
    private PeonAtelier() {}

    /** Postes : équipe, pioche, combo, profondeur, butin, veine, sismique, coffre. */
    public static final int NB = 8;
    public static final int MAX = 10;
    /** Prix du premier niveau de chaque poste ; chaque niveau coûte 2,5 fois le précédent. */
    private static final double[] BASE = {800, 1000, 600, 1200, 900, 1500, 2000, 2500};

    /**
     * Example: station 0 at level 2 costs ceil(800 × 2.5²) = 5000; at level 0 it costs the base,
     * 800.
     */
    public static double prix(int poste, int niveau) { return Math.ceil(BASE[poste] * Math.pow(2.5, niveau)); }

    private static int niv(PeonState.Mine m, int poste) {
        // Clamps a stored level to 0..MAX and treats an array shorter than the station index as
        // level 0, so the getters never index past the array.
        return poste < m.atelier.length ? Math.max(0, Math.min(MAX, m.atelier[poste])) : 0;
    }

    /** Achète le niveau suivant d'un poste ; false (rien payé) si poste inconnu, au maximum ou trop cher. */
    public static boolean achete(PeonState.Mine m, int poste) {
        // Rejects without charging when the index is out of range, beyond the stored array, or
        // already at MAX.
        if (poste < 0 || poste >= NB || poste >= m.atelier.length || m.atelier[poste] >= MAX) return false;
        // The price uses the current level, so buying level 1 costs the base. For example, station
        // 1 at level 0 with 1000 cash pays 1000 and leaves 0.
        double c = prix(poste, m.atelier[poste]);
        if (m.cash < c) return false;
        m.cash -= c;
        m.atelier[poste]++;
        return true;
    }

    /** Multiplicateur de production des galeries : +10 % par niveau. */
    public static double equipe(PeonState.Mine m) { return 1.0 + 0.10 * niv(m, 0); }
    /** Multiplicateur du coup : +10 % par niveau. */
    public static double pioche(PeonState.Mine m) { return 1.0 + 0.10 * niv(m, 1); }
    /** Secondes ajoutées à la fenêtre de combo (2 s de base). */
    public static double combo(PeonState.Mine m) { return 0.25 * niv(m, 2); }
    /** Facteur des paliers de profondeur : 1 de base, +0,2 par niveau. */
    public static double profond(PeonState.Mine m) { return 1.0 + 0.2 * niv(m, 3); }
    /** Chance de butin à chaque coup : 2 % de base, +1 % par niveau. */
    public static double butin(PeonState.Mine m) { return 0.02 + 0.01 * niv(m, 4); }
    /** Chance de veine : 1 % par niveau (le seuil de série baisse d'un coup par niveau). */
    public static double veine(PeonState.Mine m) { return 0.01 * niv(m, 5); }
    /** Chance d'onde sismique : 0 sans le poste, 2 % par niveau. */
    public static double sismique(PeonState.Mine m) { return 0.02 * niv(m, 6); }
    /** Chance d'un second coffre, divisée par 10 : 0,008 par niveau, soit 8 % par niveau. */
    public static double coffre(PeonState.Mine m) { return 0.008 * niv(m, 7); }
}
