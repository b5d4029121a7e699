/*
 * Runs a scripted client performance bench when -Dpeon.perf is set. init hooks world-render events
 * to time each frame and its stages, and a client-tick state machine walks the fixed POINTS list.
 * For each point, tick() teleports by command, waits until loading settles, warms up, then opens a
 * Fenetre that the render hooks fill for DUREE ticks. The state machine, the render hooks and
 * appel() share the static courante window, which is non-null only while a measurement runs. After
 * the last point, termine() writes Markdown summaries, appends historique.csv, optionally dumps a
 * JFR recording and stops the local server.
 */
package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonMineBuilder;
import gg.solvenor.peon.PeonNet;

import java.io.File;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jdk.jfr.Configuration;
import jdk.jfr.Recording;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1659;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_318;

/**
 * Banc de performance, actif sous -Dpeon.perf : promene le client d'un point a
 * l'autre en spectateur, mesure chaque image rendue pendant une fenetre par point,
 * et ecrit le resume dans perf/ (avec un enregistrement JFR sur option).
 */
@Environment(EnvType.CLIENT)
public final class PeonBanc {

    private PeonBanc() {}

    /** Actif des que -Dpeon.perf est posee. */
    public static final boolean ACTIF = System.getProperty("peon.perf") != null;
    /** Les jetons de -Dpeon.perf : "jfr" = enregistrement JFR, "stop" = arrete le serveur local a la fin. */
    private static final java.util.List<String> OPTIONS = java.util.Arrays.asList(
            System.getProperty("peon.perf", "").toLowerCase(Locale.ROOT).split("[,;+]"));
    /**
     * Tokens are split on comma, semicolon or plus after lowercasing. The first token that is not
     * a keyword, 1, true or a duration becomes ETIQUETTE, else banc; for example
     * -Dpeon.perf=apres,jfr,10s gives label apres, JFR on and 10 s per point. The label names
     * screenshots, the .jfr and .md files, and historique.csv rows.
     */
    private static final boolean JFR = OPTIONS.contains("jfr");
    private static final boolean STOP = OPTIONS.contains("stop");
    /**
     * Quality handed to PeonPrefs.niveau: eleve gives 3, bas gives 1, anything else 2; eleve wins
     * when both appear.
     */
    private static final int NIVEAU = OPTIONS.contains("eleve") ? 3 : OPTIONS.contains("bas") ? 1 : 2;
    /** Nom de la passe (defaut : banc) ; un jeton en "Ns" regle la duree par point. */
    private static final String ETIQUETTE = OPTIONS.stream()
            .filter(o -> !o.isEmpty() && !o.equals("1") && !o.equals("true") && !o.equals("jfr")
                    && !o.equals("stop") && !o.equals("eleve") && !o.equals("bas") && !o.matches("\\d+s"))
            .findFirst().orElse("banc");
    /**
     * Measurement length in client ticks: the number before s times 20, so 10s gives 200 ticks;
     * without such a token it is 15 s, or 300 ticks. Only the first duration token counts.
     */
    private static final int DUREE = OPTIONS.stream().filter(o -> o.matches("\\d+s"))
            .map(o -> Integer.parseInt(o.substring(0, o.length() - 1)))
            .findFirst().orElse(15) * 20;

    private static final int Y = 64;

    /** Un point du banc : x/y/z relatifs a la parcelle si parcelle (y NaN = hauteur de
     *  la galerie 0), lacet/tangage de la camera. */
    private record Point(String nom, String quoi, boolean parcelle,
                         double x, double y, double z, float lacet, float tangage) {}
    /**
     * Visited in list order by index in tick(); names should stay distinct, because the
     * historique.csv comparison matches rows by point name.
     */
    private static final List<Point> POINTS = List.of(
            new Point("avenue",    "l'avenue depuis son entree nord",    false, 0.5, 71,   -29.5, 0, 9),
            new Point("parcelle",  "le domaine vu du ciel",              true,  36.5, 34,  62.5, 150, 38),
            new Point("hangar",    "dans le hangar",                     true,  21.5, 1,   -1.5,  180, 8),
            new Point("galerie",   "la galerie 0",                       true,  5.5,  Double.NaN, 0.5, -90, 0),
            new Point("vallee",    "la vallee de haut",                  false, -29.5, 112, -69.5, -25, 30));

