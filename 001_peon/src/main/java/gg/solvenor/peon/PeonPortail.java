package gg.solvenor.peon;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2390;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3230;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

import org.joml.Vector3f;

/**
 * L'arche de l'allée et le passage qu'elle ouvre : vers la carrière du clan, ou vers la parcelle
 * du joueur dans le monde partagé.
 */
public final class PeonPortail {

    private PeonPortail() {
    }

    // ----- géométrie -----

    /** Le centre de l'arche de l'allée. */
    public static final class_2338 ALLEE = new class_2338(0, 64, -20);
    private static final double ENCADRE = 2.6;  // rayon du volume de passage

    /** Hauteur du volume de passage, comptée depuis le sol de l'arche. */
    private static final int HAUT = 4;
    private static final long GARDE_MS = 3_000L;

    private static final double PORTEE = 24;
    /** En deçà de cette distance, l'arche se fait entendre du joueur. */
    private static final double SOUFFLE = 6;
    /** Heure du dernier passage de chaque joueur. */
    private static final Map<UUID, Long> DERNIER = new HashMap<>();
    /** Les joueurs partis vers la carrière. */
    private static final Set<UUID> DEDANS = new HashSet<>();
    /** Les joueurs qui ont déjà entendu le souffle de l'arche depuis leur approche. */
    private static final Set<UUID> PRES = new HashSet<>();
    // ----- matière -----
    private static class_2248 montant() {
        return PeonCarriereSols.GRES_TAILLE;
    }

    private static class_2248 linteau() {
        return PeonCarriereSols.GRES;
    }

    private static class_2248 or() {
        return PeonRoches.minerai(5);
    }

    private static class_2248 seuil() {
        return PeonCarriereSols.ROCHE;
    }

    // ----- géométrie : l'arche se dresse dans son axe -----

    /**
     * Repères de l'arche selon son quart de tour : {lx, lz, dx, dz}, où {@code l} court le long du
     * linteau et {@code d} à travers le passage.
     */
    private static final int[][] AXES = {
            {1, 0, 0, 1},
            {0, 1, -1, 0},
            {1, 0, 0, -1},
            {0, 1, 1, 0},
    };
    /** Côtés de sortie : pas en x, pas en z, lacet donné au joueur. */
    private static final int[][] COTES = {{0, 1, 0}, {-1, 0, 90}, {0, -1, 180}, {1, 0, -90}};

    public static boolean batit(class_3218 w) {
        // This only paves the street under the arch footprint and reports whether the whole
        // footprint was awake. It lays no arch stone.
        return retire(w, ALLEE, 0);
    }

    private static boolean rangee = false;
    private static final int MARGE = 8;             // marge en blocs autour du noyau d'un site
    private static final int RAYON_TICKET = 2;
    private static final int PATIENCE = 200;        // ticks au sas avant de partir, chantier prêt ou non

    private static final double ABANDON = 5;

    /** Pave la rue de l'allée, jusqu'à ce que ce soit fait. */
    public static void rangeLArche(MinecraftServer server) {
        // Once paving has succeeded it is never redone. Until then every call retries, because
        // retire returns false while any corner of the footprint is not awake.
        if (rangee) return;
        class_3218 w = PeonWorlds.shared(server);
        if (w == null) return;
        rangee = retire(w, ALLEE, 0);
    }

    /** Pave la rue sous l'emprise de l'arche, pourvu que toute l'emprise soit éveillée. */
    private static boolean retire(class_3218 w, class_2338 centre, int quart) {
        if (centre == null) return true;
        // floorMod keeps negative quarts in range, so -1 selects the same row as 3.
        int[] axe = AXES[Math.floorMod(quart, 4)];
        // Only the four corners (l = ±5, d = ±2) are tested, and every block touched below lies
        // inside that rectangle.
        if (!eveillee(w, centre, axe, -5, 2)
                || !eveillee(w, centre, axe, 5, 2)
                || !eveillee(w, centre, axe, -5, -2)
                || !eveillee(w, centre, axe, 5, -2)) {
            return false;
        }
        // Paving takes only x and z, so the strip is 11 columns along the lintel by 5 through the
        // passage.
        for (int d = -2; d <= 2; d++) {
            for (int l = -5; l <= 5; l++) {
                // The point (l, d) maps to world x = lx*l + dx*d and z = lz*l + dz*d. With quart 1
                // ({0, 1, -1, 0}), l = 5 and d = 2 give an offset of -2 in x and 5 in z.
                class_2338 p = centre.method_10069(axe[0] * l + axe[2] * d, 0, axe[1] * l + axe[3] * d);
                PeonWorlds.paveRue(w, p.method_10263(), p.method_10260());
            }
        }
        return true;
    }

