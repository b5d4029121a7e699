package gg.solvenor.peon.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_4668;
import net.minecraft.class_5819;
import net.minecraft.class_5944;
import net.minecraft.class_638;
import net.minecraft.class_703;

/**
 * Flaques autour des maisons : quelques cases de sol près de chaque maison reçoivent
 * un reflet, et des gouttes tombent parfois d'une gouttière au-dessus.
 */
@Environment(EnvType.CLIENT)
public final class PeonFlaques {

    /**
     * While null, actif() is false and nothing is drawn or ticked.
     */
    public static class_5944 PROGRAMME;
    public static boolean casse = false;

    // COUCHE : quads translucides posés au ras du sol, dessinés avec le programme des flaques.
    private static final class_1921 COUCHE = class_1921.method_24049("peon_flaque", class_290.field_1575,
            class_293.class_5596.field_27382, 4096, false, true,
            class_1921.class_4688.method_23598().method_34578(new class_4668.class_5942(() -> PeonFlaques.PROGRAMME))
            .method_23615(class_4668.field_21370).method_23616(class_4668.field_21350)
            .method_23604(class_4668.field_21348).method_23607(class_4668.field_22241)
            .method_23603(class_4668.field_21345).method_23617(false));

    /** Une flaque : son centre, ses cases au sol et sa gouttière éventuelle. */
    @Environment(EnvType.CLIENT)
    private static final class Flaque {
        final double cx, cz;    // centre, horizontal
        final float rayon;
        final float graine;
        final int[] cases;      // x, y, z à la suite (y = sol)
        final double hautGoutte; // hauteur d'où tombe la goutte ; 0 = pas de gouttière

        /**
         * Zero lets the first drop fall on the first tick.
         */
        long prochaine = 0;
        /**
         * The drop still in the air. Null when none is falling.
         */
        class_703 goutte = null;
        /**
         * Starting far in the past makes age begin at 1, so a new puddle shows no ripple until its
         * first drop lands.
         */
        long impact = -1000;

        Flaque(double cx, double cz, float rayon, float graine, int[] cases, double hautGoutte) {
            this.cx = cx;
            this.cz = cz;
            this.rayon = rayon;
            this.graine = graine;
            this.cases = cases;
            this.hautGoutte = hautGoutte;
        }
    }

    /**
     * Keyed by the house anchor. Holds only non-empty lists.
     */
    private static final Map<class_2338, List<Flaque>> FLAQUES = new HashMap<>();

    /** Au-delà, une maison n'est pas rendue. */
    private static final double PORTEE = 48.0;
    /** Durée du mouillage après un impact, en ticks. */
    private static final int RIDE = 26;

    /** Nombre de cases rendues à la dernière image. */
    public static int compte = 0;

    public static boolean actif() {
        return PeonPrefs.reve && PeonPrefs.flaques && PROGRAMME != null && !casse && !PeonCompat.irisPack();
    }

    // --- rendu ---