    /** Les mesures d'un point : temps mural par image, temps processeur et allocations
     *  du fil de rendu, collecteur, appels, et temps par etape de l'image. */
    private static final class Fenetre {
        final Point point;
        /**
         * Frame durations in nanoseconds; the array doubles when full, so a long window never
         * drops frames, and n counts the filled slots.
         */
        long[] images = new long[4096];
        int n = 0;
        void image(long ns) {
            if (n == images.length) images = java.util.Arrays.copyOf(images, n * 2);
            images[n++] = ns;
        }
        /**
         * Window bounds from System.nanoTime, render-thread CPU time and allocated bytes summed
         * per frame, collector cycles and ms over the window, and appel() calls.
         */
        long debut, fin, filNs, octets, gcN, gcMs, appels;
        int pics;          // images a > 33 ms mur
        int picsFour;      // ... dont une image ou le four a cuit
        int cuites;        // cuissons du four cumulees
        /**
         * Wall time per frame stage, indexed by the TERRAIN to HORS constants; etape() adds to the
         * stage that just ended.
         */
        final long[] phases = new long[4];   // [TERRAIN, ENTITES, APRES, HORS]
        /**
         * PeonProfil.totaux() snapshots from window start and end; chiffres() reads their
         * difference through PeonProfil.ecart.
         */
        long[] profil0, profil1;
        int entites, geantsSuivis;
        /**
         * Set when loading gave up after more than 800 ticks; the summary table flags the row.
         */
        boolean incomplet;
        Fenetre(Point p) { this.point = p; }
    }
    private static final List<Fenetre> FAITES = new ArrayList<>();
    /**
     * Non-null only from CHAUFFE to MESURE; each render hook and appel() reads it once into a
     * local and does nothing when it is null.
     */
    private static Fenetre courante = null;

    private static final ThreadMXBean FILS = ManagementFactory.getThreadMXBean();
    private static final int TERRAIN = 0, ENTITES = 1, APRES = 2, HORS = 3;
    /**
     * Timing marks carried from one frame or stage to the next; zero in debutImage or marque means
     * there is no previous mark, so the first interval after a window opens is not counted.
     */
    private static long debutImage = 0, marque = 0, filAvant = 0, octetsAvant = 0;
    private static int etape = HORS;

    public static void init() {
        if (!ACTIF) return;
        // START closes the previous frame and opens TERRAIN; BEFORE_ENTITIES switches to ENTITES.
        WorldRenderEvents.START.register(c -> debutImage());
        WorldRenderEvents.BEFORE_ENTITIES.register(c -> etape(ENTITES));
        // Deux phases autour de la phase par defaut : l'une avant les rendus apres
        // entites, l'autre apres eux.
        class_2960 avant = class_2960.method_60655("peon", "banc_avant");
        class_2960 apres = class_2960.method_60655("peon", "banc_apres");
        WorldRenderEvents.AFTER_ENTITIES.addPhaseOrdering(avant, Event.DEFAULT_PHASE);
        WorldRenderEvents.AFTER_ENTITIES.addPhaseOrdering(Event.DEFAULT_PHASE, apres);
        // The APRES stage therefore spans the AFTER_ENTITIES listeners in the default phase, and
        // HORS covers everything from there until the next START.
        WorldRenderEvents.AFTER_ENTITIES.register(avant, c -> etape(APRES));
        WorldRenderEvents.AFTER_ENTITIES.register(apres, c -> etape(HORS));
        // Each end of client tick drives the state machine in tick().
        ClientTickEvents.END_CLIENT_TICK.register(PeonBanc::tick);
        System.out.println("[Peon] banc arme : " + ETIQUETTE + ", " + (DUREE / 20) + " s par point"
                + (JFR ? ", jfr" : "") + (STOP ? ", stop" : ""));
    }

