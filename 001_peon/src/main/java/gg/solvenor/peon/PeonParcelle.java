/*
 * Builds a square plot around an origin in a world: ground cover, a layered subsoil down to a
 * bottom layer, a mountain behind the wall row MUR_Z, a border hedge with a gate, scattered plants
 * and trees, and placed furniture. terrain is the entry point; it lays every column, then calls
 * montagne, plante and cloture in that order, and cloture in turn calls abords and mobilier. Mine
 * sections are drawn separately by mur and section, which reuse centreSection and montagneH. Most
 * placement choices come from the bruitSol hash of relative coordinates, so they repeat on each
 * rebuild. The subsoil and ore choices use the world's random source instead. arbreProche keeps
 * trees and furniture apart and treats unloaded areas as occupied.
 */
package gg.solvenor.peon;

import java.util.Arrays;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_5819;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * La parcelle de Peon : le sol, la montagne au sud avec ses sections de mine, la cloture,
 * les plantations et le mobilier.
 */
public final class PeonParcelle {

    /**
     * Read only by terrain, to log how long a full build took.
     */
    private static final Logger LOG = LoggerFactory.getLogger("peon-parcelle");

    /** Le bord au SUD : la montagne s'appuie juste derriere, au-dessus du sol (Y=0). */
    public static final int MUR_Z = -14;
    /** Les sections (couloirs verticaux) font {@code SECTION} blocs de cote. */
    public static final int SECTION = 5;
    /**
     * Depth of the subsoil fill: rows Y=-2 down to -52 relative to the origin, with the bottom
     * layer at -53.
     */
    public static final int PROFONDEUR = 52;
    public static final int MUR_H = 4;
    public static final int MUR_EP = 3;

    /**
     * No instances; every member is static.
     */
    private PeonParcelle() {}

    /** Plante un arbre : les sapins sont des personnages, les autres des geants centres sur leur coque. */
    public static void arbre(class_3218 w, class_2338 centre, String essence, int quart) {
        // Any essence that starts with this prefix goes to PeonPersonnages.pose with the hull flag
        // set. Other essences need a hull from PeonGeants, and an unknown one places nothing.
        if (essence.startsWith("sapin_traversier")) {
            PeonPersonnages.pose(w, centre, essence, quart, true);
            return;
        }
        PeonGeants.Coque cq = PeonGeants.coque(essence);
        if (cq != null) {
            // Shifts by half the hull so the centre lands on the given point; with integer
            // division a 7x5 hull shifts by (-3, 0, -2).
            PeonGeants.pose(w, centre.method_10069(-cq.sx() / 2, 0, -cq.sz() / 2), essence, quart);
        }
    }

    /** Vrai s'il y a deja un arbre a portee, ou si la zone n'est pas encore chargee. */
    public static boolean arbreProche(class_3218 w, class_2338 autour, int rayon) {
        // An area that is not yet awake answers true, so callers skip planting there instead of
        // building into it.
        if (!PeonGeants.zoneEveillee(w, autour.method_10263(), autour.method_10260())) {
            return true;
        }
        if (PeonGeants.ancreProche(w, autour, rayon) != null) {
            return true;
        }
        // Scans a (2r+1) x 3 x (2r+1) box around the point; with radius 0 this is just the three
        // blocks of its column.
        for (class_2338 p : class_2338.method_10097(autour.method_10069(-rayon, -1, -rayon),
                autour.method_10069(rayon, 1, rayon))) {
            if (w.method_8320(p).method_27852(PeonPersonnages.BLOC)) {
                return true;
            }
        }
        return false;
    }

    /** Le centre en X d'une section : la premiere sur l'axe, les suivantes alternent de part et d'autre. */
    public static class_2338 centreSection(int i) {
        // Index 0 sits on the axis, and odd and even indexes then alternate sides one SECTION
        // further out each pair: i=1 gives x=5, i=2 gives x=-5, i=3 gives x=10, i=4 gives x=-10.
        int rang = (i + 1) / 2;
        int cote = i % 2 == 0 ? -1 : 1;
        if (i == 0) { rang = 0; cote = 0; }
        return new class_2338(rang * SECTION * cote, 0, MUR_Z);
    }

