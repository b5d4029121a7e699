package gg.solvenor.peon;

import net.minecraft.class_2338;
import net.minecraft.class_3218;

/**
 * Sème les arbres du monde. Chaque pied ne dépend que de ses coordonnées : relancer
 * le semis ne déplace rien, et un arbre déjà proche empêche d'en doubler un.
 */
public final class PeonBois {

    private PeonBois() {}

    /** Essences des hauteurs, à partir de la ceinture de crête. */
    private static final String[] RESINEUX = {"arb_pin_vert", "arb_pin_bleu", "arb_pin_ancien", "arb_jeune_pousse", "arb_fleche_forestiere", "arb_grand_nordique", "arb_sapin_trapu", "arb_vieux_olive", "arb_bleu_argente", "arb_bleu_colonnaire", "arb_bleu_large", "arb_lisiere_doree", "arb_veteran_de_crete"};

    private static final String[] FEUILLUS = {"arb_chene_des_lisieres", "arb_erable_cuivre", "arb_bouleau_argente", "arb_saule_pleureur", "arb_hetre_dore", "arb_peuplier_des_rives", "arb_acacia_des_plateaux", "arb_saule_des_brumes", "arb_arbre_pourpre", "arb_marronnier", "arb_tilleul", "arb_frene", "arb_orme", "arb_aulne", "arb_baobab"};

    /** Quelques pieds fruitiers mêlés à la forêt basse. */
    private static final String[] FRUITIERS = {"arb_pommier_du_verger", "arb_cerisier_rose", "arb_prunier", "arb_magnolia", "arb_sorbier", "arb_olivier"};

    // plantés un à un dans le pré
    private static final String[] SEULS = {"arb_baobab", "arb_marronnier", "arb_saule_pleureur", "arb_acacia_des_plateaux"};

    /**
     * Single trees at or above the ridge belt always use this species.
     */
    private static final String SEUL_CRETE = "arb_veteran_de_crete";

    private static final String[] GEANTS = {"arb_olive_colossal", "arb_bleu_geant", "arb_vert_geant"};

    /** Emplacements des arbres géants, dans l'ordre de {@link #GEANTS}. */
    private static final int[][] MONUMENTS = {{-40, -132}, {46, -132}, {-126, 52}};

    /** Largeur d'une zone de plantation, et pas de la maille du sous-bois. */
    private static final int ZONE = 48;

    /**
     * 8 rows × 7 plus offsets reach up to 54, beyond ZONE. Undergrowth therefore spills into the
     * next zone, and arbreProche keeps it from doubling a tree.
     */
    private static final int MAILLE = 7;

    /** Au-delà de cette distance du bord, la maille du sous-bois ne sème plus. */
    private static final int VERSANT = 20;

    private static final int RETRAIT = 3;

    /** Distance en deçà de laquelle un autre arbre empêche de planter. */
    private static final int VOISIN = 5;

    /** Distance minimale hors du bord pour planter. */
    private static final int PIED = 3;

    /** A partir de quelle ceinture la forêt de pins domine. */
    private static final int CRETE = 12;

    /** Hachage déterministe des coordonnées, toujours positif. */
    static int hash(final int x, final int z, final int sel) {
        // Computed in long, then masked to 31 bits, so the result is never negative and is safe to
        // use with % as an array index.
        long h = x * 7919L + z * 104729L + sel * 15485863L;
        h = (h ^ (h >>> 13)) * 1274126177L;
        return (int) ((h ^ (h >>> 16)) & 0x7fffffffL);
    }

    /** On peut planter ici : assez dehors, sans dépasser le sommet. */
    static boolean plantable(final int x, final int z, final int sommet) {
        int d = PeonWorlds.dehors(x, z);
        // d is the value from PeonWorlds.dehors. A spot is plantable only when PIED ≤ d ≤ sommet.
        return d >= PIED && d <= sommet;
    }

    /** L'essence à ce point, selon la ceinture : la chance ne sert qu'à varier. */
    static String essence(final int x, final int z, final int h, final boolean seul) {
        if (seul)
            return h >= CRETE ? SEUL_CRETE : SEULS[hash(x, z, 8) % SEULS.length];
        if (h >= CRETE)
            return RESINEUX[hash(x, z, 8) % RESINEUX.length];
        // dans le bas, un pied sur trois environ est un fruitier
        if (h <= 3 && hash(x, z, 14) % 3 == 0)
            return FRUITIERS[hash(x, z, 8) % FRUITIERS.length];
        return FEUILLUS[hash(x, z, 8) % FEUILLUS.length];
    }

