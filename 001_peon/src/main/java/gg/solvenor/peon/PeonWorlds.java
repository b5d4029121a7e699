package gg.solvenor.peon;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1267;
import net.minecraft.class_1297;
import net.minecraft.class_1429;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2897;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3232;
import net.minecraft.class_6089;
import net.minecraft.class_6903;
import net.minecraft.class_7134;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xyz.nucleoid.fantasy.Fantasy;
import xyz.nucleoid.fantasy.RuntimeWorldConfig;
import xyz.nucleoid.fantasy.RuntimeWorldHandle;

/** Le monde partagé du Peon (« peon:carriere ») et l'aménagement de son allée, de sa ville et de son relief. */
public final class PeonWorlds {

    private static final Logger LOG = LoggerFactory.getLogger("peon-monde");

    /** Premier Y au-dessus du gazon. */
    public static final int Y = 64;

    private static final int MASSE = 18;

    private static RuntimeWorldHandle handle;

    private PeonWorlds() {}

    /** Le monde partagé : ouvert à la première demande, puis réutilisé. */
    public static class_3218 shared(MinecraftServer server) {
        // The handle is kept in a static field, so later calls on the same server reuse it. The
        // tidy-up runs on every call, subject to its own one-minute limit.
        if (handle == null || handle.asWorld().method_8503() != server) {
            RuntimeWorldConfig config = new RuntimeWorldConfig()
                    .setDimensionType(class_7134.field_37666)
                    .setGenerator(new class_2897(
                            class_3232.field_24975.parse(
                                            class_6903.method_46632(JsonOps.INSTANCE, server.method_30611()),
                                            JsonParser.parseString("{\"biome\":\"minecraft:plains\",\"layers\":[{\"block\":\"minecraft:bedrock\",\"height\":1},{\"block\":\"minecraft:deepslate\",\"height\":24},{\"block\":\"minecraft:stone\",\"height\":98},{\"block\":\"peon:sol_terre\",\"height\":4},{\"block\":\"peon:sol_herbe\",\"height\":1}]}"))
                                    .getOrThrow()))
                    .setDifficulty(class_1267.field_5801)
                    .setGameRule(class_1928.field_19396, false)
                    .setGameRule(class_1928.field_19406, false)
                    .setGameRule(class_1928.field_19390, false)
                    .setTimeOfDay(11000L)
                    .setSeed(20260911L);

            // Monde persistant : la carrière se recharge, elle ne repart pas à zéro.
            handle = Fantasy.get(server)
                    .getOrOpenPersistentWorld(class_2960.method_60655("peon", "carriere"), config);
        }
        class_3218 w = handle.asWorld();
        menage(server, w);
        return w;
    }

    /** Nettoyage léger : heure fixe, météo neutre, bêtes ôtées — au plus une fois par minute. */
    private static long dernierMenage = 0;

    private static void menage(MinecraftServer server, class_3218 w) {
        long now = System.currentTimeMillis();
        // dernierMenage starts at 0, so the first call always runs. Later calls within 60 s do
        // nothing.
        if (now - dernierMenage < 60_000) return;
        dernierMenage = now;

        w.method_29199(11000L);
        // Rain or thunder is cleared for 1,000,000 ticks, only when one of them is active.
        if (w.method_8419() || w.method_8546()) w.method_27910(1_000_000, 0, false, false);

        w.method_8450().method_20746(class_1928.field_19390)
                .method_20758(false, server);
        w.method_8450().method_20746(class_1928.field_19409)
                .method_20758(false, server);
        server.method_30002().method_8450()
                .method_20746(class_1928.field_19409).method_20758(false, server);

        // Collecte d'abord, retrait ensuite : on ne modifie pas la liste qu'on parcourt.
        List<class_1297> betes = new ArrayList<>();
        for (class_1297 e : w.method_27909()) if (e instanceof class_1429) betes.add(e);
        for (class_1297 e : betes) e.method_31472();
    }

    public static boolean isCarriere(class_1937 w) {
        return w.method_27983().method_29177().equals(class_2960.method_60655("peon", "carriere"));
    }

    public static final class_2960 CARRIERES =
            class_2960.method_60655("peon", "carrieres");

    /** Vrai si le monde est l'une des deux carrières du Peon. */
    public static boolean estPeon(class_1937 w) {
        class_2960 cle = w.method_27983().method_29177();
        // This accepts both ids, while isCarriere accepts only the first.
        return cle.equals(class_2960.method_60655("peon", "carriere")) || cle.equals(CARRIERES);
    }

    /** Pose le terrain d'un plot. */
    public static void buildIsland(class_3218 w, class_2338 o) {
        PeonParcelle.terrain(w, o);
    }