    /** Vrai si la position relative tombe dans la section {@code i}, en surface ou dans sa galerie. */
    public static boolean dansSection(class_2338 rel, int i) {
        class_2338 c = centreSection(i);
        int demi = SECTION / 2;
        // Surface test: within 2 blocks of the centre in X, in the three rows MUR_Z-2..MUR_Z that
        // section draws, and below the mountain height of that column.
        boolean surface = rel.method_10263() >= c.method_10263() - demi && rel.method_10263() <= c.method_10263() + demi
                && rel.method_10260() >= MUR_Z - 2 && rel.method_10260() <= MUR_Z && rel.method_10264() >= 0
                && rel.method_10264() < montagneH(rel.method_10263(), rel.method_10260());
        if (surface) {
            return true;
        }
        // Gallery test: column x=15, z from -1 to 8, in the three levels starting at the gallery Y
        // that PeonMineBuilder gives for this index.
        int gy = PeonMineBuilder.galleryY(i);
        return rel.method_10263() == 15 && rel.method_10260() >= -1 && rel.method_10260() <= 8
                && rel.method_10264() >= gy && rel.method_10264() < gy + 3;
    }

    /**
     * Eight rows of four blocks. Only the row count is read here, by section, to cap a rank at 7.
     */
    private static final class_2248[][] VEINES = {
        { class_2246.field_10418, class_2246.field_10418, class_2246.field_10418, class_2246.field_27120 },
        { class_2246.field_10418, class_2246.field_27120, class_2246.field_27120, class_2246.field_10212 },
        { class_2246.field_27120, class_2246.field_10212, class_2246.field_10212, class_2246.field_10080 },
        { class_2246.field_10212, class_2246.field_10080, class_2246.field_10080, class_2246.field_10090 },
        { class_2246.field_10080, class_2246.field_10090, class_2246.field_10090, class_2246.field_10571 },
        { class_2246.field_10090, class_2246.field_10571, class_2246.field_10571, class_2246.field_10442 },
        { class_2246.field_10571, class_2246.field_10571, class_2246.field_10442, class_2246.field_10442 },
        { class_2246.field_10571, class_2246.field_10442, class_2246.field_10442, class_2246.field_10442 },
    };

    /** La COUR : a l'est de {@link #COUR_X0} et au nord de {@link #COUR_Z1}. */
    public static final int COUR_X0 = -8;
    public static final int COUR_Z1 = 10;
    private static final int MASSE = 18;
    /**
     * Width past the domain edge (|dx| = 32) over which montagneH fades to zero; montagne widens
     * its loop by the same amount.
     */
    private static final int PIED = 5;

    /**
     * The yard has no outer bound of its own; terrain only calls it inside the domain square.
     */
    static boolean cour(int dx, int dz) {
        return dx >= COUR_X0 && dz <= COUR_Z1;
    }