    public static boolean batitJumeau(class_3218 w, int site) {
        return batitJumeau(w, site, 2);
    }

    /**
     * L'arche jumelle, à l'entrée du site dans la carrière : dressée si elle ne se tient pas déjà ;
     * {@code false} tant que son emprise n'est pas éveillée.
     */
    public static boolean batitJumeau(class_3218 w, int site, int quart) {
        class_2338 c = PeonCarrieres.entree(site);
        if (w == null || c == null) return false;
        if (PeonGeants.zoneEveillee(w, c.method_10263(), c.method_10260()) && debout(w, c)) return true;
        return arche(w, c, quart);
    }

    /**
     * L'arche : deux montants, un linteau à clef d'or, un trou à traverser. Le {@code quart} tourne
     * la géométrie dans son axe. Rien n'est posé tant que toute l'emprise n'est pas éveillée.
     */
    public static boolean arche(class_3218 w, class_2338 centre, int quart) {
        if (centre == null) return false;
        int[] axe = AXES[Math.floorMod(quart, 4)];
        if (!eveillee(w, centre, axe, -5, 2)
                || !eveillee(w, centre, axe, 5, 2)
                || !eveillee(w, centre, axe, -5, -2)
                || !eveillee(w, centre, axe, 5, -2)) {
            return false;
        }
        class_2248 montant = montant(), linteau = linteau(), or = or(), seuil = seuil();
        // Le socle de roche, en losange sous l'arche.
        for (int d = 2; d >= -2; d--) {
            // The base narrows by one block per step away from the axis: 11 blocks wide at d = 0,
            // 9 at d = ±1 and 7 at d = ±2.
            int demi = 5 - Math.abs(d);
            for (int l = -demi; l <= demi; l++) {
                pose(w, centre, axe, l, -1, d, seuil);
            }
        }
        // Les montants, de part et d'autre de l'axe, avec une pierre d'or à hauteur de torche.
        for (int cote = -1; cote <= 1; cote += 2) {
            for (int e = 3; e <= 4; e++) {
                for (int d = -1; d <= 1; d++) {
                    for (int y = 0; y <= 5; y++) {
                        // Each pillar is two blocks thick (|l| 3 and 4) and three deep. The gold
                        // stone sits only on the inner face, two above the floor, and the top row
                        // y = 5 is lintel stone.
                        boolean torche = e == 3 && d == 0 && y == 2;
                        pose(w, centre, axe, cote * e, y, d, torche ? or : y >= 5 ? linteau : montant);
                    }
                }
            }
        }
        // Le linteau, la clef d'or au centre.
        for (int l = -2; l <= 2; l++) {
            // The keystone column is gold at both y = 5 and y = 6.
            for (int y = 5; y <= 6; y++) pose(w, centre, axe, l, y, 0, l == 0 ? or : linteau);
        }
        for (int cote = -1; cote <= 1; cote += 2) {
            for (int e = 3; e <= 5; e++) {
                for (int d = -2; d <= 2; d++) {
                    // Above the pillars the roof slab widens to |l| = 5 and to the full depth d =
                    // -2..2.
                    pose(w, centre, axe, cote * e, 6, d, linteau);
                }
            }
        }
        // Le trou qu'on traverse : de l'air partout, sauf le linteau au-dessus du passage.
        for (int l = -2; l <= 2; l++) {
            for (int d = -2; d <= 2; d++) {
                for (int y = 0; y <= 6; y++) {
                    // The carved hole is 5 by 5 and seven high, and any terrain standing there
                    // becomes air. The d = 0 row at y 5 and 6 is skipped, so the lintel just laid
                    // survives.
                    if (y < 5 || d != 0) {
                        pose(w, centre, axe, l, y, d, class_2246.field_10124);
                    }
                }
            }
        }

        return true;

    }

    private static void pose(class_3218 w, class_2338 c, int[] axe, int l, int y, int d, class_2248 b) {
        w.method_8501(c.method_10069(axe[0] * l + axe[2] * d, y, axe[1] * l + axe[3] * d), b.method_9564());
    }