    // ── LA VILLE ──────────────────────────────────────────────────────────────
    private static final String[] MAISONS   = {"maison_bleue", "atelier_rouge", "maison_verte"};
    private static final String[] IMMEUBLES = {"immeuble_ocre", "tour_sauge", "residence_corail"};
    private static final int MOBILIER_X = 5;     // ligne du mobilier
    private static final int ARBRE_X = 9;        // ligne des arbres
    private static final int REVERBERE_X = 6;

    /** La ville : la cuve et les immeubles du nord au premier passage, puis des
     *  maisons et immeubles tirés par un hachage de la case monde, de part et
     *  d'autre de la vallée. Les rangées déjà bâties ne sont pas reprises. */
    private static void ville(class_3218 w, int rangs, int rangsDeja, boolean force) {
        // The water tank and the northern towers are placed only on the first pass. They are
        // always placed again there, because force is true.
        if (rangsDeja == 0) {
            batiment(w, "cuve_eau", -6, -116, 0, 7, true);
            int[] xs = {-84, -56, -30, 24, 50, 78};
            // The six towers alternate between z = -98 and z = -107.
            for (int i = 0; i < xs.length; i++) {
                batiment(w, IMMEUBLES[i % 3], xs[i], -98 - (i % 2) * 9, 0, 4, true);
            }
        }
        final int CASE = 26;
        int z0 = -150;
        int z1 = (rangs - 1) * 80 + 90;
        int zDeja = rangsDeja == 0 ? Integer.MIN_VALUE : (rangsDeja - 1) * 80 + 90;
        // The grid stays anchored at z0 = -150 with step 26. A later call therefore lands on the
        // same cells and skips those up to zDeja.
        for (int cz = z0; cz <= z1; cz += CASE) {
            if (cz <= zDeja) continue;              // déjà bâtie
            for (int cx = 86; cx <= 126; cx += CASE) {
                for (int cote = -1; cote <= 1; cote += 2) {
                    int bx = cote * cx;
                    // Hachage déterministe de la case : présence, décalage, modèle, orientation.
                    long h = bx * 7919L + cz * 104729L;
                    h = (h ^ (h >>> 13)) * 1274126177L;
                    int v = (int) ((h ^ (h >>> 16)) & 0x7fffffffL);
                    // About 46 cells in 100 get a building. The offsets (v / 100) % 11 - 5 and (v
                    // / 1100) % 11 - 5 shift it by -5 to 5 blocks.
                    if (v % 100 < 46) {
                        int px = bx + (v / 100) % (CASE - 15) - 5;
                        int pz = cz + (v / 1100) % (CASE - 15) - 5;
                        // cx only takes the values 86 and 112. The far column (112) gets apartment
                        // blocks only; the near one gets a house about two times in three.
                        boolean loin = cx > 100;
                        boolean maison = !loin && (v / 13) % 3 != 0;
                        String modele = maison ? MAISONS[(v / 19) % 3] : IMMEUBLES[(v / 17) % 3];
                        int assise = batiment(w, modele, px, pz, (v / 23) % 4, 13, force);
                        // MIN_VALUE means the building was skipped because a chunk was missing, so
                        // no mailbox is placed.
                        if (maison && assise != Integer.MIN_VALUE) boiteAuxLettres(w, px, pz, modele, assise);
                    }
                }
            }
        }
    }

    public static void panneaux(class_3218 w, int plotsOuverts) { panneaux(w, plotsOuverts, 0); }

    /** Un panneau par plot à partir de {@code deja}. Idempotent : un panneau déjà ancré n'est pas reposé. */
    public static void panneaux(class_3218 w, int plotsOuverts, int deja) {
        // A negative deja counts from plot 0. A sign with an anchor within 1 block is left alone,
        // so repeat calls add nothing.
        for (int plot = Math.max(0, deja); plot < plotsOuverts; plot++) {
            class_2338 coin = PeonPlots.panneauCoin(plot);
            if (PeonGeants.ancreProche(w, coin, 1) == null) {
                PeonGeants.pose(w, coin, "panneau_hub", PeonPlots.panneauQuart(plot));
            }
        }
    }

    /** Rebâtit toute l'allée, en chargeant les chunks au besoin. */
    public static void rebatirToutLAllee(class_3218 w, int plotsOuverts) { extendAllee(w, plotsOuverts, 0, true); }

    /** Prolonge l'allée pour les plots ouverts depuis {@code deja}. */
    public static void extendAllee(class_3218 w, int plotsOuverts, int deja) {
        extendAllee(w, plotsOuverts, deja, false);
    }