    public static void terrain(class_3218 w, class_2338 o) {
        long debut = System.nanoTime();
        class_5819 r = w.method_8409();
        // Domain half-width 32, with an extra 8-block margin up to 40, so the loop covers 81 x 81
        // columns.
        final int demi = 32;
        final int bord = demi + 8;

        for (int dx = -bord; dx <= bord; dx++) for (int dz = -bord; dz <= bord; dz++) {
            boolean chezSoi = Math.abs(dx) <= demi && Math.abs(dz) <= demi;
            boolean dansCour = chezSoi && cour(dx, dz);
            if (dansCour) {
                // The yard gets only path or plain grass, never the noise-driven surface cover.
                w.method_8501(o.method_10069(dx, -1, dz), (chemin(dx, dz) ? PeonSols.CHEMIN : PeonSols.HERBE).method_9564());
            } else if (chezSoi) {
                w.method_8501(o.method_10069(dx, -1, dz), surface(dx, dz).method_9564());
            } else {
                // Distance of this absolute Z from the crossing road's axis; 0 or 1 is roadway and
                // 2 is sidewalk.
                int t = Math.abs(PeonWorlds.ecartTransversale(o.method_10260() + dz));
                boolean horsDomaine = Math.abs(dz) > demi;
                // A 5-wide strip beyond the domain on the positive-dz side, lined up with the gate
                // that cloture puts at (0, demi).
                boolean sortie = Math.abs(dx) <= 2 && dz > demi;
                boolean transversale = t <= 1 && horsDomaine;
                // Grouped as (t == 2 && horsDomaine) || sortie. The roadway test runs first, so
                // the exit strip turns to sidewalk only where it does not cross the road.
                boolean trottoir = t == 2 && horsDomaine || sortie;
                // la place garde son propre sol
                if (!PeonClassement.surLaPlace(o.method_10263() + dx, o.method_10260() + dz)) {
                    w.method_8501(o.method_10069(dx, -1, dz), (transversale
                            ? PeonSols.CIMENT : trottoir
                                      ? PeonSols.TROTTOIR : PeonSols.HERBE).method_9564());
                }
            }
            // Le sous-sol : pierre, puis andesite, puis ardoise des profondeurs, jusqu'a la bedrock.
            for (int dy = -2; dy >= -PROFONDEUR; dy--) {
                // Rows -2..-5 are fixed. Rows -6..-13 swap in a second rock one time in nine. Rows
                // -14..-25 swap one time in five. Deeper rows are fixed.
                final class_2248 roche = dy > -6 ? class_2246.field_10340
                        : dy > -14 ? (r.method_43048(9) == 0 ? class_2246.field_10115 : class_2246.field_10340)
                        : dy > -26 ? (r.method_43048(5) == 0 ? class_2246.field_27165 : class_2246.field_28888)
                        : class_2246.field_28888;
                w.method_8652(o.method_10069(dx, dy, dz), roche.method_9564(), 18);
            }
            // One row below the last fill row, so the fill and this layer meet with no gap.
            w.method_8652(o.method_10069(dx, -PROFONDEUR - 1, dz), class_2246.field_9987.method_9564(), 18);
            // on degage l'air au-dessus du sol
            for (int dy = 0; dy <= 14; dy++) w.method_8652(o.method_10069(dx, dy, dz), class_2246.field_10124.method_9564(), 18);

            // Hors du domaine : fleurs et quelques arbres epars sur l'herbe plate.
            if (!chezSoi) {
                // Only flat grass qualifies, so road, sidewalk and the mountain foot stay bare.
                boolean sol = montagneH(dx, dz) == 0 && w.method_8320(o.method_10069(dx, -1, dz)).method_27852(PeonSols.HERBE);
                // The offset inputs decorrelate this pattern from the one surface draws with
                // bruitSol(dx, dz).
                int vb = bruitSol(dx + 977, dz - 431);
                if (sol && vb % 6 == 0) {
                    // Cases 4 and 5 both fall to the default, so the fan tuft gets two of the six
                    // outcomes.
                    class_2248 deco = switch ((vb / 6) % 6) {
                        case 0 -> PeonDecors.DECO_MARGUERITES;
                        case 1 -> PeonDecors.DECO_FLEURS_BLEUES;
                        case 2 -> PeonDecors.DECO_FLEURS_MAUVES;
                        case 3 -> PeonDecors.DECO_HERBES_FINES;
                        default -> PeonDecors.DECO_TOUFFE_EVENTAIL_V2;
                    };
                    w.method_8501(o.method_10069(dx, 0, dz), deco.method_9564());
                } else if (sol && vb % 173 == 0 && !arbreProche(w, o.method_10069(dx, 0, dz), 6)) {
                    // The fir is listed twice, so it is picked half the time.
                    String[] essences = { "bouleau_clair", "sapin_traversier", "chene_forestier", "sapin_traversier" };
                    arbre(w, o.method_10069(dx, 0, dz), essences[vb / 173 % essences.length], (vb / 7) % 4);
                }
            }
            if (chezSoi && dz > MUR_Z + 1 && !dansCour) { // la haie le long du bord du domaine, hors de la cour
                // Every third cell along the rows |dx| = 31 and dz = 31. The dz = 31 row leaves
                // |dx| <= 7 open around the central path.
                boolean haie = (Math.abs(dx) == demi - 1 || dz == demi - 1) && Math.floorMod(dx + dz, 3) == 0 && (dz < demi - 1 || Math.abs(dx) > 7);
                if (haie && !PeonSurface.reserve(dx, dz)) w.method_8501(o.method_10069(dx, 0, dz), PeonDecors.DECO_POUSSES_BUISSON.method_9564());
            }
        }

        // La route transversale se prolonge juste au-dela du bord.
        for (int dx = -bord; dx <= bord; dx++) for (int dz = bord + 1; dz <= bord + 2; dz++) {
            int t = Math.abs(PeonWorlds.ecartTransversale(o.method_10260() + dz));
            if (t <= 2) {
                w.method_8501(o.method_10069(dx, -1, dz), (t <= 1 ? PeonSols.CIMENT : PeonSols.TROTTOIR).method_9564());
                for (int dy = 0; dy <= 2; dy++) w.method_8652(o.method_10069(dx, dy, dz), class_2246.field_10124.method_9564(), 18);
            }
        }

        // Must follow the column loop, whose air clearing up to Y=14 would erase the mountain.
        // plante and cloture read ground the earlier steps laid.
        montagne(w, o, demi);
        plante(w, o, demi);
        cloture(w, o, demi);
        LOG.info("[Peon] parcelle batie en {} ms", (System.nanoTime() - debut) / 1_000_000L);
    }