    /** Le point ({@code l}, {@code d}) de l'arche est-il dans une zone éveillée ? */
    private static boolean eveillee(class_3218 w, class_2338 c, int[] axe, int l, int d) {
        class_2338 p = c.method_10069(axe[0] * l + axe[2] * d, 0, axe[1] * l + axe[3] * d);
        return PeonGeants.zoneEveillee(w, p.method_10263(), p.method_10260());
    }

    /**
     * L'arche se tient-elle encore : clef d'or en place et seuil sous le passage. Hors zone éveillée,
     * ou quand le quart ne se reconnaît pas, on la tient pour debout.
     */
    private static boolean debout(class_3218 w, class_2338 centre) {
        // A centre outside an awake zone cannot be read, so the arch counts as standing.
        if (!PeonGeants.zoneEveillee(w, centre.method_10263(), centre.method_10260())) return true;
        if (!w.method_8320(centre.method_10086(5)).method_27852(or())) return false;
        int q = quart(w, centre);
        if (q < 0) return true;
        int[] axe = AXES[q];
        // Two steps across the passage and one block down lies the edge of the base (d = ±2, l =
        // 0), which holds seuil stone.
        class_2338 pv = centre.method_10069(axe[2] * 2, -1, axe[3] * 2);
        if (!PeonGeants.zoneEveillee(w, pv.method_10263(), pv.method_10260())) return true;
        return w.method_8320(pv).method_27852(seuil());
    }

    /**
     * Dans quel quart l'arche a-t-elle été dressée ? Le premier dont la case à trois pas du centre,
     * à travers le passage, est éveillée et n'est pas de la pierre d'arche ; -1 sinon.
     */
    private static int quart(class_3218 w, class_2338 centre) {
        class_2248 montant = montant(), linteau = linteau(), or = or();
        for (int q = 0; q < 4; q++) {
            int[] axe = AXES[q];
            // Three steps along the true passage axis falls just outside the arch, whose depth
            // ends at d = ±2. The same distance along the lintel axis hits a pillar at |l| = 3.
            // Quarts 0 and 2 share an axis, as do 1 and 3, so the lower of each pair is returned.
            // The checks that use it read the same on either side.
            class_2338 o = centre.method_10069(axe[2] * 3, 0, axe[3] * 3);
            if (!PeonGeants.zoneEveillee(w, o.method_10263(), o.method_10260())) continue;
            class_2680 s = w.method_8320(o);
            if (!s.method_27852(montant) && !s.method_27852(linteau) && !s.method_27852(or)) return q;
        }
        return -1;
    }

    // ----- bâti -----

    /**
     * Chaque tick : les départs du sas, puis dans la carrière l'arche jumelle du site de chaque joueur
     * qui l'approche (voile, souffle) et qui la reprend pour rentrer à sa parcelle.
     */
    public static void tick(MinecraftServer server) {
        int t = server.method_3780();
        sas(server, t);
        class_3218 w = PeonCarrieres.ouvert();
        if (w == null) return;
        PeonState etat = PeonState.get(server);
        long maintenant = System.currentTimeMillis();
        Set<Integer> animes = new HashSet<>();
        for (class_3222 p : List.copyOf(server.method_3760().method_14571())) {
            if (p.method_51469() != w || PeonNpcs.isNpc(p.method_5667())) continue;
            UUID id = p.method_5667();
            PeonState.Clan k = etat.clanDe(id);
            class_2338 c = k == null ? null : PeonCarrieres.entree(k.site);
            if (c == null) continue;
            double d2 = p.method_5649(c.method_10263() + 0.5, c.method_10264(), c.method_10260() + 0.5);
            // Walking ABANDON blocks away from the arch after arriving arms it for the way back.
            if (d2 > ABANDON * ABANDON) DEDANS.remove(id);
            if (d2 > PORTEE * PORTEE) {
                PRES.remove(id);
                continue;
            }
            if (animes.add(k.site)) anime(w, c, t);
            souffle(p, id, d2);
            Long dernier = DERNIER.get(id);
            if (dansLeVolume(p, c) && !DEDANS.contains(id) && (dernier == null || maintenant - dernier >= GARDE_MS))
                versParcelle(p, etat, "peon.portail.sortie");
        }
    }