    private static void extendAllee(class_3218 w, int plotsOuverts, int deja, boolean force) {
        long debut = System.nanoTime();
        // There are two plots per row: 5 open plots give 3 rows, and 0 still gives 1.
        int rangs = Math.max(1, (plotsOuverts + 1) / 2);
        int rangsDeja = deja <= 0 ? 0 : Math.max(1, (deja + 1) / 2);
        // This uses the same end formula as z1, so a later call paves from one block past the
        // previous end. Rows are 80 blocks apart.
        int zDeja = rangsDeja == 0 ? Integer.MIN_VALUE : (rangsDeja - 1) * 80 + 32 + 8 + 12;
        int demiRue = 6;
        int z0 = PeonClassement.CENTRE.method_10260() + 10;
        int z1 = (rangs - 1) * 80 + 32 + 8 + 12;
        long blocs = paysage(w, rangs, rangsDeja, force);
        ville(w, rangs, rangsDeja, force);
        PeonBois.pose(w, rangs, rangsDeja, 144, 48);
        int zPave = Math.max(z0, zDeja + 1);
        for (int z = zPave; z <= z1; z++) {
            for (int x = -demiRue - 1; x <= demiRue + 1; x++) {
                paveRue(w, x, z);
            }
        }
        alignement(w, zPave, z1);
        // The podium furniture is placed only on the first pass.
        if (rangsDeja == 0) placeDuPodium(w, force);
        if (blocs > 0) {
            LOG.info("[Peon] relief : {} blocs en {} ms", blocs, (System.nanoTime() - debut) / 1_000_000L);
        }
    }

    /**
     * Raccorde une parcelle à l'avenue : le terrain de la parcelle (40 blocs autour de son origine,
     * jusqu'à deux au-delà pour la traverse) a recouvert le bord de la rue de son côté et dégagé
     * l'alignement ; on repave ce bord et on replante l'alignement sur sa longueur.
     */
    public static void bretelle(class_3218 w, int plot) {
        if (w == null || plot < 0) return;
        class_2338 o = PeonPlots.origin(plot);
        int bordRue = (o.method_10263() < 0 ? -1 : 1) * 7;
        int z0 = Math.max(o.method_10260() - 40, PeonClassement.CENTRE.method_10260() + 10);
        int z1 = o.method_10260() + 42;
        for (int z = z0; z <= z1; z++) paveRue(w, bordRue, z);
        alignement(w, z0, z1);
    }

    private static final String[] ARBRES_AVENUE = {
            "bouleau_clair", "sapin_traversier", "chene_forestier", "sapin_traversier"};

    /** Un réverbère au trottoir, posé seulement sur une ancre, de l'air ou un bloc sans collision. */
    private static void reverbere(class_3218 w, class_2338 p) {
        if (!PeonGeants.zoneEveillee(w, p.method_10263(), p.method_10260())) return;
        class_2680 s = w.method_8320(p);
        if (!s.method_27852(PeonGeants.ANCRE) && !s.method_26215()
                && !s.method_26220(w, p).method_1110()) return;
        if (PeonGeants.pose(w, p, "rue_reverbere", 0) < 0) return;
        // Un bloc de lumière (niveau 14) trois blocs au-dessus du pied.
        class_2338 globe = p.method_10086(3);
        // The level-14 light block is set only where there is air.
        if (w.method_8320(globe).method_26215()) {
            w.method_8501(globe, class_2246.field_31037.method_9564()
                    .method_11657(class_6089.field_31187, 14));
        }
    }

    /** Mobilier d'avenue. */
    private static final String[] MOBILIER =
            {"dc_banc", "dc_poubelle", "dc_panneau", "dc_jardiniere"};

    /**
     * This array is indexed in step with MOBILIER.
     */
    private static final boolean[] MOBILIER_COQUE = {true, false, false, true};

    /** Quart qui tourne le meuble vers l'axe de l'allée. */
    private static int versLAxe(int x) {
        // Negative x gives quarter 1; zero or positive x gives quarter 3.
        return x < 0 ? 1 : 3;
    }

    /** Pose un meuble sur de l'air ou un bloc sans collision ; une coque juste au-dessus est dégagée. */
    private static void meuble(class_3218 w, class_2338 p, String modele, int quart, boolean coque) {
        if (!PeonGeants.zoneEveillee(w, p.method_10263(), p.method_10260())) return;
        class_2680 s = w.method_8320(p);
        if (!s.method_26215() && !s.method_26220(w, p).method_1110()) return;
        // A hull block left above would sit inside the new piece, so it is turned to air first.
        if (w.method_8320(p.method_10084()).method_27852(PeonGeants.COQUE)) {
            w.method_8501(p.method_10084(), class_2246.field_10124.method_9564());
        }
        PeonPersonnages.pose(w, p, modele, quart, coque);
    }

