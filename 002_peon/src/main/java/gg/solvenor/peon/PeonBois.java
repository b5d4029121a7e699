package gg.solvenor.peon;

import net.minecraft.class_2338;
import net.minecraft.class_3218;

/**
 * Le bois d'ECHELON : des sapins plantes par cases de 64 blocs de part et
 * d'autre de l'axe, chaque case recevant un motif choisi par un hash de sa
 * position (futaie, clairiere, alignement, bosquets, isoles ou rien).
 * Un arbre n'est pas plante si un autre est deja trop proche.
 */
public final class PeonBois {

    /** Les 4 essences plantees. */
    private static final String FUTAIE_A = "sapin_forestier";
    private static final String COMPACT = "sapin_bleu";
    private static final String VIEUX = "vieux_sapin";
    private static final String MELE = "sapin_traversier";

    private static final int ZONE = 64;

    private PeonBois() {}

    private static int hash(int x, int z, int sel) {
        // Long arithmetic keeps the mix from overflowing int. Each sel gives a separate stream, so
        // one position yields unrelated values for the cell choice and for each pattern.
        long h = x * 7919L + z * 104729L + sel * 15485863L;
        h = (h ^ (h >>> 13)) * 1274126177L;
        // The mask keeps the result non-negative, so every later % gives an offset from 0 up to
        // n-1, even on the negative-x side.
        return (int) ((h ^ (h >>> 16)) & 0x7fffffff);
    }

    private static void plante(class_3218 w, int x, int z, String essence, int quart) {
        class_2338 p = new class_2338(x, 64, z);
        // A spot refused for being too close just loses that tree. Patterns never retry elsewhere.
        if (PeonParcelle.arbreProche(w, p, 4)) return;
        PeonParcelle.arbre(w, p, essence, quart);
    }

    /**
     * Plante le bois sur {@code rangs} rangees : {@code rangsDeja} rangees
     * sont tenues pour faites, on ne plante que la queue manquante.
     */
    public static void pose(class_3218 w, int rangs) {
        pose(w, rangs, 0);
    }

    public static void pose(class_3218 w, int rangs, int rangsDeja) {
        final int z0 = -192;
        // For example, rangs = 3 gives z1 = 304, so the last row of cells starts at cz = 256.
        final int z1 = (rangs - 1) * 72 + 160;
        // For example, rangsDeja = 2 gives 232, so only cells past it (cz = 256 onward) are
        // planted. Zero skips nothing.
        final int zDeja = rangsDeja == 0 ? Integer.MIN_VALUE : (rangsDeja - 1) * 72 + 160;
        for (int cz = z0; cz <= z1; cz += 64) {
            if (cz <= zDeja) continue;                // rangee deja plantee
            // Six cells per row, mirrored at bx = ±192, ±256, ±320. Patterns always offset toward
            // +x and +z from bx.
            for (int cx = 192; cx <= 320; cx += 64) {
                for (int cote = -1; cote <= 1; cote += 2) {
                    int bx = cx * cote;
                    int v = hash(bx, cz, 1);
                    // chaque case : UN motif, choisi par le hash
                    switch (v % 6) {
                        case 0 -> futaie(w, bx, cz, v);
                        case 1 -> clairiere(w, bx, cz, v);
                        case 2 -> alignement(w, bx, cz, v);
                        case 3 -> bosquets(w, bx, cz, v);
                        case 4 -> isoles(w, bx, cz, v);
                        default -> {
                            // case nue
                        }
                    }
                }
            }
        }
    }

    /** FUTAIE : grille de troncs decalee une rangee sur deux, avec des trouees. */
    private static void futaie(class_3218 w, int bx, int bz, int v) {
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 6; j++) {
                int h = hash(bx + i, bz + j, 2);
                if (h % 9 == 0) continue;                    // une trouee
                // Odd rows shift 4 blocks and jitter adds 0 to 2. The furthest trunk is 5*9+4+2 =
                // 51 blocks in, so the grid stays inside its 64-block cell.
                int x = bx + i * 9 + (j % 2) * 4 + (h % 3);
                int z = bz + j * 9 + ((h / 3) % 3);
                plante(w, x, z, FUTAIE_A, (h / 9) % 4);
            }
        }
    }

    /** CLAIRIERE : ceinture d'arbres, vide au centre. */
    private static void clairiere(class_3218 w, int bx, int bz, int v) {
        int cx = bx + 32;
        int cz = bz + 32;
        int r = 20;
        for (int k = 0; k < 14; k++) {
            // The (v % 100) / 100 radian offset rotates the ring per cell.
            double a = k * Math.PI * 2.0 / 14.0 + (v % 100) / 100.0;
            int h = hash(cx + k, cz, 3);
            // Radius 20 to 26 around the centre at +32 keeps every tree between 6 and 58 blocks
            // into the cell.
            int rr = r + (h % 7);
            int x = cx + (int) (Math.cos(a) * rr);
            int z = cz + (int) (Math.sin(a) * rr);
            plante(w, x, z, (h % 3 == 0) ? COMPACT : FUTAIE_A, (h / 7) % 4);
        }
    }

    /** ALIGNEMENT : une LIGNE de troncs, selon X ou selon Z. */
    private static void alignement(class_3218 w, int bx, int bz, int v) {
        boolean selonZ = v % 2 == 0;
        for (int k = 0; k < 8; k++) {
            int h = hash(bx + k * 3, bz, 4);
            // Eight trunks 8 apart span 0 to 56 along the line, 8 to 11 blocks in from the edge.
            int x = selonZ ? bx + 8 + h % 4 : bx + k * 8;
            int z = selonZ ? bz + k * 8 : bz + 8 + h % 4;
            plante(w, x, z, COMPACT, (h / 5) % 4);
        }
    }

    /** BOSQUETS : 4 groupes de 3 sapins serres. */
    private static void bosquets(class_3218 w, int bx, int bz, int v) {
        for (int k = 0; k < 4; k++) {
            int h = hash(bx, bz + k * 11, 5);
            int px = bx + 8 + h % 48;
            // Group centres fall 8 to 55 blocks into the cell. The ±5 spread below keeps trees 3
            // to 60 blocks in.
            int pz = bz + 8 + (h / 97) % 48;
            for (int j = 0; j < 3; j++) {
                int g = hash(px + j, pz, 6);
                String e = j == 0 ? COMPACT : (g % 2 == 0 ? FUTAIE_A : MELE);
                plante(w, px + g % 11 - 5, pz + (g / 11) % 11 - 5, e, (g / 3) % 4);
            }
        }
    }

    /** ISOLES : deux vieux sapins seuls dans la case. */
    private static void isoles(class_3218 w, int bx, int bz, int v) {
        for (int k = 0; k < 2; k++) {
            int h = hash(bx + k * 31, bz, 7);
            // Both trees land 12 to 51 blocks into the cell.
            plante(w, bx + 12 + h % 40, bz + 12 + (h / 71) % 40, VIEUX, (h / 13) % 4);
        }
    }
}