    /** Le joueur est-il dans le volume de passage de l'arche ? */
    private static boolean dansLeVolume(class_3222 p, class_2338 centre) {
        double dx = p.method_23317() - (centre.method_10263() + 0.5);
        double dz = p.method_23321() - (centre.method_10260() + 0.5);
        double dy = p.method_23318() - centre.method_10264();
        // The disc is measured from the block centre. 2.6 squared is 6.76, so a player 2 blocks
        // off in x and 1.5 in z (4 + 2.25 = 6.25) is still inside. Vertically the volume runs from
        // 0.6 below the floor to just under 4 above it.
        return dx * dx + dz * dz <= ENCADRE * ENCADRE && dy >= -0.6 && dy < HAUT;
    }

    /**
     * L'arche au tick {@code t} : le voile un tick sur deux, quelques pièces au sol, et un son
     * toutes les trois secondes.
     */
    private static void anime(class_3218 w, class_2338 c, int t) {
        // The veil comes every 2 ticks, coins every 30 and the sound every 60, which at 20 ticks
        // per second is every 3 seconds.
        if (t % 2 == 0) {
            voile(w, c, t);
        }
        double x = c.method_10263() + 0.5, y = c.method_10264(), z = c.method_10260() + 0.5;
        if (t % 30 == 0) {
            w.method_14199(PeonParticules.PIECE, x, y + 0.15, z, 2, 0.5, 0.08, 0.35, 0.03);
        }
        if (t % 60 == 0) {
            w.method_43128(null, x, y + 2.5, z, class_3417.field_15045, class_3419.field_15256, 0.26f, 0.48f);
            w.method_43128(null, x, y + 2.5, z, class_3417.field_18310.comp_349(), class_3419.field_15256,
                    0.14f, 0.45f);
        }
    }

    private static final int TEINTE = 0xFFD060;        // teinte du flash au passage
    private static final class_2390 POUSSIERE =
            new class_2390(new Vector3f(0.98f, 0.79f, 0.34f), 1.2f);
    private static final int COLONNES = 3;             // colonnes du voile de chaque côté de l'axe
    private static final double ECART = 0.72;          // écart entre deux colonnes, sur l'axe de l'arche
    private static final int RANGS = 6;                // rangs du voile en hauteur

    /** Le voile de poussière dans l'ouverture de l'arche ; rien si son quart ne se reconnaît pas. */
    private static void voile(class_3218 w, class_2338 c, int t) {
        int q = quart(w, c);
        if (q < 0) return;
        int[] axe = AXES[q];
        int n = t / 2; // le voile avance d'un cran tous les deux ticks
        // Plus on s'écarte de l'axe, plus les grains se font rares.
        for (int col = -COLONNES; col <= COLONNES; col++) {
            // The centre column shows on one step in 2 and the outermost (col = ±3) on one in 5.
            // The r*5 and col*11 offsets stagger rows and columns so they do not fire together.
            // floorMod keeps the test valid for negative columns.
            int rarete = 2 + Math.abs(col);
            for (int r = 0; r < RANGS; r++) {
                if (Math.floorMod(n + r * 5 + col * 11, rarete) != 0) continue;
                // Rows rise from 0.35 to 4.45 blocks. Sideways, grains stay within col*0.72 ±
                // 0.26, at most 2.42 from the axis, which is inside the 5-block opening.
                double v = 0.35 + r * 0.82;
                double ph = t * 0.1 + v * 1.1;
                double l = col * ECART + Math.sin(ph) * 0.26;
                double d = Math.sin(ph + 1.2) * 0.17;
                grain(w, c, axe, l, v, d, POUSSIERE, 1);
            }
        }
        // One larger particle comes every 8 steps of the veil, that is every 16 ticks.
        if (Math.floorMod(n, 8) == 0) {
            double ph = t * 0.1;
            grain(w, c, axe, Math.sin(ph * 0.7) * 0.45, 1.6 + Math.sin(ph) * 0.9, 0,
                    class_2398.field_11207, 1);
        }
    }

    /**
     * Un grain sur l'axe de l'arche : {@code l} glisse de montant à montant, {@code d} de face à face,
     * {@code y} hisse au-dessus du sol.
     */
    private static void grain(class_3218 w, class_2338 c, int[] axe, double l, double y, double d,
                              class_2394 e, int n) {
        w.method_14199(e,
                c.method_10263() + 0.5 + axe[0] * l + axe[2] * d, c.method_10264() + y,
                c.method_10260() + 0.5 + axe[1] * l + axe[3] * d,
                n, 0.02, 0.02, 0.02, 0.0);
    }

