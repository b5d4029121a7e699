/*
 * Builds and rebuilds a mine's surface, with every coordinate relative to the plot origin. rase
 * clears the courtyard and fills holes in its floor. voie lays the rail line, puitsBouche plugs
 * the shaft, and oriel and stations place the buildings, blocks and characters. The placing
 * methods first check what is already there, so they can run again on an existing mine without
 * resetting the wagon or duplicating anything. reserve tells other code which cells to keep free
 * of plants and construction.
 */
package gg.solvenor.peon;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2443;
import net.minecraft.class_2680;
import net.minecraft.class_2768;
import net.minecraft.class_3218;

/**
 * La surface d'une mine, en coordonnées relatives à son origine (la parcelle) : la cour rasée,
 * la voie du wagon, la bouche du puits, la maison du domaine et les postes (dépôt, treuil,
 * bureau, wagon, molette, responsables, entrepôt et maison du vendeur).
 */
public final class PeonSurface {
    private PeonSurface() {}

    /** Emprises des coques {x min, z min, x max, z max} : entrepôt, ascenseur, maison du vendeur, portique. */
    public static final int[][] EMPRISES = {
        {15, -13, 27, -11},
        {-2, -2, 3, 3},
        {20, -7, 26, -2},
        {4, -13, 13, -10},
    };

    /** Coin de la maison du domaine (à l'ouest de l'allée, au bout de la branche du chemin). */
    public static final class_2338 MAISON_DOMAINE = new class_2338(-28, 0, 6);
    /** La maison occupe 13 × 17 cases depuis son coin. */
    private static final int MAISON_X = 12, MAISON_Z = 16;

    /** La molette de l'ascenseur, au bord du puits. */
    private static final class_2338 MOLETTE = new class_2338(2, 0, -1);
    /** La voie du wagon : z = 1, de x = -12 jusqu'au puits. */
    private static final int VOIE_Z = 1, VOIE_X0 = -12, VOIE_X1 = -1;
    /** La cour rasée. */
    private static final int RASE_X0 = -12, RASE_X1 = 27, RASE_Z0 = -13, RASE_Z1 = 9, RASE_H = 8;

    /** Les responsables, derrière la rangée des postes : {dx, dz, quart}. */
    private static final String[] RESPONSABLES = {"maurice_ventes", "basile_ascenseur", "oscar_foreur"};
    /**
     * Each row matches the entry at the same index in RESPONSABLES; the third value is the facing
     * passed to PeonPersonnages.pose.
     */
    private static final int[][] PLACES = {{19, -10, 0}, {22, -10, 0}, {25, -10, 0}};

    /** Case à garder libre de plantes et de constructions. */
    public static boolean reserve(int dx, int dz) {
        // Each footprint is widened by one cell on every side, so nothing is planted or built
        // against a shell's walls.
        for (int[] e : EMPRISES)
            if (dx >= e[0] - 1 && dx <= e[2] + 1 && dz >= e[1] - 1 && dz <= e[3] + 1) return true;
        int mx = MAISON_DOMAINE.method_10263(), mz = MAISON_DOMAINE.method_10260();
        // Both bounds are inclusive, so offsets of 12 and 16 from the corner cover the 13 × 17
        // cells.
        if (dx >= mx && dx <= mx + MAISON_X && dz >= mz && dz <= mz + MAISON_Z) return true;
        if (Math.abs(dx) <= 2 && dz >= 0) return true;                                         // l'allée
        if (dz >= VOIE_Z - 1 && dz <= VOIE_Z + 1 && dx >= VOIE_X0 - 1 && dx <= VOIE_X1) return true; // la voie
        if (dx >= 14 && dx <= 27 && dz >= -10 && dz <= -8) return true;                        // les postes
        return dx >= -13 && dx <= -8 && dz >= -4 && dz <= -2;                                  // l'écran
    }

    /** Le puits : x 0..1, z 0..1. */
    private static boolean puits(int dx, int dz) { return dx >= 0 && dx <= 1 && dz >= 0 && dz <= 1; }

    /** Ce que rase() laisse en place : coques, ancres, personnages, blocs à entité du Peon et wagon (sa charge). */
    private static boolean garde(class_2680 s) {
        // Only these blocks survive a clear: the mine's own shells, anchors, characters,
        // block-entity blocks and any wagon with its charge.
        return s.method_27852(PeonGeants.COQUE) || s.method_27852(PeonGeants.ANCRE)
                || s.method_27852(PeonPersonnages.BLOC) || s.method_27852(PeonAscenseur.BLOC)
                || s.method_27852(PeonEcran.BLOC) || s.method_27852(PeonCaisses.CAISSE)
                || s.method_26204() instanceof PeonWagon.Bloc;
    }