    /** Arbres et réverbères tous les 10 blocs, côtés alternés ; un meuble sur trois aux demi-dizaines. */
    private static void alignement(class_3218 w, int z0, int z1) {
        int tete = PeonPortail.ALLEE.method_10260() + 6;
        for (int z = Math.max(z0, tete); z <= z1; z++) {
            // z / 10 truncates toward zero, so z = -5 and z = 5 share decade 0.
            int decade = z / 10;
            if (Math.floorMod(z, 10) == 0) {
                int cote = Math.floorMod(decade, 2) == 0 ? 1 : -1;
                // Trees go one block past the decade line at x = ±9. The street lamp goes on the
                // opposite side at x = ∓6.
                class_2338 p = new class_2338(cote * ARBRE_X, Y, z + 1);
                // pas d'arbre ni de réverbère sur une traverse
                if (Math.abs(ecartTransversale(p.method_10260())) > 2) {
                    if (!PeonParcelle.arbreProche(w, p, 5)) {
                        PeonParcelle.arbre(w, p, ARBRES_AVENUE[Math.floorMod(decade, ARBRES_AVENUE.length)],
                                Math.floorMod(decade, 4));
                    }
                    reverbere(w, new class_2338(-cote * REVERBERE_X, Y, z + 1));
                }
            } else if (Math.floorMod(z, 10) == 5) {
                // bruit keeps one half-decade in three, and v / 3 then picks the piece.
                int v = bruit(z, 61);
                if (v % 3 == 0) {
                    int cote = Math.floorMod(decade, 2) == 0 ? -1 : 1;
                    int i = v / 3 % MOBILIER.length;
                    int x = cote * MOBILIER_X;
                    meuble(w, new class_2338(x, Y, z), MOBILIER[i], versLAxe(x), MOBILIER_COQUE[i]);
                }
            }
        }
    }

    /** Le mobilier autour du podium. */
    private static void placeDuPodium(class_3218 w, boolean force) {
        class_2338 c = PeonClassement.CENTRE;
        // {dx, dz, indice dans MOBILIER}
        int[][] pieces = {{-17, 0, 0}, {17, 0, 0}, {-17, 3, 1}, {17, 3, 1}, {-14, -10, 3}, {14, -10, 3}};
        for (int[] q : pieces) {
            class_2338 p = c.method_10069(q[0], 0, q[1]);
            // With force, the chunk is loaded before placing; otherwise meuble skips areas that
            // are not awake.
            if (force) w.method_8497(p.method_10263() >> 4, p.method_10260() >> 4);
            meuble(w, p, MOBILIER[q[2]], versLAxe(q[0]), MOBILIER_COQUE[q[2]]);
        }
    }

    private static final class_2248[] FLEURS = {
            PeonDecors.DECO_MARGUERITES, PeonDecors.DECO_TOUFFE_EVENTAIL_V2, PeonDecors.DECO_FLEURS_BLEUES,
            PeonDecors.DECO_HERBES_FINES, PeonDecors.DECO_FLEURS_MAUVES, PeonDecors.DECO_TOUFFE_EVENTAIL_V2,
    };

    // ── LA VALLÉE ─────────────────────────────────────────────────────────────
    // Zone plate = cuvette (|x| ≤ 88, z ≥ -64) + défilé (|x| ≤ 4, z ≥ -119).
    // Hors de cette zone, le relief monte avec la distance à la zone plate.
    public static final int VALLEE_X = 88;
    public static final int CUVETTE_Z = -64;
    private static final int DEFILE_X = 4;
    private static final int DEFILE_Z = -119;
    private static final int FONDU = 22;        // distance de fondu de la houle
    private static final int HOULE = 3;         // amplitude de la houle
    private static final int CRETE_D0 = 3;      // début de la montée
    private static final int CRETE_L = 45;      // longueur de la montée
    private static final int CRETE_H = 16;      // hauteur de la crête
    private static final int CRETE_BOSSE = 4;   // amplitude des bosses de la crête
    private static final int PORTEE = 56;
    private static final int NORD_Z = -186;
    private static final int VILLE_MAX = 126;
    private static final double ARRONDI = 0.12; // part arrondie à chaque bout de la rampe
    /** Déformation du front de la crête. */
    private static final int WARP = 20;
    private static final int WARP_FONDU = 40;

