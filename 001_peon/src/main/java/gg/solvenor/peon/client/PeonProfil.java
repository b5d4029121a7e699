package gg.solvenor.peon.client;

import gg.solvenor.peon.client.mixin.PeonWorldRendererAccessor;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4076;
import net.minecraft.class_4604;
import net.minecraft.class_846;

/**
 * Profileur du rendu du mod. Activé par {@code -Dpeon.profil} ou par le banc
 * (cf. {@link #ACTIF}) — défaut OFF.
 *
 * <p>Cumule par poste ({@link #NOMS} : geant, perso, asc, ombres, flaques, autre)
 * la durée, le nombre de dessins, les quads et la lumière, plus un compteur de
 * coupes frustum.
 *
 * <p>Une ligne toutes les 100 ticks sur {@code System.out} :
 * {@code [Peon] profil : fps=…  modeles/img=…  …  @ x y z}.
 */
@Environment(EnvType.CLIENT)
public final class PeonProfil {
    private PeonProfil() {}

    /** Actif si {@code -Dpeon.profil} ou si le banc ({@link PeonBanc}) tourne. */
    public static final boolean ACTIF = System.getProperty("peon.profil") != null
            || PeonBanc.ACTIF;

    /** Optimisations de la scène 3D. Défaut ON ; {@code -Dpeon.lent} les coupe. */
    public static final boolean OPTIM = System.getProperty("peon.lent") == null;

    // —— cumuls ————————————————————————————————————————————————
    // Postes.
    public static final int GEANT = 0, PERSO = 1, ASC = 2, OMBRES = 3, FLAQUES = 4, AUTRE = 5;
    public static final String[] NOMS = { "geant", "perso", "asc", "ombres", "flaques", "autre" };

    // [poste*4 + 0..3] = (ns, n, quads, lum), plus un compteur global de coupes
    // frustum placé en fin de tableau.
    private static final long[] TOTAUX = new long[NOMS.length * 4 + 1];
    /**
     * Snapshot of TOTAUX at the last emitted line. tick() subtracts it to get the window.
     */
    private static long[] releve = new long[TOTAUX.length];
    private static int images;
    private static int ticks;

    /**
     * The last slot is the frustum-cut counter. With 6 postes: 6 × 4 = 24, so this index is 24 and
     * TOTAUX holds 25 longs.
     */
    private static final int DESSINS = TOTAUX.length - 1;

    /** Un dessin classé dans {@link #AUTRE}. */
    public static void rendu(int q, int lum, long ns) {
        rendu(AUTRE, q, lum, ns);
    }

    /** Un dessin du poste donné : durée, quads et lumière. */
    public static void rendu(int poste, int q, int lum, long ns) {
        // Each poste owns four consecutive slots, e.g. OMBRES (3) writes slots 12 to 15.
        int b = poste * 4;
        TOTAUX[b]     += ns;
        TOTAUX[b + 1] += 1;
        TOTAUX[b + 2] += q;
        TOTAUX[b + 3] += lum;
    }

    /** Un dessin économisé par une coupe frustum. */
    public static void coupe() {
        TOTAUX[DESSINS] += 1;
    }

    /** Copie des cumuls, pour mesurer une fenêtre par différence ({@link #ecart}). */
    public static long[] totaux() {
        // A copy, so later rendu() calls don't change a snapshot a caller holds.
        return TOTAUX.clone();
    }

    /** Cumuls de {@code b} − {@code a} (la fenêtre écoulée entre les deux). */
    public static double[] ecart(long[] a, long[] b) {
        double[] d = new double[a.length];
        for (int i = 0; i < a.length; i++) d[i] = b[i] - a[i];
        return d;
    }

    /** Somme d'une colonne (0 ns, 1 n, 2 q, 3 lum) sur les postes du mod. */
    public static double somme(double[] d, int col) {
        double s = 0;
        // Only the poste columns are summed; the cut counter at the end is never included.
        for (int c = 0; c < NOMS.length; c++) s += d[c * 4 + col];
        return s;
    }

    /** Émet une ligne toutes les 100 ticks. */
    public static void tick(class_310 mc) {
        if (!ACTIF) return;
        // Pre-increment: the first line comes out on the 100th call.
        if (++ticks % 100 != 0) return;

        // At least 1 avoids dividing by zero when no image finished in the window; the averages
        // are then the raw window totals.
        int img = Math.max(1, images);
        double[] d = ecart(releve, TOTAUX);
        // Re-snapshot after the difference, so the next window starts here.
        releve = TOTAUX.clone();
        String ou = mc.field_1724 == null ? "?"
                : String.format(Locale.ROOT, "%.0f %.0f %.0f",
                        mc.field_1724.method_23317(), mc.field_1724.method_23318(), mc.field_1724.method_23321());
        System.out.println(String.format(Locale.ROOT,
                "[Peon] profil : fps=%d  modeles/img=%.1f  coupes/img=%.1f  quads/img=%.0f  "
                        + "lum/img=%.0f  ms/img=%.2f  @ %s",
                mc.method_47599(), somme(d, 1) / img, d[DESSINS] / img,
                somme(d, 2) / img, somme(d, 3) / img, somme(d, 0) / 1e6 / img, ou));
        images = 0;
    }