    /** La hauteur de la montagne au point relatif (dx, dz) : nulle au nord du mur, au plus 12. */
    public static int montagneH(int dx, int dz) {
        // Zero at and north of the wall row's north neighbours, so the mountain starts exactly at
        // MUR_Z.
        if (dz > MUR_Z) {
            return 0;
        }
        int hors = Math.abs(dx) - 32;
        if (hors >= PIED) {
            return 0;
        }
        int u = MUR_Z - dz;
        // A sine bump over depths 0..12: u=0 gives about 4.3, u=6 peaks at 9.0, u=12 is about 4.3.
        // Past that it drops 1.5 per block: u=13 gives 1.5 and u=14 gives 0.
        double profil = u <= 12 ? 3.0 + 6.0 * Math.sin(Math.PI * (u + 1) / 14.0)
                : Math.max(0.0, 3.0 - (u - 12) * 1.5);
        // Adds up to about ±2.7 of ripple, keyed by dx and depth.
        double relief = 1.6 * Math.sin(dx * 0.31 + u * 0.4) + 1.1 * Math.cos(dx * 0.83 - u * 0.7);
        if (u <= 3) {
            profil = Math.min(profil, 2.0 + u);
        }
        int h = (int) Math.round(profil + relief);
        // le front reste une paroi reguliere
        if (u < 3 && hors <= 0) {
            h = Math.max(2 + u, Math.min(h, 3 + u));
        }
        // au-dela du domaine, la montagne s'affaisse
        if (hors > 0) {
            // Linear fade across the foot: hors=1 keeps 80%, and an h of 10 at hors=3 becomes
            // round(4.0) = 4.
            h = (int) Math.round(h * (1.0 - hors / 5.0));
        }
        return Math.max(0, Math.min(12, h));
    }

    public static void cloture(class_3218 w, class_2338 o, int demi) {
        // Skips |dx| <= 3, leaving a 7-block gap for the gate.
        for (int dx = -demi; dx <= demi; dx++) {
            if (Math.abs(dx) > 3) {
                haie(w, o.method_10069(dx, 0, demi));
            }
        }
        // The side hedges stop at MUR_Z+1 and never run into the mountain row.
        for (int dz = demi - 1; dz >= MUR_Z + 1; dz--) {
            haie(w, o.method_10069(demi, 0, dz));
            haie(w, o.method_10069(-demi, 0, dz));
        }
        PeonPersonnages.pose(w, o.method_10069(0, 0, demi), "portail", 0, false);
        class_2338 arche = o.method_10069(-4, 0, demi - 1);
        // The arch is placed only when no anchor already stands there, so a rebuild adds no second
        // one.
        if (!(w.method_8321(arche) instanceof PeonGeants.AncreEntity)) {
            PeonGeants.pose(w, arche, "domaine_portail", 0);
        }
        // Runs after the hedges and trees are in place, so the free-cell and tree checks in abords
        // and mobilier see them.
        abords(w, o);
        mobilier(w, o);
    }