    /**
     * At each frame start, the interval since the previous start becomes that frame's wall time,
     * and the CPU and allocation deltas since then are credited to the same frame. A 40 ms frame
     * counts as a pic, and also as picsFour if PeonCuisson.cuites() returned more than zero.
     */
    private static void debutImage() {
        long t = System.nanoTime();
        etape(TERRAIN, t);
        long fil = FILS.getCurrentThreadCpuTime();
        long oct = alloue();
        Fenetre f = courante;
        // debutImage is zero right after CHAUFFE, so the first START in a window only sets the
        // marks and records no frame.
        if (f != null && debutImage != 0) {
            f.image(t - debutImage);
            int c = PeonCuisson.cuites();
            f.cuites += c;
            if (t - debutImage > 33_000_000L) {
                f.pics++;
                if (c > 0) f.picsFour++;
            }
            f.filNs += fil - filAvant;
            f.octets += oct - octetsAvant;
        }
        // Marks advance even with no window open, but CHAUFFE resets debutImage, so no interval
        // reaches back before a window.
        debutImage = t; filAvant = fil; octetsAvant = oct;
    }

    private static void etape(int e) { etape(e, System.nanoTime()); }
    /**
     * Credits the time since marque to the stage that was running, then starts stage e at t; with
     * marque at zero nothing is credited.
     */
    private static void etape(int e, long t) {
        Fenetre f = courante;
        if (f != null && marque != 0) f.phases[etape] += t - marque;
        marque = t;
        etape = e;
    }

    /** Compte un appel pendant la mesure en cours. */
    public static void appel() { Fenetre f = courante; if (f != null) f.appels++; }

    /** Octets alloues par ce fil (0 si la JVM ne l'expose pas). */
    private static long alloue() {
        // Uses the com.sun.management extension when the platform bean implements it; otherwise
        // every delta is 0 and ko/img reads 0.
        return FILS instanceof com.sun.management.ThreadMXBean t ? t.getCurrentThreadAllocatedBytes() : 0;
    }
    /** {cycles, ms} du collecteur, tous ramasseurs confondus. */
    private static long[] gc() {
        long n = 0, ms = 0;
        for (GarbageCollectorMXBean g : ManagementFactory.getGarbageCollectorMXBeans()) {
            // getCollectionCount and getCollectionTime return -1 when a collector does not report
            // them, so negatives are clamped to 0 instead of lowering the sum.
            n += Math.max(0, g.getCollectionCount());
            ms += Math.max(0, g.getCollectionTime());
        }
        return new long[] { n, ms };
    }

    // === Orchestration ===

    private enum Etat { CONNEXION, PREPARE, MINE, VA, CHARGE, CHAUFFE, MESURE, FINI }
    /**
     * tick() goes CONNEXION, PREPARE, then loops MINE, VA, CHARGE, CHAUFFE, MESURE once per point,
     * until MINE calls termine, which sets FINI.
     */
    private static Etat etat = Etat.CONNEXION;
    /**
     * attente counts down ticks skipped before the current state acts; stables counts consecutive
     * ready ticks, and charge counts all ticks spent loading the current point.
     */
    private static int attente = 0, index = 0, stables = 0, charge = 0;
    private static long[] gcAvant;
    private static Recording enregistrement;