    /** L'étang : ellipse de demi-axes 11 × 7 centrée en (30, -52). */
    private static final int ETANG_X = 30;
    private static final int ETANG_Z = -52;
    private static final int ETANG_A = 11;
    private static final int ETANG_B = 7;

    /** Pave une colonne de la rue : ciment (ligne centrale hors traverses), bordure,
     *  trottoir et pelouse fleurie ; l'espace au-dessus est dégagé. */
    public static void paveRue(class_3218 w, int x, int z) {
        if (!PeonGeants.zoneEveillee(w, x, z)) return;
        int a = Math.abs(x);
        int t = Math.abs(ecartTransversale(z));
        class_2248 sol;
        // Off the carriageway (|x| > 3) and off a cross street (|ecart| > 1), the kerb is at |x| =
        // 4. Beyond 6 it is flowered grass, except at ecart ±2, and otherwise pavement. Cross
        // streets are cement across the full width.
        if (a > 3 && t > 1) {
            sol = a == 4 ? PeonSols.BORDURE
                    : (a > 6 && t != 2) ? PeonSols.HERBE_FLEURIE : PeonSols.TROTTOIR;
        } else {
            // ligne pointillée au milieu, interrompue aux traverses
            boolean callage = x == 0 && t > 2 && Math.floorMod(z, 3) != 0;
            sol = callage ? PeonSols.CIMENT_LIGNE : PeonSols.CIMENT;
        }
        class_2338 p = new class_2338(x, Y - 1, z);
        w.method_8501(p, sol.method_9564());
        // Seven blocks above the surface, Y to Y + 6, are cleared.
        for (int j = 0; j <= 6; j++) {
            w.method_8501(p.method_10086(j + 1), class_2246.field_10124.method_9564());
        }
        // Flowers go on half the grass in a checkerboard pattern. The tuft listed twice in FLEURS
        // is picked twice as often.
        if (sol == PeonSols.HERBE_FLEURIE && Math.floorMod(x * 3 + z, 2) == 0)
            w.method_8501(p.method_10084(), FLEURS[Math.floorMod(x * 5 + z * 7, FLEURS.length)].method_9564());
    }

    /** Écart signé à l'axe de la traverse la plus proche (période 80, axes z ≡ 40 mod 80). */
    static int ecartTransversale(int z) {
        int milieu = 40;
        // Since z - milieu + 40 is just z, this equals floorMod(z, 80) - 40. The result lies in
        // [-40, 39] and is zero at z ≡ 40 (mod 80). For example, z = 0 gives -40, and both z = 79
        // and z = -1 give 39.
        return Math.floorMod(z - milieu + 40, 80) - 40;
    }

    /** Smoothstep borné à [0, 1]. */
    private static double lisse(double t) {
        if (t <= 0.0) return 0.0;
        if (t >= 1.0) return 1.0;
        return t * t * (3.0 - 2.0 * t);
    }

    /** Rampe linéaire de 0 à 1, arrondie aux deux bouts. */
    private static double rampe(double t) {
        if (t <= 0.0) return 0.0;
        if (t >= 1.0) return 1.0;
        // The rounded ends meet the straight part in both value and slope at t = 0.12 and t =
        // 0.88. That is because 0.2112 = 2 × 0.12 × 0.88. At t = 0.12 both sides give 0.0682, with
        // slope 1.136 = 1 / 0.88.
        if (t < 0.12) return t * t / 0.2112;
        if (t > 0.88) {
            double u = 1.0 - t;
            return 1.0 - u * u / 0.2112;
        }
        return (t - 0.06) / 0.88;
    }