    /** Lanternes le long de l'allee et fleurs autour de la maison. */
    static void abords(class_3218 w, class_2338 o) {
        // Lanterns at dz 8, 14, 20 and 26 on both sides of the path, x = ±4.
        for (int dz = 8; dz <= 29; dz += 6) {
            libre(w, o.method_10069(-4, 0, dz), PeonDecors.DECO_LANTERNE_SENTIER);
            libre(w, o.method_10069(4, 0, dz), PeonDecors.DECO_LANTERNE_SENTIER);
        }
        class_2248[] fleurs = { PeonDecors.DECO_MARGUERITES, PeonDecors.DECO_FLEURS_MAUVES, PeonDecors.DECO_FLEURS_BLEUES };
        class_2338 m = PeonSurface.MAISON_DOMAINE;
        for (int x = m.method_10263() + 1; x <= m.method_10263() + 10; x += 2) {
            // floorMod keeps the index in 0..2 for negative coordinates as well.
            libre(w, o.method_10069(x, 0, m.method_10260() + 16), fleurs[Math.floorMod(x, 3)]);
        }
        for (int z = m.method_10260() + 2; z <= m.method_10260() + 5; z++) {
            libre(w, o.method_10069(m.method_10263() + 12, 0, z), fleurs[Math.floorMod(z, 3)]);
        }
        for (int z = m.method_10260() + 10; z <= m.method_10260() + 13; z++) {
            libre(w, o.method_10069(m.method_10263() + 12, 0, z), fleurs[Math.floorMod(z + 1, 3)]);
        }
    }

    /** Pose le bloc si la place est vide, hors d'un arbre, et sur un sol qui n'est ni l'air ni le chemin. */
    private static void libre(class_3218 w, class_2338 p, class_2248 b) {
        if (w.method_8320(p).method_27852(b)) return;
        // The cell's shape must be empty, which lets plants and air be overwritten but not solid
        // blocks.
        if (!w.method_8320(p).method_26220(w, p).method_1110()) return;
        // Radius 0 checks only this column, giving up if a tree block sits just above, at, or
        // below the cell.
        if (arbreProche(w, p, 0)) return;
        class_2680 sol = w.method_8320(p.method_10074());
        if (!sol.method_26215() && !sol.method_27852(PeonSols.CHEMIN)) {
            w.method_8501(p, b.method_9564());
        }
    }

    /** La haie, fleurie une fois sur six. */
    static class_2248 haieBloc(class_2338 p) {
        // Keyed on the position's hash, so the same cells flower on every rebuild.
        return bruitSol(p.method_10263(), p.method_10260()) % 6 == 0 ? PeonDomaineBlocs.HAIE_FLEURIE : PeonDomaineBlocs.HAIE;
    }

    /** Pose la haie sur une place libre, ou a la place d'une ancienne barriere. */
    private static void haie(class_3218 w, class_2338 p) {
        class_2680 s = w.method_8320(p);
        boolean vieilleLisse = false;
        for (class_2248 b : BARRIERES) {
            vieilleLisse |= s.method_27852(b);
        }
        // Replaces air, any of the four old barrier blocks, one further listed block, or anything
        // with an empty shape.
        if (s.method_26215() || vieilleLisse || s.method_27852(class_2246.field_10020)
                || s.method_26220(w, p).method_1110()) {
            if (arbreProche(w, p, 0)) {
                return;
            }
            w.method_8501(p, haieBloc(p).method_9564());
        }
    }

    private static final class_2248[] BARRIERES = { PeonDecors.DECO_BARRIERE_DROITE_0, PeonDecors.DECO_BARRIERE_DROITE_1, PeonDecors.DECO_BARRIERE_DROITE_2, PeonDecors.DECO_BARRIERE_DROITE_3, };

    /**
     * modele, quarter turn and hull flag go straight to PeonPersonnages.pose, with offsets
     * relative to the origin.
     */
    private record Meuble(String modele, int dx, int dz, int quart, boolean coque) {}