    /** Pose un arbre si le point tombe dans la bande [z0, z1] et qu'il est plantable. */
    private static void depose(final Semeur s, final int sommet, final int z0, final int z1, final int x, final int z, final boolean seul) {
        // Points outside the band are dropped. A zone that straddles the band plants only its own
        // part, and the rest waits for a later call.
        if (z < z0 || z > z1)
            return;
        if (!plantable(x, z, sommet))
            return;
        s.pose(x, z, essence(x, z, PeonWorlds.sol(x, z), seul), hash(x, z, 9) % 4);
    }

    /**
     * Parcourt la bande zone par zone : futaies, clairières, lisières, bosquets ou
     * arbres isolés selon la zone, puis la maille du sous-bois près du bord.
     */
    static void seme(final int z0, final int z1, final int bord, final int sommet, final Semeur s) {
        // floorDiv aligns to the ZONE grid even for negative z: z0 = -70 starts at -96.
        for (int cz = Math.floorDiv(z0, ZONE) * ZONE; cz <= z1; cz += ZONE) {
            for (int cx = -bord; cx <= bord; cx += ZONE) {
                int v = hash(cx, cz, 1);
                // Out of seven: dense stand 2, clearing 1, edge 1, groves 1, single trees 1, open
                // 1.
                switch (v % 7) {
                    case 0, 1 -> futaie(s, sommet, z0, z1, cx, cz);
                    case 2 -> clairiere(s, sommet, z0, z1, cx, cz, v);
                    case 3 -> lisiere(s, sommet, z0, z1, cx, cz, v);
                    case 4 -> bosquets(s, sommet, z0, z1, cx, cz);
                    case 5 -> isoles(s, sommet, z0, z1, cx, cz);
                    default -> { // zone laissée ouverte
                    }
                }

                // la maille du sous-bois, en quinconce
                for (int i = 0; i < 8; i++)
                    for (int j = 0; j < 8; j++) {
                        int h = hash(cx + i, cz + j, 12);
                        // Odd rows shift by 3 blocks to stagger the grid, plus jitter of 0 to 2 on
                        // each axis.
                        int x = cx + i * MAILLE + (j % 2) * (MAILLE - 4) + h % 3;
                        int z = cz + j * MAILLE + (h / 3) % 3;
                        if (PeonWorlds.dehors(x, z) <= VERSANT)
                            depose(s, sommet, z0, z1, x, z, false);
                    }
            }
        }
    }

    /** Les pieds rangés, avec assez de trous pour qu'on voie entre les fûts. */
    private static void futaie(final Semeur s, final int sommet, final int z0, final int z1, final int bx, final int bz) {
        for (int i = 0; i < 6; i++)
            for (int j = 0; j < 6; j++) {
                int h = hash(bx + i, bz + j, 2);
                // Spacing is 9 blocks, so a 6 × 6 stand with offsets spans at most 51 blocks.
                if (h % 9 != 0) // environ un pied sur neuf manque
                    depose(s, sommet, z0, z1, bx + i * 9 + (j % 2) * 4 + h % 3, bz + j * 9 + (h / 3) % 3, false);
            }
    }

    /** Un rond d'arbres autour d'un vide. */
    private static void clairiere(final Semeur s, final int sommet, final int z0, final int z1, final int bx, final int bz, final int v) {
        int cx = bx + ZONE / 2;
        int cz = bz + ZONE / 2;

        for (int k = 0; k < 16; k++) {
            double a = k * Math.PI * 2 / 16 + (v % 100) / 100.0;
            int h = hash(cx + k, cz, 3);
            // Radius 13 to 19 around the zone centre. v rotates the ring's starting angle.
            int r = 13 + h % 7;
            depose(s, sommet, z0, z1, cx + (int) (Math.cos(a) * r), cz + (int) (Math.sin(a) * r), false);
        }
    }