    /**
     * Does nothing until field_1724 and field_1687 are both set; the state is kept, so the bench
     * resumes where it stopped.
     */
    private static void tick(class_310 mc) {
        if (etat == Etat.FINI) return;
        if (mc.field_1724 == null || mc.field_1687 == null) return;
        if (mc.field_1755 != null && etat != Etat.CONNEXION) mc.method_1507(null);
        // While a wait is pending the state is not examined; each case sets attente to schedule
        // its successor.
        if (attente > 0) { attente--; return; }
        switch (etat) {
            case CONNEXION -> {
                if (PeonClientState.minePos == 0L) return; // pas encore de parcelle recue
                // preparer runs once, then 40 ticks pass before PREPARE.
                preparer(mc);
                etat = Etat.PREPARE;
                attente = 40;
            }
            case PREPARE -> {
                // Sends PeonNet.Action(14, 0) once, then leaves 100 ticks before the first point.
                ClientPlayNetworking.send(new PeonNet.Action(14, 0));
                etat = Etat.MINE;
                attente = 100;
            }
            case MINE -> {
                // index grows only in MESURE, so this branch is reached only after every point has
                // been measured.
                if (index >= POINTS.size()) { termine(mc); return; }
                Point p = POINTS.get(index);
                va(mc, p);
                etat = Etat.VA;
                attente = 20;
                // Both counters restart, so one point's loading never counts toward the next.
                stables = 0;
                charge = 0;
            }
            // VA and CHARGE share one body: the first tick after the 20-tick wait switches to
            // CHARGE, and from then on charge counts every tick.
            case VA, CHARGE -> {
                etat = Etat.CHARGE;
                charge++;
                // Pret = rendu pret, aucun morceau en attente, chunks charges autour.
                boolean pret = mc.field_1769.method_3281()
                        && mc.field_1769.method_34810().method_34845() == 0
                        && chunksAutour(mc, 6);
                // Any tick that is not ready resets stables, so the 40 must be consecutive; with
                // every tick ready, the point leaves loading 40 ticks after the wait.
                stables = pret ? stables + 1 : 0;
                if (stables >= 40 || charge > 800) { // 2 s calme, ou 40 s = vue incomplete
                    etat = Etat.CHAUFFE;
                    attente = 60;
                    Point p = POINTS.get(index);
                    // The angles are applied again after loading, then 60 warm-up ticks pass
                    // before the window opens.
                    mc.field_1724.method_36456(p.lacet());
                    mc.field_1724.method_36457(p.tangage());
                    if (charge > 800) System.out.println("[Peon] banc : terrain incomplet a "
                            + p.nom());
                }
            }
            case CHAUFFE -> {
                Point p = POINTS.get(index);
                courante = new Fenetre(p);
                // charge still holds the final loading count, so the same 800-tick limit marks the
                // window.
                courante.incomplet = charge > 800;
                courante.debut = System.nanoTime();
                courante.profil0 = PeonProfil.totaux();
                gcAvant = gc();
                // Resetting both marks makes the first frame and first stage of the window start
                // fresh instead of reaching into the warm-up.
                debutImage = 0;
                marque = 0;
                // The recording starts once, at the first window, and runs across every later
                // point until termine.
                if (JFR && enregistrement == null) demarrerJfr();
                etat = Etat.MESURE;
                // The window stays open for DUREE ticks, while the render hooks fill courante.
                attente = DUREE;
                System.out.println("[Peon] banc : mesure " + p.nom());
            }
            case MESURE -> {
                Fenetre f = courante;
                // courante is cleared first, so render hooks stop writing before the totals are
                // read.
                courante = null;
                f.fin = System.nanoTime();
                f.profil1 = PeonProfil.totaux();
                // Collector deltas are taken against the CHAUFFE snapshot; entity and tracked
                // counts come from the end of the window.
                long[] g = gc();
                f.gcN = g[0] - gcAvant[0];
                f.gcMs = g[1] - gcAvant[1];
                f.entites = mc.field_1687.method_18120();
                f.geantsSuivis = PeonAncres.arbres().size() + PeonAncres.maisons().size();
                FAITES.add(f);
                System.out.println("[Peon] banc : " + ligne(f));
                // Une capture d'ecran par point.
                class_318.method_22690(mc.field_1697,
                        "perf_" + ETIQUETTE + "_" + f.point.nom() + ".png",
                        mc.method_1522(), t -> {});
                // Back to MINE, which moves to the next point or finishes.
                index++;
                etat = Etat.MINE;
            }
            case FINI -> { }
        }
    }

    /** Reglages fixes pour que les passes se comparent. */
    private static void preparer(class_310 mc) {
        // Fixed window size and options keep passes comparable; the log line below reports
        // 1600x900 and distance 12.
        mc.method_22683().method_36813(1600, 900);
        mc.field_1690.method_42474().method_41748(3);
        mc.field_1690.method_41808().method_41748(70);
        mc.field_1690.method_42524().method_41748(260);
        mc.field_1690.method_42433().method_41748(false);
        mc.field_1690.method_42503().method_41748(12);
        mc.field_1690.field_1837 = false;
        mc.field_1690.method_42539().method_41748(class_1659.field_7538);
        // Quality comes from NIVEAU, then spectator mode and a fixed time are set through
        // commande.
        PeonPrefs.niveau(NIVEAU);
        commande(mc, "gamemode spectator");
        commande(mc, "time set 6000");
        System.out.println("[Peon] banc : qualite " + NIVEAU + ", fenetre 1600x900, distance 12");
    }