    /**
     * The two entries at dz 35 lie beyond the domain edge at 32.
     */
    private static final Meuble[] MOBILIER = {
        new Meuble("dc_panneau", -4, 35, 2, false),
        new Meuble("dc_boite", 4, 35, 2, true),
        new Meuble("dc_banc", 10, 12, 1, true),
        new Meuble("dc_abreuvoir", 21, 12, 0, true),
        new Meuble("dc_jardiniere", -9, 9, 0, true),
        new Meuble("dc_arrosoir", -5, 9, 3, false),
        new Meuble("dc_brouette", 13, -11, 0, false),
        new Meuble("dc_poubelle", 25, 0, 0, false),
    };

    /** Les positions des meubles poses a l'interieur du domaine. */
    static final int[][] MEUBLES_DEDANS = Arrays.stream(MOBILIER).filter(m -> Math.abs(m.dz()) < 32)
            .map(m -> new int[] { m.dx(), m.dz() }).toArray(int[][]::new);

    static void mobilier(class_3218 w, class_2338 o) {
        for (Meuble m : MOBILIER) {
            class_2338 p = o.method_10069(m.dx(), 0, m.dz());
            // deja en place
            if (w.method_8321(p) instanceof PeonPersonnages.PersonnageEntity e && m.modele().equals(e.modele())) continue;
            // Radius 1 checks a 3 x 3 x 3 box, so furniture keeps one block clear of trees.
            if (arbreProche(w, p, 1)) continue;
            if (!w.method_8320(p).method_26220(w, p).method_1110()) continue;
            if (w.method_8320(p.method_10074()).method_26215()) continue;
            PeonPersonnages.pose(w, p, m.modele(), m.quart(), m.coque());
        }
    }

    /** Monte la montagne colonne par colonne : herbe ou mousse au sommet, terre dessous, roche au coeur. */
    public static void montagne(class_3218 w, class_2338 o, int demi) {
        // Covers dx -37..37 and depths MUR_Z down to -demi, matching the range where montagneH can
        // be non-zero.
        for (int dx = -demi - PIED; dx <= demi + PIED; dx++) for (int dz = MUR_Z; dz >= -demi; dz--) {
            int h = montagneH(dx, dz);
            int voisin = Math.min(Math.min(montagneH(dx - 1, dz), montagneH(dx + 1, dz)),
                    Math.min(montagneH(dx, dz - 1), montagneH(dx, dz + 1)));
            // A column counts as steep when it stands at least 3 above its lowest neighbour.
            boolean raide = h - voisin >= 3;
            for (int y = 0; y < h; y++) {
                int b = bruitSol(dx * 3 + y, dz);
                class_2248 bloc;
                if (y == h - 1) {
                    // Gentle columns under 10 tall are mostly slope grass with moss one time in
                    // five. Steep or tall ones are moss two times in three.
                    bloc = !raide && h < 10 ? (b % 5 == 0 ? PeonSols.MOUSSE : PeonSols.HERBE_PENTE)
                            : (b % 3 == 0 ? PeonSols.HERBE_PENTE : PeonSols.MOUSSE);
                } else if (h - y <= 3) {
                    bloc = b % 11 == 0 ? PeonSols.TERRE_RACINES : PeonSols.TERRE;
                } else {
                    bloc = PeonRoches.roche(0);
                }
                w.method_8501(o.method_10069(dx, y, dz), bloc.method_9564());
            }
        }
    }

    /** L'allee centrale ondulee, et ses deux embranchements. */
    private static boolean chemin(int dx, int dz) {
        // The path exists only for dz 3..32, between the house front and the gate.
        if (dz > 2 && dz <= 32) {
            // 1.5·|sin| truncates to 0 or 1, so the half-width wobbles between 2 and 3.
            int largeur = 2 + (int) (1.5 * Math.abs(Math.sin(dz * 0.7)));
            if (Math.abs(dx) <= largeur) return true;
            int ondule = (int) Math.round(Math.sin(dx * 0.45));
            // Two branches: west for dx -16..-1 around dz 15, east for dx 1..11 around dz 16. Each
            // is three rows wide and shifted by a ±1 wave.
            if (dx >= -16 && dx < 0 && Math.abs(dz - 15 - ondule) <= 1) return true;
            if (dx > 0 && dx <= 11 && Math.abs(dz - 16 + ondule) <= 1) return true;
            return false;
        }
        return false;
    }