    /** Rase la cour de la mine : vide l'air au-dessus du sol, bouche les trous du sol (hors puits). */
    public static void rase(class_3218 w, class_2338 o) {
        // This covers 40 columns (x from -12 to 27) by 23 rows (z from -13 to 9). Only the 2 × 2
        // shaft mouth is skipped.
        for (int dx = RASE_X0; dx <= RASE_X1; dx++) for (int dz = RASE_Z0; dz <= RASE_Z1; dz++) {
            if (puits(dx, dz)) continue;
            class_2338 sol = o.method_10069(dx, -1, dz);
            // Only holes in the floor are filled with earth; a solid floor block of any kind is
            // left as it is.
            if (w.method_8320(sol).method_26215()) w.method_8501(sol, PeonSols.TERRE.method_9564());
            // Nine layers, y from 0 to 8 inclusive, are cleared above the floor.
            for (int y = 0; y <= RASE_H; y++) {
                class_2338 p = o.method_10069(dx, y, dz);
                class_2680 s = w.method_8320(p);
                if (!s.method_26215() && !garde(s)) w.method_8501(p, class_2246.field_10124.method_9564());
            }
        }
    }

    /** La voie de surface : ballast de gravier et rail est-ouest, du bout de la cour au puits. */
    public static void voie(class_3218 w, class_2338 o) {
        for (int x = VOIE_X0; x <= VOIE_X1; x++) {
            w.method_8501(o.method_10069(x, -1, VOIE_Z), PeonSols.GRAVIER.method_9564());
            // Each rail is set to the east-west shape directly, so it does not depend on how
            // neighbouring rails would connect it.
            w.method_8501(o.method_10069(x, 0, VOIE_Z), class_2246.field_10167.method_9564()
                    .method_11657(class_2443.field_11369, class_2768.field_12674));
        }
    }

    /** Bouche le puits (ascenseur pas encore en marche) : 2 × 2 × 2 planches. */
    public static void puitsBouche(class_3218 w, class_2338 o) {
        // Two layers of planks, at floor level (y = -1) and at ground level (y = 0), over the 2 ×
        // 2 mouth.
        for (int x = 0; x <= 1; x++) for (int z = 0; z <= 1; z++) for (int y = -1; y <= 0; y++)
            w.method_8501(o.method_10069(x, y, z), class_2246.field_9975.method_9564());
    }

    /** La maison du domaine, dans la teinte de la mine ; reposée seulement si son modèle a changé. */
    public static void oriel(class_3218 w, class_2338 o, PeonState.Mine m) {
        class_2338 coin = o.method_10081(MAISON_DOMAINE);
        String modele = PeonDomaine.maison(o, m);
        // The existing anchor is kept when its model matches. A different model is removed first,
        // so the new house is never placed over the old one.
        if (w.method_8321(coin) instanceof PeonGeants.AncreEntity a) {
            if (modele.equals(a.modele())) return;
            PeonGeants.retire(w, coin);
        }
        PeonGeants.pose(w, coin, modele, 0);
    }

    /** Les postes de la mine, aux places que le clic attend. */
    public static void stations(class_3218 w, class_2338 o) {
        bloc(w, o.method_10081(PeonMineBuilder.WAREHOUSE_PANEL), PeonStations.DEPOT);
        bloc(w, o.method_10081(PeonMineBuilder.ELEVATOR_PANEL), PeonStations.TREUIL);
        bloc(w, o.method_10081(PeonMineBuilder.NEW_SHAFT_PANEL), PeonStations.BUREAU);
        // le wagon garde son cran de charge s'il est déjà là
        class_2338 wagon = o.method_10081(PeonWagon.POSTE);
        // The wagon is placed only when no wagon block is there, because replacing it would reset
        // its charge level.
        if (!(w.method_8320(wagon).method_26204() instanceof PeonWagon.Bloc)) bloc(w, wagon, PeonStations.WAGON);
        bloc(w, o.method_10081(MOLETTE), PeonMolette.BLOC);
        // The warehouse and the vendor's house are anchored at the minimum corner of footprints 0
        // and 2.
        geant(w, o.method_10069(EMPRISES[0][0], 0, EMPRISES[0][1]), "entrepot");
        geant(w, o.method_10069(EMPRISES[2][0], 0, EMPRISES[2][1]), "maison_vendeur");
        for (int i = 0; i < RESPONSABLES.length; i++) {
            class_2338 p = o.method_10069(PLACES[i][0], 0, PLACES[i][1]);
            // A character already standing at its place with the right model is left alone; any
            // other state is posed again.
            if (w.method_8321(p) instanceof PeonPersonnages.PersonnageEntity e && RESPONSABLES[i].equals(e.modele())) continue;
            PeonPersonnages.pose(w, p, RESPONSABLES[i], PLACES[i][2], true);
        }
    }

    private static void bloc(class_3218 w, class_2338 p, class_2248 b) {
        // The block is set only when it differs, so an existing station keeps its current state.
        if (!w.method_8320(p).method_27852(b)) w.method_8501(p, b.method_9564());
    }

    private static void geant(class_3218 w, class_2338 coin, String modele) {
        // Unlike oriel, a different model at this corner is not removed before the new one is
        // placed.
        if (w.method_8321(coin) instanceof PeonGeants.AncreEntity a && modele.equals(a.modele())) return;
        PeonGeants.pose(w, coin, modele, 0);
    }
}