    /** tp du spectateur par commande. Parcelle -> coordonnees monde. */
    private static void va(class_310 mc, Point p) {
        if (PeonIntro.actif()) PeonIntro.arrete(mc, true);
        // The time is set again at every point, not only in preparer.
        commande(mc, "time set 6000");
        double x = p.x(), y = p.y(), z = p.z();
        // Plot-relative points are offset by the block position decoded from
        // PeonClientState.minePos; a NaN y is first replaced by galleryY(0) and then offset like
        // the others. With minePos at 100, 60, 200, the hangar point becomes 121.5, 61, 198.5.
        if (p.parcelle()) {
            class_2338 o = class_2338.method_10092(PeonClientState.minePos);
            if (Double.isNaN(y)) y = PeonMineBuilder.galleryY(0);
            x += o.method_10263(); y += o.method_10264(); z += o.method_10260();
        }
        // Locale.ROOT keeps the decimal point a dot in the command whatever the system locale.
        commande(mc, String.format(Locale.ROOT, "tp @s %.2f %.2f %.2f %.1f %.1f",
                x, y, z, p.lacet(), p.tangage()));
    }

    /** Tous les chunks dans r autour du spectateur sont charges. */
    private static boolean chunksAutour(class_310 mc, int r) {
        // With r = 6 this checks a 13 by 13 square, 169 columns around the coordinates from
        // method_31476, and stops at the first one method_12123 rejects.
        int cx = mc.field_1724.method_31476().field_9181, cz = mc.field_1724.method_31476().field_9180;
        for (int dx = -r; dx <= r; dx++)
            for (int dz = -r; dz <= r; dz++)
                if (!mc.field_1687.method_2935().method_12123(cx + dx, cz + dz)) return false;
        return true;
    }

    private static void commande(class_310 mc, String c) {
        // With no method_1562 value the command is dropped silently, so preparer, va and the stop
        // request then have no effect.
        if (mc.method_1562() != null) mc.method_1562().method_45730(c);
    }

    /**
     * Uses the JDK's built-in profile configuration; a failure is logged and the bench continues.
     */
    private static void demarrerJfr() {
        try {
            enregistrement = new Recording(Configuration.getConfiguration("profile"));
            enregistrement.setName("peon-banc");
            enregistrement.start();
        } catch (Exception e) {
            System.out.println("[Peon] banc : jfr indisponible (" + e + ")");
        }
    }

    /** Fin des points : ecriture des resultats, /stop si demande et serveur local,
     *  puis fermeture du client. */
    private static void termine(class_310 mc) {
        etat = Etat.FINI;
        // Results go to a perf directory under field_1697, the same base the screenshots use.
        File dir = new File(mc.field_1697, "perf");
        dir.mkdirs();
        // Stops, dumps to <label>.jfr and closes the recording; any failure is logged and does not
        // block the summary.
        if (enregistrement != null) {
            try {
                enregistrement.stop();
                enregistrement.dump(new File(dir, ETIQUETTE + ".jfr").toPath());
                enregistrement.close();
            } catch (Exception e) {
                System.out.println("[Peon] banc : jfr non ecrit (" + e + ")");
            }
        }
        // A failure in ecrit is only logged, so the client still shuts down.
        try { ecrit(dir); } catch (Exception e) {
            System.out.println("[Peon] banc : resume non ecrit (" + e + ")"); }
        System.out.println("[Peon] BANC TERMINE : " + new File(dir, "resume.md").getAbsolutePath());
        String adresse = System.getProperty("peon.serveur", "localhost");
        // stop is sent only when requested and when peon.serveur, defaulting to localhost, starts
        // with localhost or 127.0.0.1.
        if (STOP && (adresse.startsWith("localhost") || adresse.startsWith("127.0.0.1")))
            commande(mc, "stop");
        mc.method_1592();
    }

    // === Resume ===