    // —— coupe frustum ————————————————————————————————
    /**
     * La boîte {@code (x0,y0,z0)-(x1,y1,z1)} est-elle visible ?
     *
     * <p>Deux tests :
     * <ol>
     *   <li>le frustum vanilla ;</li>
     *   <li>les sections de rendu retenues pour l'image (hors Sodium).</li>
     * </ol>
     * Sans frustum ou sans section retenue, tout est tenu pour visible.
     */
    public static boolean visible(class_310 mc,
                                  double x0, double y0, double z0,
                                  double x1, double y1, double z1) {
        class_4604 f = ((PeonWorldRendererAccessor) mc.field_1769).peon$frustum();
        if (f == null) return true;
        boolean v = f.method_23093(new class_238(x0, y0, z0, x1, y1, z1))
                && sectionVue(mc, x0, y0, z0, x1, y1, z1);
        // Cuts are counted only while profiling is active.
        if (!v && ACTIF) coupe();
        return v;
    }

    // —— sections retenues pour l'image en cours —————————
    private static final boolean SODIUM = FabricLoader.getInstance().isModLoaded("sodium");

    /** Au-delà de ce nombre de sections couvertes, la boîte est tenue pour visible. */
    private static final int CADRE = 64;

    /** Sections retenues pour l'image en cours, une clé long par section. */
    private static final LongOpenHashSet SECTIONS = new LongOpenHashSet();

    /** Vrai entre {@link #sectionsChoisies} et {@link #finImage}. */
    private static boolean enImage = false;
    /** Sections déjà relues pour cette image : on ne les relit qu'une fois. */
    private static boolean relue = false;

    /** Le dessin d'une image commence ; les sections seront relues au premier test. */
    public static void sectionsChoisies() {
        enImage = true;
        relue = false;
    }

    /** L'image est finie : on ne lit plus les sections, et on la compte. */
    public static void finImage() {
        enImage = false;
        // Images are counted only here, so tick() averages over finished images.
        images++;
    }

    /** Une section retenue touche-t-elle la boîte ? */
    private static boolean sectionVue(class_310 mc,
                                      double x0, double y0, double z0,
                                      double x1, double y1, double z1) {
        if (SODIUM || !enImage) return true;        // avec Sodium ou hors image, pas de test
        // The first test after sectionsChoisies() rebuilds the set. Later tests in the same image
        // reuse it.
        if (!relue) {
            SECTIONS.clear();
            for (class_846.class_851 s : ((PeonWorldRendererAccessor) mc.field_1769).peon$sections()) {
                class_2338 o = s.method_3670();
                // Block origin >> 4 gives section coordinates, packed with the same key used for
                // the lookups below.
                SECTIONS.add(class_4076.method_18685(
                        o.method_10263() >> 4, o.method_10264() >> 4, o.method_10260() >> 4));
            }
            relue = true;
        }
        if (SECTIONS.isEmpty()) return true;        // pas de vue, pas de coupe

        // Floor then an arithmetic shift gives the right section for negatives, e.g. -1.5 → -2 →
        // -2 >> 4 = -1.
        int sx0 = class_3532.method_15357(x0) >> 4, sx1 = class_3532.method_15357(x1) >> 4;
        int sy0 = class_3532.method_15357(y0) >> 4, sy1 = class_3532.method_15357(y1) >> 4;
        int sz0 = class_3532.method_15357(z0) >> 4, sz1 = class_3532.method_15357(z1) >> 4;
        // A box covering more than CADRE sections (e.g. 5×5×3 = 75) skips the loop and counts as
        // visible, which bounds the lookups per test.
        if ((sx1 - sx0 + 1) * (sy1 - sy0 + 1) * (sz1 - sz0 + 1) > CADRE) return true;
        for (int sx = sx0; sx <= sx1; sx++)
            for (int sy = sy0; sy <= sy1; sy++)
                for (int sz = sz0; sz <= sz1; sz++)
                    if (SECTIONS.contains(class_4076.method_18685(sx, sy, sz))) return true;
        return false;
    }
}