    private static class_2248 surface(int dx, int dz) {
        // Precedence: path, then smooth flowering patches, then moss only in the damp north strip
        // dz < -8, then scattered single flowered cells one in 97.
        if (chemin(dx, dz)) return PeonSols.CHEMIN;
        double fleurs = lisse(dx * 0.16, dz * 0.16, 11);
        double humide = lisse(dx * 0.11 + 40.0, dz * 0.11 - 17.0, 23);
        if (fleurs > 0.72) return PeonSols.HERBE_FLEURIE;
        if (dz < -8 && humide > 0.55) return PeonSols.MOUSSE;
        int b = bruitSol(dx, dz);
        if (b % 97 == 0) return PeonSols.HERBE_FLEURIE;
        return PeonSols.HERBE;
    }

    /** Bruit de valeur interpole (lissage en S) entre les noeuds de la grille entiere. */
    static double lisse(double x, double z, int graine) {
        int x0 = (int) Math.floor(x);
        int z0 = (int) Math.floor(z);
        double fx = x - x0;
        double fz = z - z0;
        // Smoothstep weighting: fx = 0.5 stays 0.5 and fx = 0.25 becomes 0.15625, so the slope is
        // zero at each grid node.
        fx = fx * fx * (3.0 - 2.0 * fx);
        fz = fz * fz * (3.0 - 2.0 * fz);
        double a = noeud(x0, z0, graine);
        double b = noeud(x0 + 1, z0, graine);
        double c = noeud(x0, z0 + 1, graine);
        double d = noeud(x0 + 1, z0 + 1, graine);
        return (a + (b - a) * fx) * (1.0 - fz) + (c + (d - c) * fx) * fz;
    }

    private static double noeud(int x, int z, int graine) {
        // Node values fall in 0.0..0.9999, so the interpolated noise stays below 1.
        return bruitSol(x * 31 + graine, z * 17 - graine) % 10000 / 10000.0;
    }

    /** Hachage entier deterministe d'une position, toujours positif. */
    private static int bruitSol(int a, int b) {
        // Relies on 32-bit wraparound for mixing. The final mask clears the sign bit, so callers'
        // % results are never negative.
        int h = a * 374761393 + b * 668265263;
        h = (h ^ (h >> 13)) * 1274126177;
        return (h ^ (h >> 16)) & 0x7fffffff;
    }