    /**
     * Le souffle de l'arche, une fois par approche : joué quand le joueur entre dans le rayon
     * {@link #SOUFFLE}, oublié quand il en ressort.
     */
    private static void souffle(class_3222 p, UUID id, double d2) {
        // d2 is a squared distance, compared with 6 squared.
        if (d2 > SOUFFLE * SOUFFLE) {
            PRES.remove(id);
            return;
        }
        // add fails when the player is already marked near. The sound therefore plays once per
        // entry into the radius, and again only after the player has left it.
        if (!PRES.add(id)) return;
        p.method_17356(class_3417.field_15045, class_3419.field_15256, 0.55f, 0.4f);
        p.method_17356(class_3417.field_18310.comp_349(), class_3419.field_15256, 0.35f, 0.38f);
    }

    // ----- le pas -----

    private static void coup(class_3218 w, double x, double y, double z) {
        w.method_43128(null, x, y, z, class_3417.field_14703, class_3419.field_15248, 0.6f, 1.45f);
        w.method_43128(null, x, y, z, class_3417.field_14833, class_3419.field_15248, 0.28f, 0.5f);
    }

    private static void bouffee(class_3218 w, double x, double y, double z) {
        w.method_14199(POUSSIERE, x, y + 1.1, z, 36, 0.55, 0.85, 0.55, 0.0);
        w.method_14199(class_2398.field_46763, x, y + 0.15, z, 12, 0.5, 0.05, 0.5, 0.04);
        w.method_14199(PeonParticules.PIECE, x, y + 1.2, z, 10, 0.35, 0.5, 0.35, 0.12);
        w.method_14199(PeonParticules.HALO, x, y + 0.9, z, 1, 0, 0, 0, 0);
    }

    /**
     * Le passage : coup et bouffée au départ, flash chez le joueur, le saut, puis coup et bouffée
     * à l'arrivée.
     */
    private static void passage(class_3222 p, Runnable sauter) {
        // The departure world is held before the jump. The player's world is read again
        // afterwards, so the arrival effects play where they land.
        class_3218 avant = p.method_51469();
        coup(avant, p.method_23317(), p.method_23318(), p.method_23321());
        bouffee(avant, p.method_23317(), p.method_23318(), p.method_23321());
        PeonNet.envoie(p, new PeonNet.Flash(TEINTE));
        PeonSons.teleport(avant, p, sauter);
        class_3218 apres = p.method_51469();
        coup(apres, p.method_23317(), p.method_23318(), p.method_23321());
        bouffee(apres, p.method_23317(), p.method_23318(), p.method_23321());
    }

    /**
     * Le passage demandé (op 32) : vers la carrière du clan, aussitôt ou après l'attente au sas. Faux
     * si rien n'est parti ni mis en attente, ou si le dernier passage date de moins de {@code GARDE_MS}.
     */
    public static boolean franchit(class_3222 p) {
        Long avant = DERNIER.get(p.method_5667());
        if (avant != null && System.currentTimeMillis() - avant < GARDE_MS) return false;
        versCarriere(p, PeonClans.clanDe(p));
        return !java.util.Objects.equals(avant, DERNIER.get(p.method_5667()));
    }

    private static boolean refuse(class_3222 p, String cle) {
        PeonSons.refus(p);
        Peon.avis(p, 3, cle, "", cle + "_sous", "");
        return false;
    }

    // ----- portes -----

    /** Un départ en attente au sas : le site visé, le tick d'échéance et la position de départ. */
    private record Depart(int site, int echeance, double x, double y, double z) {
    }

    private static final Map<UUID, Depart> SAS = new HashMap<>();

    /**
     * Vers la carrière du clan : on part aussitôt si le chantier du site est prêt, sinon le joueur
     * attend au sas.
     */
    private static void versCarriere(class_3222 p, PeonState.Clan k) {
        if (k == null) {
            refuse(p, "peon.portail.sans_clan");
            return;
        }
        if (k.site < 0) {
            refuse(p, "peon.portail.sans_site");
            return;
        }
        MinecraftServer server = p.method_5682();
        class_3218 dest = server == null ? null : PeonCarrieres.monde(server);
        if (dest == null || PeonCarrieres.entree(k.site) == null) {
            refuse(p, "peon.portail.sans_site");
            return;
        }
        // Déjà au sas : rien de plus à faire.
        if (SAS.containsKey(p.method_5667())) return;
        // Tickets are taken first so the site's chunks start loading even when the build cannot
        // begin yet.
        reserve(dest, k.site);
        if (chantier(dest, k.site)) {
            saute(p, dest, k);
            return;
        }
        // The deadline is in server ticks: 200 after now, about 10 seconds at 20 ticks per second.
        SAS.put(p.method_5667(), new Depart(k.site, server.method_3780() + PATIENCE,
                p.method_23317(), p.method_23318(), p.method_23321()));
        Peon.avis(p, 0,
                "peon.portail.prepare", k.nom, "peon.portail.prepare_sous", "");
        DEDANS.add(p.method_5667());
        DERNIER.put(p.method_5667(), System.currentTimeMillis());
    }