    /** Les chiffres du point, une seule source pour la console, le tableau et le CSV. */
    private static Map<String, String> chiffres(Fenetre f) {
        // Insertion order matters: ecrit builds the table header from the first window's keys and
        // each row from another window's values.
        Map<String, String> m = new LinkedHashMap<>();
        double s = (f.fin - f.debut) / 1e9;
        // n is clamped to 1 for per-frame averages, while i/s uses the raw count, so an empty
        // window gives 0.
        int n = Math.max(1, f.n);
        long[] t = java.util.Arrays.copyOf(f.images, f.n);
        java.util.Arrays.sort(t);
        long somme = 0, max = 0;
        for (long v : t) { somme += v; max = Math.max(max, v); }
        // For the 1% low, k is the number of slowest frames, at least one, and their rate is k
        // frames over their summed time. With 900 frames, k is 9; if those took 270 ms the value
        // is 9e9 / 2.7e8, shown as 33.
        int k = Math.max(1, f.n / 100);
        long lentes = 0;
        for (int i = Math.max(0, f.n - k); i < f.n; i++) lentes += t[i];
        double ips = f.n / s;
        m.put("i/s", fmt(ips, 0));
        m.put("1% bas", fmt(f.n == 0 ? 0.0 : 1e9 * k / Math.max(1, lentes), 0));
        m.put("ms moy", fmt(somme / 1e6 / n, 2));
        m.put("ms max", fmt(max / 1e6, 1));
        m.put("pics", f.pics + " (" + f.picsFour + " four)"); // > 33 ms
        m.put("cuits", String.valueOf(f.cuites));
        m.put("fil ms", fmt(f.filNs / 1e6 / n, 2));
        m.put("ko/img", fmt(f.octets / 1024.0 / n, 0));
        m.put("gc", f.gcN + " (" + f.gcMs + " ms)");
        m.put("appels", fmt(f.appels / (double) n, 0));
        // Les 4 etapes murales, puis les profils.
        m.put("terrain", fmt(f.phases[TERRAIN] / 1e6 / n, 2));
        m.put("entites", fmt(f.phases[ENTITES] / 1e6 / n, 2));
        m.put("apres", fmt(f.phases[APRES] / 1e6 / n, 2));
        m.put("reste", fmt(f.phases[HORS] / 1e6 / n, 2));
        // ecart gives four values per name in PeonProfil.NOMS, time at offset 0 and count at
        // offset 1, and a final entry read as coupes.
        double[] d = PeonProfil.ecart(f.profil0, f.profil1);
        for (int c = 0; c < PeonProfil.NOMS.length; c++) {
            m.put(PeonProfil.NOMS[c] + " ms", fmt(d[c * 4] / 1e6 / n, 2));
            m.put(PeonProfil.NOMS[c] + " n", fmt(d[c * 4 + 1] / n, 0));
        }
        m.put("quads", fmt(PeonProfil.somme(d, 2) / n, 0));
        m.put("lum", fmt(PeonProfil.somme(d, 3) / n, 0));
        m.put("coupes", fmt(d[d.length - 1] / n, 0));
        m.put("entites vues", String.valueOf(f.entites));
        return m;
    }

    /**
     * One console line: the point name followed by every key=value from chiffres.
     */
    private static String ligne(Fenetre f) {
        StringBuilder b = new StringBuilder(f.point.nom());
        for (var e : chiffres(f).entrySet())
            b.append("  ").append(e.getKey()).append('=').append(e.getValue());
        return b.toString();
    }

