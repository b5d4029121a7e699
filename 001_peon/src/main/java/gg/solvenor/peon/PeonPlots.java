/*
 * Maps a plot index to world positions: even plots sit at x = -47 and odd ones at x = 47, and each
 * pair shares a row placed PAS (80) blocks further along z. The sign, street-edge and spawn
 * helpers all start from origin, while assign gives a group its plot once and stores it in its
 * Mine.
 */
package gg.solvenor.peon;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2338;

/**
 * Decoupage du monde en parcelles, sur deux colonnes de part et d'autre de la rue.
 */
public final class PeonPlots {
    private PeonPlots() {}


    public static final int TAILLE = 64, CHEMIN = 16, PAS = TAILLE + CHEMIN;
    public static final int RUE = 12, COLONNES = 2;
    public static final int DEMI = TAILLE / 2;
    public static final int Y = 64;
    public static final float YAW = 180f;

    /**
     * Example: plot 5 gives cote 1, rang 2, so the origin is (47, 64, 160).
     */
    public static class_2338 origin(int plot) {
        int cote = (plot % COLONNES == 0) ? -1 : 1;
        int rang = plot / COLONNES;
        int x = cote * 47;
        return new class_2338(x, Y, rang * PAS);
    }

    public static class_2338 panneauCoin(int plot) {
        class_2338 o = origin(plot);
        return new class_2338(o.method_10263() < 0 ? -11 : 10, Y, o.method_10260() - 2);
    }
    public static int panneauQuart(int plot) { return origin(plot).method_10263() < 0 ? 1 : 3; }

    public static class_2338 bordRue(int plot) {
        class_2338 o = origin(plot);
        // Moves half a plot toward x = 0, so an origin at x = -47 gives x = -15.
        return o.method_10069(o.method_10263() < 0 ? DEMI : -DEMI, 0, 0);
    }

    public static class_2338 spawn(int plot) { return origin(plot).method_10069(0, 0, DEMI - 4); }

    /** Groupe -> parcelle stable : la plus basse libre (0, 1, 2...). */
    public static int assign(PeonState state, UUID id) {
        PeonState.Mine mine = state.of(id);
        // A plot once set is returned as is; otherwise the lowest index no group holds is taken,
        // so gaps are filled before new rows are used.
        if (mine.plot >= 0) return mine.plot;
        Set<Integer> pris = new HashSet<>();
        state.mines.forEach((u, m) -> { if (m.plot >= 0) pris.add(m.plot); });
        int n = 0;
        while (pris.contains(n)) n++;
        mine.plot = n;
        return n;
    }
}