    public static void rendre(WorldRenderContext ctx) {
        if (!actif()) return;
        class_310 mc = class_310.method_1551();
        class_638 w = mc.field_1687;
        if (w == null || ctx.consumers() == null) return;

        // The clock is read only when profiling is on.
        long t0 = PeonProfil.ACTIF ? System.nanoTime() : 0L;

        class_243 cam = ctx.camera().method_19326();
        // Adding the partial tick keeps the age moving smoothly between ticks.
        float now = w.method_8510() + ctx.tickCounter().method_60637(true);
        class_4588 vc = ctx.consumers().getBuffer(COUCHE);

        int n = 0;
        for (var o : PeonAncres.maisons()) {
            double dx = o.cx() - cam.field_1352, dz = o.cz() - cam.field_1350;
            if (dx * dx + dz * dz > PORTEE * PORTEE) continue;
            for (Flaque f : flaques(w, o)) {
                double d = Math.sqrt((f.cx - cam.field_1352) * (f.cx - cam.field_1352)
                        + (f.cz - cam.field_1350) * (f.cz - cam.field_1350));
                // Fade by distance: full up to 34 blocks, half at 41, gone at 48, the same limit
                // as PORTEE.
                float fondu = 1f - (float) class_3532.method_15350((d - 34.0) / 14.0, 0.0, 1.0);
                if (fondu <= 0) continue;

                // Age is 0 at the moment of impact and reaches 1 after RIDE ticks (26), then stays
                // there until the next drop lands.
                float age = class_3532.method_15363((now - f.impact) / (float) RIDE, 0f, 1f);
                for (int i = 0; i < f.cases.length; i += 3) {
                    int x = f.cases[i], y = f.cases[i + 1], z = f.cases[i + 2];
                    float fy = (float) (y + 0.02 - cam.field_1351); // au ras du sol, pas dedans
                    for (int k = 0; k < 4; k++) {
                        // Corners in order (0,0), (1,0), (1,1), (0,1), which walks the cell's
                        // outline without crossing.
                        int ox = (k == 1 || k == 2) ? 1 : 0, oz = (k >= 2) ? 1 : 0;
                        double wx = x + ox, wz = z + oz;
                        // Position is relative to the camera, UV is the offset from the puddle
                        // centre, and the colour channels carry rayon/4 (0.2 to 0.375), the seed,
                        // the age and the fade.
                        vc.method_22912((float) (wx - cam.field_1352), fy, (float) (wz - cam.field_1350))
                                .method_22913((float) (wx - f.cx), (float) (wz - f.cz))
                                .method_22915(f.rayon / 4f, f.graine, age, fondu);
                    }
                    n++;
                }
            }
        }
        compte = n;

        if (PeonProfil.ACTIF) PeonProfil.rendu(4, n, 0, (System.nanoTime() - t0));
    }

    // --- vie ---

    public static void tick(class_310 mc) {
        if (!actif() || mc.field_1687 == null || mc.field_1724 == null || mc.method_1493()) return;
        class_638 w = mc.field_1687;
        long now = w.method_8510();
        class_243 p = mc.field_1724.method_19538();

        for (var o : PeonAncres.maisons()) {
            double dx = o.cx() - p.field_1352, dz = o.cz() - p.field_1350;
            // Drops are only simulated within 32 blocks of the player, closer than the 48 used for
            // drawing.
            if (dx * dx + dz * dz > 32.0 * 32.0) continue;
            for (Flaque f : flaques(w, o)) {
                if (f.hautGoutte <= 0) continue; // pas de gouttière : rien ne tombe
                // This must match the point passed to gouttiere in pose, or drops fall where no
                // gutter was found.
                double gx = f.cx, gz = f.cz - 0.35 * f.rayon;
                if (f.goutte != null) {
                    // The drop has landed once its particle reports it is gone.
                    if (!f.goutte.method_3086()) {
                        // tombée : on note l'impact et on joue un léger clapotis
                        f.goutte = null;
                        f.impact = now;
                        w.method_8486(gx, f.cases.length > 0 ? f.cases[1] : p.field_1351, gz,
                                class_3417.field_28035, class_3419.field_15256, 0.22f,
                                0.9f + w.field_9229.method_43057() * 0.3f, false);
                    }
                    continue;
                }
                if (now < f.prochaine) continue;
                // une goutte toutes les 30 à 64 ticks ; si le moteur ne l'a pas créée,
                // on attend plus longtemps avant la suivante.
                f.prochaine = now + 30 + w.field_9229.method_43048(35);
                f.goutte = mc.field_1713.method_3056(
                        class_2398.field_18306, gx, f.hautGoutte - 0.05, gz, 0, 0, 0);
                if (f.goutte == null) f.prochaine = now + 200; // moteur plein : on patiente
            }
        }
    }