    /** Une ligne d'arbres le long d'un bord de la zone. */
    private static void lisiere(final Semeur s, final int sommet, final int z0, final int z1, final int bx, final int bz, final int v) {
        boolean suivantZ = v % 2 == 0;
        for (int k = 0; k < 10; k++) {
            int h = hash(bx + k * 3, bz, 4);
            // A line of 10 trees 5 blocks apart, set 8 to 11 blocks in from the zone's edge. The
            // parity of v picks the axis.
            depose(s, sommet, z0, z1, suivantZ ? bx + 8 + h % 4 : bx + k * 5,
                    suivantZ ? bz + k * 5 : bz + 8 + h % 4, false);
        }
    }

    /** Quatre petits groupes de trois arbres. */
    private static void bosquets(final Semeur s, final int sommet, final int z0, final int z1, final int bx, final int bz) {
        for (int k = 0; k < 4; k++) {
            int h = hash(bx, bz + k * 11, 5);
            // Group centres fall 8 to 39 blocks into the zone, with each tree within ±5 of its
            // centre.
            int px = bx + 8 + h % (ZONE - 16);
            int pz = bz + 8 + (h / 97) % (ZONE - 16);
            for (int j = 0; j < 3; j++) {
                int g = hash(px + j, pz, 6);
                depose(s, sommet, z0, z1, px + g % 11 - 5, pz + (g / 11) % 11 - 5, false);
            }
        }
    }

    /** Des arbres seuls dans le pré. */
    private static void isoles(final Semeur s, final int sommet, final int z0, final int z1, final int bx, final int bz) {
        for (int k = 0; k < 2; k++) {
            int h = hash(bx + k * 31, bz, 7);
            // Placed 12 to 35 blocks into the zone, away from its edges.
            depose(s, sommet, z0, z1, bx + 12 + h % (ZONE - 24), bz + 12 + (h / 71) % (ZONE - 24), true);
        }
    }

    /** Plante une essence au niveau du sol, s'il y a un appui dessous et aucun arbre trop proche. */
    private static void plante(final class_3218 w, final int x, final int z, final String essence, final int quart) {
        if (!PeonGeants.zoneEveillee(w, x, z))
            return;
        // Ground height is relative to 64.
        class_2338 p = new class_2338(x, 64 + PeonWorlds.sol(x, z), z);
        // rien sous le pied : on ne plante pas dans le vide
        if (w.method_8320(p.method_10074()).method_26215())
            return;
        if (PeonParcelle.arbreProche(w, p, VOISIN))
            return;
        PeonPersonnages.pose(w, p, essence, quart, true);
    }

    /** Les arbres géants, chacun à son emplacement fixe. */
    private static void monuments(final class_3218 w, final int sommet) {
        for (int i = 0; i < GEANTS.length; i++) {
            int x = MONUMENTS[i][0];
            int z = MONUMENTS[i][1];
            if (!plantable(x, z, sommet))
                continue;
            if (!PeonGeants.zoneEveillee(w, x, z))
                continue;
            class_2338 p = new class_2338(x, 64 + PeonWorlds.sol(x, z), z);
            // déjà posé : on ne le double pas
            if (w.method_8320(p).method_27852(PeonPersonnages.BLOC))
                continue;
            if (w.method_8320(p.method_10074()).method_26215())
                continue;
            // Giants need a wider clearance than ordinary trees: 14 blocks instead of VOISIN.
            if (PeonParcelle.arbreProche(w, p, 14))
                continue;
            PeonPersonnages.pose(w, p, GEANTS[i], hash(x, z, 11) % 4, true);
        }
    }

    /** Plante les géants, puis sème les rangs nouveaux (ou tout depuis l'arrière du hameau au premier passage). */
    public static void pose(final class_3218 w, final int rangs, final int rangsDeja, final int bord, final int sommet) {
        // Later calls start just past the previous end. With rangsDeja 2 and rangs 3, the previous
        // z1 was 170 and this call sows 171 to 250.
        int z0 = rangsDeja == 0 ? -64 - sommet : (rangsDeja - 1) * 80 + 91;
        int z1 = (rangs - 1) * 80 + 90;
        monuments(w, sommet);
        seme(z0, z1, bord, sommet, (x, z, essence, quart) -> plante(w, x, z, essence, quart));
    }

    /** Reçoit chaque pied semé : sa place, son essence et son quart de tour. */
    @FunctionalInterface
    interface Semeur {

        void pose(int x, int z, String essence, int quart);
    }
}