    /**
     * Les départs en attente : on oublie ceux qui se sont déconnectés, ont changé de monde, se sont
     * éloignés ou n'ont plus de clan ; les autres partent dès que le chantier est prêt, ou à l'échéance.
     */
    private static void sas(MinecraftServer server, int t) {
        if (SAS.isEmpty()) return;
        class_3218 dest = PeonCarrieres.ouvert();
        // This iterates over a copy because entries are removed inside the loop. Removing from the
        // live key set while iterating it would throw ConcurrentModificationException.
        for (UUID id : List.copyOf(SAS.keySet())) {
            Depart depart = SAS.get(id);
            class_3222 p = server.method_3760().method_14602(id);
            if (p == null) {
                SAS.remove(id);
                continue;
            }
            if (!PeonWorlds.isCarriere(p.method_51469())) {
                SAS.remove(id);
                continue;
            }
            // A waiting player is dropped only when both outside the arch volume and beyond the
            // 25.0 threshold from the spot where they started waiting.
            if (!dansLeVolume(p, ALLEE) && p.method_5649(depart.x(), depart.y(), depart.z()) > 25.0) {
                SAS.remove(id);
                continue;
            }
            PeonState.Clan k = PeonClans.clanDe(p);
            if (k == null) {
                SAS.remove(id);
                refuse(p, "peon.portail.sans_clan");
                continue;
            }
            if (k.site != depart.site() || dest == null) {
                SAS.remove(id);
                refuse(p, "peon.portail.sans_site");
                continue;
            }
            boolean pret = chantier(dest, depart.site());
            // Comparing the difference, rather than t against echeance, stays right if the tick
            // counter wraps past Integer.MAX_VALUE. Once the deadline passes, the player leaves
            // whether or not the site was built.
            if (!pret && t - depart.echeance() < 0) continue; // on attend encore
            SAS.remove(id);
            saute(p, dest, k);
        }
    }

    /**
     * Les chunks {x0, z0, x1, z1} qui couvrent l'entrée et la trémie d'un site, marge comprise ;
     * {@code null} si le site n'a pas l'une ou l'autre.
     */
    private static int[] noyau(int site) {
        class_2338 e = PeonCarrieres.entree(site), tr = PeonCarrieres.tremie(site);
        if (e == null || tr == null) return null;
        // The margin is in blocks and the result is in chunks. With entree x 100, tremie x 130 and
        // MARGE 8, x runs from 92 to 138, which is chunks 5 to 8. The arithmetic shift floors
        // negatives, so x = -5 gives chunk -1.
        int x0 = Math.min(e.method_10263(), tr.method_10263()) - MARGE;
        int x1 = Math.max(e.method_10263(), tr.method_10263()) + MARGE;
        int z0 = Math.min(e.method_10260(), tr.method_10260()) - MARGE;
        int z1 = Math.max(e.method_10260(), tr.method_10260()) + MARGE;
        return new int[]{x0 >> 4, z0 >> 4, x1 >> 4, z1 >> 4};
    }

    private static boolean noyauEveille(class_3218 w, int site) {
        int[] n = noyau(site);
        if (n == null) return false;
        for (int cx = n[0]; cx <= n[2]; cx++) {
            for (int cz = n[1]; cz <= n[3]; cz++) {
                // Each chunk is probed at its minimum corner only.
                if (!PeonGeants.zoneEveillee(w, cx << 4, cz << 4)) return false;
            }
        }
        return true;
    }

    /** Bâtit le site si tout son noyau est éveillé. */
    private static boolean chantier(class_3218 w, int site) {
        if (!noyauEveille(w, site)) return false;
        PeonCarrieres.batir(w, site);
        batitJumeau(w, site);
        return true;
    }