    /** resume.md et &lt;etiquette&gt;.md = cette passe ; historique.csv = un rang par point et par passe. */
    private static void ecrit(File dir) throws Exception {
        // One minute stamp heads the Markdown and starts every CSV row of this pass.
        String quand = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        StringBuilder md = new StringBuilder();
        md.append("# Peon — banc de performance (`-Pperf`)\n\n");
        md.append("Passe **").append(ETIQUETTE).append("**, ").append(quand)
                .append(", qualite ")
                .append(new String[]{ "Coupe", "Bas", "Moyen", "Eleve" }[NIVEAU])
                .append(", 1600x900, distance 12, ").append(DUREE / 20)
                .append(" s par point.\n\n");
        md.append("`fil ms` = temps processeur du fil de rendu par image (ce qui compare sur une machine partagee) ; ")
                .append("`terrain` / `entites` / `apres` / `reste` = ms murales par etape de l'image (`reste` : translucide, particules, post, HUD, echange des tampons) ; ")
                .append("`geant ms`, `perso ms`... = nos rendus, mesures de l'interieur.\n\n");
        // Every window yields the same keys in the same order, so the first window's keys head
        // every column.
        List<String> cles = new ArrayList<>(chiffres(FAITES.get(0)).keySet());
        md.append("| point | ").append(String.join(" | ", cles)).append(" |\n");
        md.append("|---|").append("---:|".repeat(cles.size())).append('\n');
        StringBuilder csv = new StringBuilder();
        for (Fenetre f : FAITES) {
            Map<String, String> c = chiffres(f);
            md.append("| ").append(f.point.nom())
                    .append(f.incomplet ? " (terrain incomplet)" : "").append(" | ")
                    .append(String.join(" | ", c.values())).append(" |\n");
            // Rows are date;label;point followed by key=value fields, the format the comparison
            // below parses back.
            csv.append(quand).append(';').append(ETIQUETTE).append(';').append(f.point.nom());
            for (var e : c.entrySet()) csv.append(';').append(e.getKey()).append('=').append(e.getValue());
            csv.append('\n');
        }
        md.append("\nPoints : ");
        for (Point p : POINTS) md.append(p.nom()).append(" = ").append(p.quoi()).append(" ; ");
        md.append("\n");
        // Contre les passes "avant" deja consignees dans l'historique.
        File hist = new File(dir, "historique.csv");
        // Only passes not labelled avant are compared, and this pass's rows are appended after the
        // read, so a pass is never compared with itself.
        if (hist.exists() && !ETIQUETTE.equals("avant")) {
            Map<String, Map<String, String>> avant = new LinkedHashMap<>();
            for (String l : java.nio.file.Files.readAllLines(hist.toPath(),
                    java.nio.charset.StandardCharsets.UTF_8)) {
                String[] v = l.split(";");
                // Rows need more than three fields and the label avant; a later row for the same
                // point replaces an earlier one, so the most recent avant pass wins.
                if (v.length > 3 && v[1].equals("avant")) {
                    Map<String, String> kv = new LinkedHashMap<>();
                    for (int i = 3; i < v.length; i++) {
                        int eg = v[i].indexOf('=');
                        // Split at the first =, so values may contain = themselves; a field with
                        // no key before = is skipped.
                        if (eg > 0) kv.put(v[i].substring(0, eg), v[i].substring(eg + 1));
                    }
                    if (!kv.isEmpty()) avant.put(v[2], kv);
                }
            }
            String[] cols = { "i/s", "1% bas", "ms moy", "ms max", "pics", "fil ms", "ko/img", "appels" };
            if (!avant.isEmpty()) {
                md.append("\n## Contre la derniere passe « avant »\n\n");
                md.append("| point | ").append(String.join(" | ", cols)).append(" |\n")
                        .append("|---|").append("---:|".repeat(cols.length)).append('\n');
                for (Fenetre f : FAITES) {
                    Map<String, String> a = avant.get(f.point.nom());
                    // Points absent from the avant history get no row.
                    if (a == null) continue;
                    Map<String, String> c = chiffres(f);
                    md.append("| ").append(f.point.nom());
                    // Each cell reads old → new; keys missing from the old row show ?.
                    for (String k : cols)
                        md.append(" | ").append(a.getOrDefault(k, "?")).append(" → ").append(c.get(k));
                    md.append(" |\n");
                }
            }
        }
        // resume.md is overwritten by every pass and <label>.md keeps one file per label, while
        // historique.csv is opened with CREATE and APPEND, so the first pass starts it and later
        // passes add to it.
        Files.writeString(new File(dir, "resume.md").toPath(), md,
                java.nio.charset.StandardCharsets.UTF_8);
        Files.writeString(new File(dir, ETIQUETTE + ".md").toPath(), md,
                java.nio.charset.StandardCharsets.UTF_8);
        // Un rang par point et par passe.
        Files.writeString(hist.toPath(), csv, java.nio.charset.StandardCharsets.UTF_8,
                java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
    }

    /** Format fixe (Locale.ROOT) pour des tableaux lisibles partout. */
    private static String fmt(double v, int d) {
        // Locale.ROOT gives a dot decimal separator everywhere, so fmt(33.33, 0) gives 33 and the
        // CSV values read the same on any machine.
        return String.format(Locale.ROOT, "%." + d + "f", v);
    }
}