    /** Distance au rectangle |x| ≤ demi, z ≥ zNord. */
    private static double horsDe(double x, double z, int demi, int zNord) {
        double dx = Math.max(Math.abs(x) - demi, 0.0);
        double dz = Math.max(zNord - z, 0.0);
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** Distance à la zone plate. */
    private static double plat(double x, double z) {
        // This is zero inside the basin or the pass; their union is the flat zone.
        return Math.min(horsDe(x, z, VALLEE_X, CUVETTE_Z), horsDe(x, z, DEFILE_X, DEFILE_Z));
    }

    /**
     * The distance is truncated toward zero.
     */
    public static int dehors(int x, int z) { return (int) plat(x, z); }

    private static double derive(int x, int z) {
        return 0.62 * Math.sin(x * 0.0328 + z * 0.0261 - 1.9) + 0.38 * Math.sin(x * 0.0174 - z * 0.0228 + 2.6);
    }

    private static double deriveZ(int x, int z) {
        return 0.62 * Math.sin(z * 0.0306 - x * 0.0278 + 4.4) + 0.38 * Math.sin(z * 0.0195 + x * 0.0152 + 0.7);
    }

    private static double bosse(double x, double z) {
        return 0.6 * Math.sin(x * 0.0199 + z * 0.0241 + 1.3) + 0.4 * Math.sin(z * 0.0171 - x * 0.0143 - 0.6);
    }

    private static double onde(int x, int z) {
        return 0.55 * Math.sin(x * 0.0361 + z * 0.0215) + 0.3 * Math.cos(x * 0.0199 - z * 0.0481)
                + 0.15 * Math.sin((x - z) * 0.0712);
    }

    /** Hauteur du terrain au-dessus de Y - 1 ; 0 dans la zone plate. */
    public static int sol(int x, int z) {
        double d = plat(x, z);
        if (d <= 0.0) return 0;
        // The warp offset grows smoothly from 0 at the flat zone to 20 blocks at distance 40 and
        // beyond. So the crest front bends only away from the valley edge.
        double g = WARP * lisse(d / WARP_FONDU);
        double dx = x + g * derive(x, z);
        double dz = z + g * deriveZ(x, z);
        double front = plat(dx, dz);
        // The crest is 16 ± 4 blocks high, scaled by the ramp. The ramp starts at a warped front
        // distance of 3 and is full at 48; a front of 25.5 gives 0.5. The ± 3 swell fades in over
        // 22 blocks, so near the flat zone the result can be negative and colonne then digs.
        return (int) Math.round((CRETE_H + CRETE_BOSSE * bosse(dx, dz)) * rampe((front - CRETE_D0) / CRETE_L)
                + HOULE * onde(x, z) * lisse(d / FONDU));
    }

    /** Hachage entier positif de deux coordonnées. */
    private static int bruit(int a, int b) {
        int h = a * 374761393 + b * 668265263;
        h = (h ^ (h >> 13)) * 1274126177;
        return (h ^ (h >> 16)) & 0x7fffffff;
    }

    private static double coin(int a, int b, int sel) {
        // The low 16 bits are scaled to [0, 1]. sel lets two layers at the same point differ.
        return (bruit(a * 131 + sel, b * 977 - sel) & 0xffff) / 65535.0;
    }

    /** Bruit de valeur interpolé sur une maille mailleA × mailleB. */
    private static double coulee(int a, int b, int mailleA, int mailleB, int sel) {
        // floorDiv keeps negative coordinates in the right cell, so ta and tb stay in [0, 1).
        int ga = Math.floorDiv(a, mailleA);
        int gb = Math.floorDiv(b, mailleB);
        double ta = lisse((a - (double) ga * mailleA) / mailleA);
        double tb = lisse((b - (double) gb * mailleB) / mailleB);
        double bas = coin(ga, gb, sel) + (coin(ga + 1, gb, sel) - coin(ga, gb, sel)) * ta;
        double haut = coin(ga, gb + 1, sel) + (coin(ga + 1, gb + 1, sel) - coin(ga, gb + 1, sel)) * ta;
        return bas + (haut - bas) * tb;
    }

    /** Bloc de surface du relief : plus la pente et la hauteur montent, plus le sol se dénude. */
    private static class_2248 manteau(int x, int z, int h) {
        // Height differences are taken over 8 blocks, and the larger axis gives the slope
        // direction. Streaks are 17 and 9 blocks long down the slope and 5 and 3 across it.
        int gx = sol(x + 4, z) - sol(x - 4, z);
        int gz = sol(x, z + 4) - sol(x, z - 4);
        boolean flanc = Math.abs(gx) >= Math.abs(gz);
        int pente = flanc ? x : z;
        int lelong = flanc ? z : x;
        // coulées étirées dans le sens de la pente
        double nu = 0.62 * coulee(lelong, pente, 5, 17, 0) + 0.38 * coulee(lelong, pente, 3, 9, 1);
        int raide = Math.abs(gx) + Math.abs(gz);
        // Steepness and height push nu up, toward bare rock.
        nu += 0.077 * raide * 45.0 / 128.0 + 0.085 * h / 16.0;
        int b = bruit(x, z);
        if (nu > 0.93 && raide >= 2) return b % 6 == 0 ? PeonRoches.roche(0) : PeonSols.ROCHE_DOUCE;
        if (nu > 0.86) return b % 3 == 0 ? PeonSols.ROCHE_DOUCE : PeonSols.GRAVIER;
        if (nu > 0.74) return PeonSols.TERRE_GROSSIERE;
        if (nu > 0.62) return b % 4 == 0 ? PeonSols.TERRE_GROSSIERE : PeonSols.MOUSSE;
        if (nu < 0.26) return b % 3 == 0 ? PeonSols.LITIERE : PeonSols.HERBE_PENTE;
        return b % 11 == 0 ? PeonSols.MOUSSE : PeonSols.HERBE_PENTE;
    }

    /** Monte (ou creuse) une colonne à la hauteur de {@link #sol}. Rend le nombre de blocs écrits. */
    private static int colonne(class_3218 w, int x, int z) {
        int h = sol(x, z);
        if (h == 0) return 0;
        class_2338 p = new class_2338(x, Y - 1, z);
        int n = 0;
        if (h > 0) {
            for (int y = 0; y < h; y++) {
                // The top 3 blocks are soil and the rest is rock. Flags 18 (2 | 16) send the
                // change to clients without updating neighbour shapes.
                w.method_8652(p.method_10086(y), (h - y <= 3 ? PeonSols.TERRE : PeonRoches.roche(0)).method_9564(), 18);
                n++;
            }
        } else {
            // For negative h, this digs from Y - 1 down to Y + h, then the surface goes at Y - 1 +
            // h.
            for (int y = 0; y > h; y--) {
                w.method_8652(p.method_10086(y), class_2246.field_10124.method_9564(), 18);
                n++;
            }
        }
        w.method_8501(p.method_10086(h), manteau(x, z, h).method_9564());
        w.method_8652(p.method_10086(h + 1), class_2246.field_10124.method_9564(), 18);
        // The count includes the surface block and the air block above it.
        return n + 2;
    }

    /** Modèle le relief d'un rectangle, chunk par chunk ; sans {@code force}, les chunks non chargés sont sautés. */
    private static long modeler(class_3218 w, int x0, int x1, int z0, int z1, boolean force) {
        long n = 0;
        // >> 4 also floors negative values, so x = -1 falls in chunk -1.
        for (int cx = x0 >> 4; cx <= x1 >> 4; cx++) {
            for (int cz = z0 >> 4; cz <= z1 >> 4; cz++) {
                // Without force, unloaded chunks are left unshaped; with force, they are loaded
                // first.
                if (!w.method_8393(cx, cz)) {
                    if (!force) continue;
                    w.method_8497(cx, cz);
                }
                for (int x = Math.max(x0, cx << 4); x <= Math.min(x1, (cx << 4) + 15); x++) {
                    for (int z = Math.max(z0, cz << 4); z <= Math.min(z1, (cz << 4) + 15); z++) {
                        n += colonne(w, x, z);
                    }
                }
            }
        }
        return n;
    }

    /** Le relief : le nord et l'étang au premier passage, puis les deux flancs des nouvelles rangées. */
    private static long paysage(class_3218 w, int rangs, int rangsDeja, boolean force) {
        int bord = 144;
        long n = 0;
        if (rangsDeja == 0) {
            n += modeler(w, -bord, bord, NORD_Z, CUVETTE_Z - 1, force);
            n += etang(w, force);
        }
        // This is one past the previous z1, (rangsDeja - 1) * 80 + 108, so flank strips never
        // overlap or leave a gap.
        int z0 = rangsDeja == 0 ? CUVETTE_Z : (rangsDeja - 1) * 80 + 109;
        int z1 = (rangs - 1) * 80 + 108;
        // Only the flanks beyond |x| = 88 are shaped here; the valley floor stays flat.
        n += modeler(w, VALLEE_X + 1, bord, z0, z1, force);
        n += modeler(w, -bord, -(VALLEE_X + 1), z0, z1, force);
        return n;
    }

    /** Creuse l'étang et pose sa rive. Rend le nombre de blocs écrits. */
    private static long etang(class_3218 w, boolean force) {
        long n = 0;
        // The box reaches ±13 and ±9, past the 11 × 7 ellipse, so the rim out to t = 1.3 is
        // covered.
        for (int dx = -13; dx <= 13; dx++) {
            for (int dz = -9; dz <= 9; dz++) {
                int x = ETANG_X + dx, z = ETANG_Z + dz;
                if (!PeonGeants.zoneEveillee(w, x, z)) {
                    if (!force) continue;
                    w.method_8497(x >> 4, z >> 4);
                }
                double u = (double) dx / ETANG_A, v = (double) dz / ETANG_B;
                double t = u * u + v * v;
                if (t > 1.3) continue;
                class_2338 p = new class_2338(x, Y - 1, z);
                if (t > 1.0) {
                    // la rive : une tache de terre humide ou de gravier, un bloc sur trois
                    if (bruit(x, z) % 3 == 0) {
                        w.method_8501(p, (bruit(x, z) % 9 == 0 ? PeonSols.GRAVIER : PeonSols.TERRE_HUMIDE).method_9564());
                        n++;
                    }
                    continue;
                }
                // le bassin : plus profond au centre, fond de terre humide ou de gravier
                int creux = 1 + (int) Math.round(2.2 * (1 - t));
                w.method_8652(p.method_10087(creux), (bruit(x, z) % 4 == 0 ? PeonSols.GRAVIER : PeonSols.TERRE_HUMIDE).method_9564(), 18);
                for (int y = creux - 1; y >= 0; y--) {
                    w.method_8652(p.method_10087(y), class_2246.field_10382.method_9564(), 18);
                    n++;
                }
                w.method_8652(p.method_10084(), class_2246.field_10124.method_9564(), 18);
            }
        }
        return n;
    }

    /** Pose un bâtiment sur une plateforme au plus bas du terrain sous lui.
     *  Rend l'assise, ou Integer.MIN_VALUE si un chunk manque et que {@code force} est faux.
     *  Un bâtiment déjà ancré est conservé, sauf avec {@code force} où il est reposé. */
    private static int batiment(class_3218 w, String modele, int px, int pz, int quart, int rayon, boolean force) {
        PeonGeants.Coque c = PeonGeants.coque(modele);
        int m = c == null ? 8 : Math.max(c.sx(), c.sz());
        // Every chunk under the footprint and margin must be loaded. Without force, a single
        // missing chunk skips the whole building.
        for (int cx = (px - 1) >> 4; cx <= (px + m) >> 4; cx++) {
            for (int cz = (pz - 1) >> 4; cz <= (pz + m) >> 4; cz++) {
                if (!w.method_8393(cx, cz)) {
                    if (!force) return Integer.MIN_VALUE;
                    w.method_8497(cx, cz);
                }
            }
        }
        // assise is the lowest terrain height over the footprint plus a one-block margin. The
        // platform is therefore cut down, never filled up.
        int assise = Integer.MAX_VALUE;
        for (int x = px - 1; x <= px + m; x++) {
            for (int z = pz - 1; z <= pz + m; z++) {
                assise = Math.min(assise, sol(x, z));
            }
        }
        class_2338 coin = new class_2338(px, Y + assise, pz);
        class_2338 ancre = PeonGeants.ancreProche(w, coin, rayon);
        // This also finds a building standing at Y on flat ground when the terrain height here is
        // not zero.
        if (ancre == null && assise != 0) {
            ancre = PeonGeants.ancreProche(w, new class_2338(px, Y, pz), 1);
        }
        if (ancre != null) {
            // Without force, an existing building is kept and its own height is returned. With
            // force, it is removed and placed again.
            if (!force) return ancre.method_10264() - Y;
            PeonGeants.enleve(w, ancre, modele, quart);
        }
        plateforme(w, px, pz, m, assise, force);
        PeonGeants.pose(w, coin, modele, quart);
        return assise;
    }

    /** La boîte aux lettres, sur le côté de la maison tourné vers l'allée. */
    private static void boiteAuxLettres(class_3218 w, int px, int pz, String modele, int assise) {
        PeonGeants.Coque c = PeonGeants.coque(modele);
        if (c == null) return;
        int m = Math.max(c.sx(), c.sz());
        // The box goes on the side facing x = 0, one block outside the footprint and halfway along
        // z.
        int x = px > 0 ? px - 1 : px + m;
        meuble(w, new class_2338(x, Y + assise, pz + m / 2), "dc_boite", versLAxe(x), false);
    }

    /** Arase le terrain sous un bâtiment à la hauteur de l'assise. */
    private static void plateforme(class_3218 w, int px, int pz, int m, int assise, boolean force) {
        for (int x = px - 1; x <= px + m; x++) {
            for (int z = pz - 1; z <= pz + m; z++) {
                if (!PeonGeants.zoneEveillee(w, x, z)) {
                    if (!force) continue;
                    w.method_8497(x >> 4, z >> 4);
                }
                // Rebuild the natural column first. Since assise is the minimum over this same
                // square, h ≥ assise and only cutting remains.
                colonne(w, x, z);
                int h = sol(x, z);
                if (h != assise) {
                    class_2338 p = new class_2338(x, Y - 1, z);
                    // Clearing goes up to h + 1, the air block that colonne left above its
                    // surface.
                    for (int y = assise + 1; y <= h + 1; y++) {
                        w.method_8652(p.method_10086(y), class_2246.field_10124.method_9564(), 18);
                    }
                    w.method_8501(p.method_10086(assise), manteau(x, z, assise).method_9564());
                }
            }
        }
    }
}