    /** Position de la flaque la plus proche, pondérée par sa taille ; null sans monde. */
    public static double[] proche(class_243 p) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return null;
        double[] best = null;
        double bd = Double.MAX_VALUE;
        for (var o : PeonAncres.maisons())
            for (Flaque f : flaques(mc.field_1687, o)) {
                if (f.cases.length == 0) continue;
                double d = (f.cx - p.field_1352) * (f.cx - p.field_1352) + (f.cz - p.field_1350) * (f.cz - p.field_1350);
                // une flaque sous une gouttière compte comme plus éloignée
                if (f.hautGoutte > 0) d *= 4.0;
                // Squared distance is divided by the cell count, so a 6-cell puddle 3 blocks away
                // scores 9/6 = 1.5 and is preferred over small near ones.
                d /= Math.max(1, f.cases.length / 3);
                if (d < bd) {
                    bd = d;
                    // The height is that of the first cell. Every stored puddle has at least one.
                    best = new double[] {f.cx, f.cases[1], f.cz};
                }
            }
        return best;
    }

    // --- formation ---

    // une maison sans flaque n'est réessayée qu'après 100 ticks.
    private static final Map<class_2338, Long> ESSAI = new HashMap<>();

    // flaques d'une maison, posées une fois puis gardées en cache.
    private static List<Flaque> flaques(class_638 w, PeonAncres.Objet o) {
        List<Flaque> l = FLAQUES.get(o.ancre());
        if (l != null) return l;

        long now = w.method_8510();
        Long prochain = ESSAI.get(o.ancre());
        // A house waiting for its retry gets an empty list, which is not cached.
        if (prochain != null && now < prochain) return List.of();

        l = pose(w, o);
        if (!l.isEmpty()) {
            FLAQUES.put(o.ancre(), l);
            ESSAI.remove(o.ancre());
        } else {
            ESSAI.put(o.ancre().method_10062(), now + 100);
        }
        // Past 400 houses the whole cache is dropped. The seeded draw rebuilds the same puddles as
        // long as the blocks are unchanged.
        if (FLAQUES.size() > 400) FLAQUES.clear();
        if (ESSAI.size() > 400) ESSAI.clear();
        return l;
    }

    // --- pose ---

    /**
     * Pose deux à quatre flaques sur l'anneau de cases autour de la maison ; vide si un
     * chunk n'est pas chargé.
     */
    private static List<Flaque> pose(class_638 w, PeonAncres.Objet o) {
        var b = o.boite();
        int sol = (int) Math.floor(b.field_1322);
        // tirage propre à la maison : les mêmes flaques à chaque pose
        class_5819 rnd = class_5819.method_43049(o.ancre().method_10063() * 31L + 7L);

        // l'anneau de cases qui entoure la maison
        int x0 = (int) Math.floor(b.field_1323), x1 = (int) Math.ceil(b.field_1320) - 1;
        int z0 = (int) Math.floor(b.field_1321), z1 = (int) Math.ceil(b.field_1324) - 1;
        List<int[]> anneau = new ArrayList<>();
        // The top and bottom rows include the corners. The side columns below skip them so no
        // corner is listed twice: a 3×2 house gives 10 + 4 = 14 cells.
        for (int x = x0 - 1; x <= x1 + 1; x++) { anneau.add(new int[]{x, z0 - 1}); anneau.add(new int[]{x, z1 + 1}); }
        for (int z = z0; z <= z1; z++) { anneau.add(new int[]{x0 - 1, z}); anneau.add(new int[]{x1 + 1, z}); }

        List<Flaque> l = new ArrayList<>();
        int voulu = 2 + rnd.method_43048(3);
        int cote = o.ancre().method_10263() > 0 ? -1 : +1;
        // Capped at 40 draws, so a house can end with fewer puddles than wanted, or none, which
        // triggers the 100-tick retry.
        for (int essai = 0; essai < 40 && l.size() < voulu; essai++) {
            int[] c;
            // la seconde flaque se place sur un côté de la maison, choisi selon le signe de X
            if (l.size() == 1) {
                int x = cote < 0 ? x0 - 1 : x1 + 1;
                // Math.max keeps the bound positive, as the draw needs a bound above zero.
                c = new int[]{x, z0 + rnd.method_43048(Math.max(1, z1 - z0 + 1))};
            } else {
                c = anneau.get(rnd.method_43048(anneau.size()));
            }
            // chunk pas chargé : on abandonne, la maison sera réessayée plus tard
            if (!w.method_8393(c[0] >> 4, c[1] >> 4)) return List.of();
            int y = sol(w, c[0], c[1], sol);
            if (y == Integer.MIN_VALUE) continue;

            // centre légèrement décalé dans la case tirée
            double cx = c[0] + 0.5 + (rnd.method_43057() - 0.5) * 0.5;
            double cz = c[1] + 0.5 + (rnd.method_43057() - 0.5) * 0.5;
            boolean trop = false;
            // Centres must be at least 2.5 apart in Manhattan distance.
            for (Flaque f : l) if (Math.abs(f.cx - cx) + Math.abs(f.cz - cz) < 2.5) trop = true;
            if (trop) continue;

            // Radius from 0.8 to 1.5 blocks.
            float rayon = 0.8f + rnd.method_43057() * 0.7f;
            int[] cases = cases(w, cx, cz, rayon, y, b);
            if (cases.length == 0) continue; // aucune case au sol

            l.add(new Flaque(cx, cz, rayon, rnd.method_43057(), cases,
                    gouttiere(w, cx, cz - 0.35 * rayon, y)));
        }
        return l;
    }

    // --- le creux ---

    /**
     * Cases au sol autour du centre, hors de la maison : x, y, z à la suite.
     */
    private static int[] cases(class_638 w, double cx, double cz, float r, int y,
                               class_238 maison) {
        // Room for 64 cells. With a radius of at most 1.5 the scan spans at most 5×5 cells.
        int[] tmp = new int[3 * 64];
        int k = 0;
        for (int x = class_3532.method_15357(cx - r - 0.5); x <= class_3532.method_15357(cx + r + 0.5); x++)
            for (int z = class_3532.method_15357(cz - r - 0.5); z <= class_3532.method_15357(cz + r + 0.5); z++) {
                // jamais sous la maison
                if (x >= maison.field_1323 && x + 1 <= maison.field_1320
                        && z >= maison.field_1321 && z + 1 <= maison.field_1324) continue;
                // Only cells whose floor is at exactly the puddle's height, so the puddle stays
                // flat.
                if (sol(w, x, z, y) != y) continue;
                if (k + 3 > tmp.length) break;
                tmp[k++] = x;
                tmp[k++] = y;
                tmp[k++] = z;
            }
        return Arrays.copyOf(tmp, k);
    }

    /** Y de la case libre posée sur un sol plein, près de la hauteur attendue, ou MIN_VALUE. */
    private static int sol(class_638 w, int x, int z, int attendu) {
        class_2338.class_2339 m = new class_2338.class_2339();
        // Scans from one above to one below the expected height and keeps the highest match.
        for (int y = attendu + 1; y >= attendu - 1; y--) {
            m.method_10103(x, y, z);
            if (w.method_8320(m).method_26220(w, m).method_1110()) {
                // pas dans un liquide
                if (!w.method_8316(m).method_15769()) return Integer.MIN_VALUE;
                m.method_10103(x, y - 1, z);
                // The block underneath must offer a solid upward face and hold no liquid.
                if (w.method_8320(m).method_26206(w, m, class_2350.field_11036)
                        && w.method_8316(m).method_15769()) return y;
            }
        }
        return Integer.MIN_VALUE;
    }

    // --- gouttière ---

    /**
     * Hauteur du premier bloc non vide au-dessus d'un point du sol, jusqu'à 8 blocs ;
     * 0 s'il n'y en a pas ou s'il est à moins de 3 blocs.
     */
    private static double gouttiere(class_638 w, double x, double z, int y) {
        class_2338.class_2339 m = new class_2338.class_2339();
        for (int h = 1; h <= 8; h++) {
            m.method_10103(class_3532.method_15357(x), y + h, class_3532.method_15357(z));
            // The result is absolute: with ground at 64 and a block 4 up, it returns 68 and the
            // drop appears at 67.95. Blocks 1 or 2 up give 0.
            if (!w.method_8320(m).method_26215()) return h >= 3 ? y + h : 0; // trop bas : pas de goutte
        }
        return 0;
    }

    private PeonFlaques() {}
}