    /** Retient par ticket les chunks du noyau d'un site, pour qu'ils se chargent. */
    private static void reserve(class_3218 w, int site) {
        int[] n = noyau(site);
        if (n == null) return;
        class_2338 e = PeonCarrieres.entree(site);
        for (int cx = n[0]; cx <= n[2]; cx++) {
            for (int cz = n[1]; cz <= n[3]; cz++) {
                w.method_14178().method_17297(class_3230.field_19280, new class_1923(cx, cz), RAYON_TICKET, e);
            }
        }
    }

    private static void saute(class_3222 p, class_3218 dest, PeonState.Clan k) {
        class_2338 e = PeonCarrieres.entree(k.site);
        if (e == null) {
            refuse(p, "peon.portail.sans_site");
            return;
        }
        Sortie s = sortie(dest, e, PeonCarrieres.tremie(k.site));
        passage(p, () -> p.method_14251(dest, s.x(), s.y(), s.z(), s.yaw(), 0f));
        DEDANS.add(p.method_5667());
        // Marking the player as near keeps souffle silent until they first move out of its radius.
        PRES.add(p.method_5667());
        DERNIER.put(p.method_5667(), System.currentTimeMillis());
        Peon.avis(p, 0,
                "peon.portail.entre", k.nom, "peon.portail.entre_sous", "");
    }

    /** Renvoie le joueur à sa parcelle, dans le monde partagé. */
    private static void versParcelle(class_3222 p, PeonState etat, String cle) {
        MinecraftServer server = p.method_5682();
        if (server == null) return;
        int plot = PeonPlots.assign(etat, p.method_5667());
        class_2338 sp = PeonPlots.spawn(plot);
        class_3218 allee = PeonWorlds.shared(server);
        passage(p, () -> p.method_14251(allee, sp.method_10263() + 0.5, sp.method_10264(), sp.method_10260() + 0.5,
                PeonPlots.YAW, 0f));
        DEDANS.remove(p.method_5667());
        PRES.remove(p.method_5667());
        DERNIER.put(p.method_5667(), System.currentTimeMillis());
        Peon.avis(p, 0, cle, "", cle + "_sous", "");
    }

    private record Sortie(double x, double y, double z, float yaw) {
    }

    /**
     * Où poser le joueur à l'arrivée : une case libre, deux blocs d'air sur un sol, à trois puis deux
     * blocs de l'entrée, du côté de {@code vers} d'abord. À défaut, l'entrée même.
     */
    private static Sortie sortie(class_3218 w, class_2338 centre, class_2338 vers) {
        // The fallback is also used when the entrance itself is not awake, since no block around
        // it can be read.
        Sortie repli = new Sortie(centre.method_10263() + 0.5, centre.method_10264(), centre.method_10260() + 0.5, 180f);
        if (!PeonGeants.zoneEveillee(w, centre.method_10263(), centre.method_10260())) return repli;
        int prefere = -1;
        if (vers != null) {
            int dx = vers.method_10263() - centre.method_10263(), dz = vers.method_10260() - centre.method_10260();
            // Only the dominant axis counts, and on a tie z wins. A vers at +10, +3 gives sx = 1,
            // which is COTES[3] with yaw -90. When vers equals centre no side matches, so the
            // table order is used.
            int sx = Math.abs(dx) > Math.abs(dz) ? Integer.signum(dx) : 0;
            int sz = sx == 0 ? Integer.signum(dz) : 0;
            for (int i = 0; i < COTES.length; i++) {
                if (COTES[i][0] == sx && COTES[i][1] == sz) prefere = i;
            }
        }
        for (int i = 0; i < COTES.length; i++) {
            // Sides are tried from the preferred one onward, wrapping round the table. On each
            // side, three blocks out is tried before two.
            int[] cote = COTES[prefere < 0 ? i : Math.floorMod(prefere + i, COTES.length)];
            for (int loin = 3; loin >= 2; loin--) {
                class_2338 c = centre.method_10069(cote[0] * loin, 0, cote[1] * loin);
                if (PeonGeants.zoneEveillee(w, c.method_10263(), c.method_10260()) && w.method_8320(c).method_26215()
                        && w.method_8320(c.method_10084()).method_26215()
                        && !w.method_8320(c.method_10074()).method_26215()) {
                    return new Sortie(c.method_10263() + 0.5, c.method_10264(), c.method_10260() + 0.5, cote[2]);
                }
            }
        }
        return repli;
    }
}