    static void plante(class_3218 w, class_2338 o, int demi) {
        var arbres = new String[] { "sapin_traversier", "sapin_traversier", "sapin_traversier", "chene_forestier", "chene_forestier", "bouleau_clair", "bouleau_clair", "chene_automne",
                "saule_pleureur", };
        var buissons = new class_2248[] {
                PeonDecors.DECO_PETITS_CHAMPIGNONS, PeonDecors.DECO_GALETS_MOUSSUS, PeonDecors.DECO_PETITE_SOUCHE,
                PeonDecors.DECO_BRANCHE_TOMBEE, PeonDecors.DECO_RACINES_AFFLEURANTES, PeonDecors.DECO_BUCHES_RANGEES, PeonDecors.DECO_TONNEAU_CERCLES,
                PeonDecors.DECO_BANC_FORESTIER, };
        var plantes = new class_2248[] {
                PeonDecors.DECO_HERBES_FINES, PeonDecors.DECO_HERBES_FINES, PeonDecors.DECO_HERBES_FINES, PeonDecors.DECO_HERBES_FINES, PeonDecors.DECO_MARGUERITES,
                PeonDecors.DECO_FLEURS_BLEUES, PeonDecors.DECO_FLEURS_MAUVES, PeonDecors.DECO_FOUGERE_BASSE, PeonDecors.DECO_POUSSES_BUISSON, };
        // Seeded from the origin's X and Z, so plots at different places get different layouts,
        // while a rebuild at the same place repeats its own.
        long graine = o.method_10263() * 341873128712L + o.method_10260() * 132897987541L;
        for (int dx = -demi + 2; dx <= demi - 2; dx++) for (int dz = -demi + 2; dz <= demi - 2; dz++) {
            if (cour(dx, dz)) continue;
            if (PeonSurface.reserve(dx, dz)) continue;
            // Also skips a band two blocks wider than the yard (dx >= -10, dz <= 12).
            if (dx >= -10 && dz <= 12) continue;
            long h = graine + dx * 7919L + dz * 104729L; h = (h ^ (h >>> 13)) * 1274126177L;
            int v = (int)((h ^ (h >>> 16)) & 0x7fffffffL);
            // Roughly one cell in three gets past this test.
            if (v % 3 != 0) continue; // une case sur trois
            if (montagneH(dx, dz) > 0) continue;
            var q = o.method_10069(dx, 0, dz);
            if (w.method_8320(q.method_10074()).method_27852(PeonSols.CHEMIN)) { // pas japonais sur le chemin
                // A quarter of the path cells that pass get stepping stones; the rest stay bare.
                if ((v / 3) % 4 == 0) w.method_8501(q, PeonDecors.DECO_PAS_JAPONAIS.method_9564());
                continue;
            }
            if (!PeonSols.estHerbe(w.method_8320(q.method_10074()))) continue;
            // Three in four grass cells get a plant, weighted toward fine grass (4 of 9 entries).
            if ((v / 3) % 4 != 0) w.method_8501(q, plantes[(v / 7) % plantes.length].method_9564());
            // L'arbre reste rare, et jamais trop pres d'un autre.
            if (v % 47 == 0) {
                // Weights: fir 3/9, oak 2/9, birch 2/9, autumn oak and willow 1/9 each.
                var essence = arbres[(v / 131) % arbres.length];
                if (!arbreProche(w, q, 5)) arbre(w, q, essence, (v / 17) % 4);
            } else if (v % 53 == 0) w.method_8501(q, buissons[(v / 137) % buissons.length].method_9564());
        }
    }

    /** Dessine une section par puits ouvert, et au moins la premiere. */
    public static void mur(class_3218 w, class_2338 o, PeonState.Mine m) {
        int ouverts = 0;
        while (ouverts < m.shafts.length && m.shafts[ouverts] > 0) ouverts++;
        // Draws at least section 0 even when no shaft is open.
        for (int i = 0; i < Math.max(1, ouverts); i++) section(w, o, i);
    }

    /** Dessine une section. Les veines melangent le minerai de son rang avec ceux des rangs voisins. */
    public static void section(class_3218 w, class_2338 o, int i) {
        var r = w.method_8409();
        var c = centreSection(i);
        // Ranks past 7 reuse rank 7's rock and ores.
        int p = Math.min(i, VEINES.length - 1);
        // The current rank is listed twice, so it is picked half the time. For i=0 the entries are
        // ranks 0, 0, 0, 1 after clamping.
        var veine = new class_2248[] {
            PeonRoches.minerai(Math.max(0, p - 1)), PeonRoches.minerai(p), PeonRoches.minerai(p), PeonRoches.minerai(Math.min(VEINES.length - 1, p + 1)),
        };
        final class_2248 roche = PeonRoches.roche(p);
        final int demi = SECTION / 2;

        for (int dx = -demi; dx <= demi; dx++) for (int dz = 0; dz < 3; dz++) {
            int x = c.method_10263() + dx;
            int h = montagneH(x, MUR_Z - dz);
            // Height of the column one row nearer the wall; the front row has nothing in front of
            // it.
            int devant = dz == 0 ? 0 : montagneH(x, MUR_Z - dz + 1);
            for (int y = 0; y < h; y++) {
                var q = o.method_10069(x, y, MUR_Z - dz);
                // Seuls les blocs visibles peuvent porter du minerai.
                boolean expose = dz == 0 || y == h - 1 || y >= devant;
                // About 66% of visible blocks become ore, drawn from the world random source, so
                // ore layout differs between runs.
                class_2248 b = expose && r.method_43048(100) < 66
                        ? veine[r.method_43048(veine.length)] : roche;
                w.method_8501(q, b.method_9564());
            }
        }
    }
}
