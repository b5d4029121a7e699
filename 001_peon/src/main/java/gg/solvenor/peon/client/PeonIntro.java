package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonCirculation;
import gg.solvenor.peon.PeonNet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1101;
import net.minecraft.class_1109;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5498;
import net.minecraft.class_5819;
import net.minecraft.class_638;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * La cinématique d'intro : une voiture suit un tracé jusqu'au chantier, filmée par une caméra
 * propre au client qui enchaîne plusieurs plans, avec sons et particules à la cadence.
 */
@Environment(EnvType.CLIENT)
public final class PeonIntro {

    private PeonIntro() {}

    /* ========= La partition ========= */
    static final double T_TITRE     = 3.6;
    static final double T_DEPART    = 1.2;   // départ de la voiture
    static final double VITESSE     = 4.3;   // vitesse de croisière (blocs/s)
    static final double T_ACCEL     = 1.5;   // durée de l'accélération
    static final double T_FREIN     = 2.4;   // durée du freinage
    static final double T_BOSSE     = 19.6;  // passage sur la bosse
    static final double T_GRUE      = 9.0;
    static final double T_POURSUITE = 19.2;

    static final String VOITURE = "auto_citadine";

    /* ========= Les répliques ========= */
    @Environment(EnvType.CLIENT)
    record Replique(double t, String cle, String humeur, String dessin) {}
    /** Un temps négatif se compte à partir de l'arrivée (voir quand()). */
    static final Replique[] REPLIQUES = {
        new Replique(0.3, "peon.intro.0", null, "route"),
        new Replique(4.2, "peon.intro.1", "joie", null),
        new Replique(8.2, "peon.intro.2", "clin", null),
        new Replique(12.0, "peon.intro.3", "curieux", "frappe"),
        new Replique(15.8, "peon.intro.4", "surprise", "faille"),
        new Replique(19.6, "peon.intro.5", "fache", null),
        new Replique(22.3, "peon.intro.6", "repos", "embauche"),
        new Replique(25.9, "peon.intro.7", "joie", "voisins"),
        new Replique(-1.8, "peon.intro.8", "triste", "panne"),
        new Replique(-6.0, "peon.intro.9", "joie", null)
    };

    /* ========= État ========= */
    private static long demandee = Long.MIN_VALUE; // position (encodée) en attente de lancement
    private static int  attente;

    private static boolean actif;
    private static long    t0;          // nanotime de départ
    /* Temps figé du film (négatif : horloge libre). */
    static double  tFige = -1;
    private static class_2338 origine;
    private static Route route;
    private static int     cote;      // -1 si l'origine est en x négatif, 1 sinon
    private static double  zDepart;   // z de départ de la voiture
    private static double  xVoie;     // x de la voie suivie
    private static boolean hudAvant;
    private static class_5498 vueAvant;

    /* Caméra propre au client, posée par pose(). */
    private static double camX, camY, camZ;
    private static float camLacet, camTangage;
    private static final boolean[] FAIT = new boolean[16];
    private static double derniereFumee;
    private static Moteur moteur;
    /* Nombre de ticks où le départ a été retardé en attendant les chunks du tracé. */
    private static int retenue;

    public static void demande(long maLocation) {
        // Zero counts as "no position". Long.MIN_VALUE marks an empty request everywhere else.
        if (maLocation == 0) return;
        demandee = maLocation;
        attente  = 0;
    }

    public static boolean actif() { return actif; }

    /** Les véhicules de la ville sont cachés pendant le film. */
    public static boolean cache(class_1297 e) {
        return actif && e instanceof PeonCirculation.Vehicule;
    }

    /** Temps écoulé sur l'horloge du film, ou le temps figé s'il y en a un. */
    static double t() {
        return tFige >= 0 ? tFige : (System.nanoTime() - t0) / 1e9;
    }

    /** L'instant où la voiture s'arrête au bout du tracé. */
    static double arrivee() { return T_DEPART + route.longueur() / VITESSE + (T_ACCEL + T_FREIN) / 2; }

    /** La fin du film. */
    static double fin() { return arrivee() + 12.2; }

    /** Instant absolu d'une réplique ; un temps négatif est relatif à l'arrivée. */
    static double quand(Replique r) { return r.t() >= 0 ? r.t() : arrivee() - r.t(); }

    public static void tick(class_310 mc) {
        if (!actif) {
            if (demandee == Long.MIN_VALUE) return;
            if (mc.field_1724 == null || mc.field_1687 == null) return;
            // On attend qu'aucun écran ne soit ouvert ; on abandonne après 1200 ticks.
            if (mc.field_1755 != null || mc.method_18506() != null) {
                // At 20 ticks per second, 1200 ticks is one minute. After that the request is
                // dropped rather than started late.
                if (++attente > 1200) demandee = Long.MIN_VALUE;
                return;
            }
            lance(mc, class_2338.method_10092(demandee));
            demandee = Long.MIN_VALUE;
            return;
        }
        if (mc.field_1724 == null || mc.field_1687 == null) { arrete(mc, false); return; }

        // Un autre écran que celui de l'intro l'interrompt.
        if (!(mc.field_1755 instanceof PeonIntroScreen)) {
            if (mc.field_1755 != null) { arrete(mc, true); return; }
            mc.method_1507(new PeonIntroScreen());
        }
        double t = t();

        // Tant que les chunks du tracé ne sont pas chargés, on retarde le début du film (160 ticks au plus).
        if (t < T_TITRE - 0.3 && tFige < 0 && !routeChargee(mc) && ++retenue < 160) {
            // Each held tick pushes the start forward by one 50 ms tick, so t() stays put while
            // chunks load. The cap of 160 ticks limits the wait to 8 s, and it only applies before
            // the title ends.
            t0 += 50_000_000L; // 50 ms reculés
            return;
        }
        if (t >= fin()) { arrete(mc, true); return; }
        evenements(mc, t);
    }

    /** Les chunks des points du tracé sont-ils chargés ? */
    private static boolean routeChargee(class_310 mc) {
        double[][] pts = {
            {xVoie, zDepart}, {xVoie, origine.method_10260() + 36.5},
            {origine.method_10263() + 0.5, origine.method_10260() + 36.5},
            {origine.method_10263() + 0.5, origine.method_10260() + 28},
        };
        for (double[] p : pts)
            if (!mc.field_1687.method_2935().method_12123(
                    class_3532.method_15357(p[0]) >> 4,
                    class_3532.method_15357(p[1]) >> 4)) return false;
        return true;
    }

    private static void lance(class_310 mc, class_2338 origine) {
        retenue = 0;
        PeonIntro.origine = origine;
        cote      = PeonIntro.origine.method_10263() < 0 ? -1 : 1;

        double zc = PeonIntro.origine.method_10260() + 36.5;
        xVoie     = -0.75;
        // The car starts on a straight line 64 blocks long, heading toward +z, before the first
        // corner.
        zDepart   = zc - 64;
        double xa = PeonIntro.origine.method_10263() + 0.5;
        route = new Route(new double[][] {
            {xVoie, zDepart}, {xVoie, zc}, {xa, zc},
            {xa, PeonIntro.origine.method_10260() + 32.5},
        }, 4.5);
        actif = true;
        t0    = System.nanoTime();
        // Resetting planLisse and tImagePrec makes the first frame snap the camera instead of
        // easing from a stale position.
        planLisse = -1;
        tImagePrec = -1;
        Arrays.fill(FAIT, false);
        derniereFumee = 0;

        // The HUD flag and the camera view are saved before they are overwritten, and arrete()
        // puts them back.
        hudAvant  = mc.field_1690.field_1842;
        vueAvant  = mc.field_1690.method_31044();
        mc.field_1690.field_1842 = true;
        mc.field_1690.method_31043(class_5498.field_26664);
        mc.method_1507(new PeonIntroScreen());
        PeonIntroScreen.nouveau();
    }

    static void arrete(class_310 mc, boolean prevenir) {
        if (!actif) return;
        actif = false;
        tFige = -1;
        // The HUD and view are restored before the screen is closed. Stopping twice does nothing
        // because actif is cleared first.
        mc.field_1690.field_1842 = hudAvant;
        if (vueAvant != null) mc.field_1690.method_31043(vueAvant);
        if (moteur != null) { moteur.coupe(); moteur = null; }
        if (mc.field_1755 instanceof PeonIntroScreen) mc.method_1507(null);
        // Prévient le serveur, si on est connecté.
        if (prevenir && mc.method_1562() != null && ClientPlayNetworking.canSend(PeonNet.Action.ID))
            ClientPlayNetworking.send(new PeonNet.Action(37, 0));
    }

    /** Saute au plan final ; les événements sautés ne sont pas joués. */
    static void passe() {
        if (!actif) return;
        double cible = arrivee() + 9.2;
        if (t() < cible) {
            // Moving t0 back jumps the clock to the start of the last shot (the return to the
            // player). All event flags are set, so skipped sounds never fire late.
            t0 = System.nanoTime() - (long) (cible * 1e9);
            planLisse = -1;
            if (moteur != null) { moteur.coupe(); moteur = null; }
            for (int i = 0; i < FAIT.length; i++) FAIT[i] = true;
        }
    }

    /** Fige le film sur l'instant t (relatif à l'arrivée s'il est négatif) ; NaN le libère. */
    public static void fige(double t) {
        if (!actif) return;
        if (Double.isNaN(t)) {
            // Rebasing t0 on the frozen time lets the clock resume where it stopped instead of
            // jumping ahead.
            if (tFige >= 0) t0 = System.nanoTime() - (long) (tFige * 1e9); // reprend là où le film était figé
            tFige = -1;
            return;
        }
        // Same rule as quand(): a negative value lands after the arrival.
        tFige = t >= 0 ? t : arrivee() - t;
        planLisse = -1;
    }

    public static void deconnecte() {
        demandee = Long.MIN_VALUE;
        if (actif) arrete(class_310.method_1551(), false);
    }

    /* ========= Son et particules à la cadence ========= */

    /** Vrai une seule fois par événement, dès que la condition est remplie. */
    private static boolean une(int i, boolean quand) { if (quand && !FAIT[i]) { FAIT[i] = true; return true; } return false; }

    private static void son(class_310 mc, class_3414 place, float dos, float vol) {
        mc.method_1483().method_4873(class_1109.method_4757(place, dos, vol));
    }

    private static void evenements(class_310 mc, double t) {
        double ta = arrivee();

        // The pitch ratios 1, 1.26, 1.5 and 2 form roughly a major chord topped by the octave.
        float[] jingle = {1.0f, 1.26f, 1.5f, 2.0f};
        for (int i = 0; i < 4; i++)
            if (une(i, t >= 0.05 + i * 0.16)) son(mc, class_3417.field_14793.comp_349(), jingle[i], 0.45f);

        if (une(4, t >= T_DEPART - 0.3)) { moteur = new Moteur(); mc.method_1483().method_4873(moteur); }

        if (une(5, t >= T_BOSSE)) {
            son(mc, class_3417.field_14919, 0.75f, 1.0f);
            son(mc, class_3417.field_14783, 1.2f, 0.5f);
            PeonSecousse.choc(0.55f);
        }

        if (une(6, t >= ta + 0.5)) {
            if (moteur != null) { moteur.coupe(); moteur = null; }
            son(mc, class_3417.field_15102, 0.8f, 0.8f);
        }
        if (une(7, t >= ta + 1.3)) {
            son(mc, class_3417.field_15219, 0.55f, 1.0f);
            son(mc, class_3417.field_15152.comp_349(), 1.9f, 0.22f);
            PeonSecousse.choc(0.35f);
            class_243 c = capot(t);
            class_638 w = mc.field_1687;
            for (int i = 0; i < 10; i++)
                w.method_8406(class_2398.field_11203, c.field_1352, c.field_1351, c.field_1350,
                    (Math.random() - 0.5) * 0.12, 0.05 + Math.random() * 0.08, (Math.random() - 0.5) * 0.12);
        }
        float[] triste = {0.84f, 0.79f, 0.75f, 0.63f};
        for (int i = 0; i < 4; i++)
            if (une(8 + i, t >= ta + 1.9 + i * 0.38)) son(mc, class_3417.field_18310.comp_349(), triste[i], 0.5f);

        // Fumée toutes les 0,22 s : à l'arrière de la voiture en route, puis au capot après l'arrivée.
        if (t - derniereFumee > 0.22) {
            derniereFumee = t;
            class_638 w = mc.field_1687;
            double s = abscisse(t);
            if (t > T_DEPART && t < ta - 0.2) {
                double[] rep = route.repere(s);
                // (rep[3], -rep[2]) is the right-hand normal of the heading. The smoke comes out
                // 1.9 blocks behind the car and 0.35 to one side.
                double ex = rep[0] - rep[2] * 1.9 + rep[3] * 0.35;
                double ez = rep[1] - rep[3] * 1.9 - rep[2] * 0.35;
                w.method_8406(class_2398.field_11251, ex, 64.35, ez, -rep[2] * 0.02, 0.02, -rep[3] * 0.02);
            } else if (t >= ta + 0.4 && t < ta + T_GRUE) {
                class_243 c = capot(t);
                w.method_8406(class_2398.field_17430, c.field_1352, c.field_1351, c.field_1350, 0, 0.035, 0);
            }
        }
    }

    /* ========= Géométrie du tracé ========= */

    /** Distance parcourue sur le tracé au temps t : accélération, croisière, freinage. */
    static double abscisse(double t) {
        // The speed profile is a trapezoid: it ramps up linearly over T_ACCEL, holds VITESSE, then
        // ramps down over T_FREIN. The ramps cover v*T_ACCEL/2 = 3.225 and v*T_FREIN/2 = 5.16
        // blocks, and the cruise lasts exactly long enough to cover the rest of the length.
        double tau = t - T_DEPART;
        if (tau <= 0) return 0;
        double L = route.longueur();
        double v = VITESSE;
        double tCroo = (L / v) - T_ACCEL / 2 - T_FREIN / 2; // durée de la croisière
        if (tau < T_ACCEL) return 0.5 * v / T_ACCEL * tau * tau;
        if (tau < T_ACCEL + tCroo) return v * T_ACCEL / 2 + v * (tau - T_ACCEL);
        double u = tau - T_ACCEL - tCroo;
        if (u < T_FREIN) return v * T_ACCEL / 2 + v * tCroo + v * u - 0.5 * v / T_FREIN * u * u;
        return L;
    }

    /** Position au-dessus du capot de la voiture. */
    private static class_243 capot(double t) {
        double[] rep = route.repere(abscisse(t));
        float n = PeonCirculationRenderer.nez(VOITURE) - 0.3f;
        return new class_243(rep[0] + rep[2] * n, 65.0, rep[1] + rep[3] * n);
    }

    /** État complet de la citadine au temps t.
     *  @return {x, y, z, yaw, pitch, roll, roues, poids} */
    static double[] voiture(double t) {
        double s = abscisse(t);
        double[] rep = route.repere(s);
        double y = 64.0, pitch = 0, roll = 0;

        // La bosse.
        double u = (t - T_BOSSE) / 0.45;
        // The bump lasts 0.45 s. The body rises at most 0.45 block, and the pitch swings nose-up
        // and then nose-down over one full sine period.
        if (u > 0 && u < 1) {
            y += 0.45 * Math.sin(Math.PI * u);
            pitch = -9.0 * Math.sin(2 * Math.PI * u);
        }

        // Le sursaut au capot après l'arrivée, puis la voiture reste penchée.
        double ta = arrivee();
        double p = (t - (ta + 1.3)) / 0.32;
        if (p > 0 && p < 1) y += 0.32 * Math.sin(Math.PI * p);
        if (t > ta + 1.3) {
            // The lean builds up over 0.25 s and then holds. cote makes it lean toward the same
            // side the camera is placed on in shots 3 and 4.
            double k = Math.min(1.0, (t - ta - 1.3) / 0.25);
            roll = 5.5 * k * cote;
            pitch = 2.0 * k;
        }
        if (t > ta && t < ta + 1.3) roll += Math.sin(t * 60) * 1.2; // tremblement entre l'arrêt et le sursaut

        // Rotation des roues : distance / rayon, en degrés.
        float rayon = PeonCirculationRenderer.rayonRoues(VOITURE);
        // 57.29578 is degrees per radian, so rolled distance divided by radius gives wheel turn.
        // For example, 1 block with radius 0.35 gives about 164°.
        float roues = (float) (-s * 57.29578 / rayon) % 360f;

        // The yaw follows the usual Minecraft convention: 0 faces +z, and the angle comes from
        // atan2(-dx, dz).
        double yaw = Math.toDegrees(Math.atan2(-rep[2], rep[3]));

        // The last value is 1 only while the car is moving.
        double près = (t > T_DEPART && t < ta + 0.5) ? 1.0 : 0.0;

        return new double[] {rep[0], y, rep[1], yaw, pitch, roll, roues, près};
    }

    /* ========= Rendu ========= */

    public static void rendre(WorldRenderContext ctx) {
        if (!actif || ctx.consumers() == null || ctx.matrixStack() == null) return;
        class_310 mc = class_310.method_1551();
        class_243 cam = ctx.camera().method_19326();
        double t = tImage;                 // le temps de l'image posée par pose()

        double[] v = voiture(t);
        PeonCirculationRenderer.dessineLibre(VOITURE, v[0], v[1], v[2], (float) v[3], (float) v[4],
            (float) v[5], (float) v[6], (float) v[7], t,
            ctx.matrixStack(), ctx.consumers(), cam, mc.field_1687);

        // Les deux véhicules croisés en sens inverse.
        if (t < 20.2) {
            croise(ctx, cam, mc, "auto_fourgon", 1.75, 11.4, 5.2, t);
            croise(ctx, cam, mc, "bus_lisieres",         2.20, 16.2, 4.4, t);
        }

        ecran(ctx, new class_243(v[0], v[1] + 1.6, v[2]), cam);
    }

    /** Un véhicule sur l'autre voie, qui croise notre voiture à l'instant tCroise. */
    private static void croise(WorldRenderContext ctx, class_243 cam, class_310 mc,
                               String nom, double x, double tCroise, double vit, double t) {
        double zNous = zDepart + abscisse(tCroise);         // z de notre voiture à l'instant du croisement
        // The oncoming vehicle drives toward -z at vit and is level with our car at tCroise.
        double z = zNous - (t - tCroise) * vit;
        double dz = z - cam.field_1350, dx = x - cam.field_1352;
        // Vehicles more than 90 blocks from the camera are skipped.
        if (dx * dx + dz * dz > 90 * 90) return;            // trop loin de la caméra

        float r = PeonCirculationRenderer.rayonRoues(nom);
        PeonCirculationRenderer.dessineLibre(nom, x, 64.0, z,
            180f, 0, 0, (float) (t * vit * 57.29578 / r % 360), 1, t,
            ctx.matrixStack(), ctx.consumers(), cam, mc.field_1687);
    }

    /** Projette un point du monde en pixels d'écran (ecranX/ecranY à -1 s'il est derrière la caméra). */
    private static void ecran(WorldRenderContext ctx, class_243 p, class_243 cam) {
        Matrix4f vue = ctx.positionMatrix(), proj = ctx.projectionMatrix();
        Vector4f q = new Vector4f((float)(p.field_1352 - cam.field_1352), (float)(p.field_1351 - cam.field_1351),
            (float)(p.field_1350 - cam.field_1350), 1);
        vue.transform(q);
        proj.transform(q);
        // A point with w at or below 0.05 is behind or almost on the camera plane, and it is
        // reported as off screen with -1.
        if (q.w <= 0.05f) { ecranY = -1; ecranX = -1; return; }
        class_310 mc = class_310.method_1551();
        float nx = q.x / q.w, ny = q.y / q.w;
        ecranX = (nx * 0.5f + 0.5f) * mc.method_22683().method_4486();
        // Normalised device y points up, while screen pixels grow downward, hence the 0.5 - ny.
        ecranY = (0.5f - ny * 0.5f) * mc.method_22683().method_4502();
    }

    /** Point de vue de la caméra (posé par pose()). */
    public static double camX()  { return camX; }
    public static double camY()  { return camY; }
    public static double camZ()  { return camZ; }
    public static float  camLacet()  { return camLacet; }
    public static float  camTangage() { return camTangage; }
    // Temps de l'image en cours.
    static double tImage;
    /** Temps de l'image précédente (négatif : aucune). */
    private static double tImagePrec = -1;
    static float ecranX = -1;
    static float ecranY = -1;

    /** Le plan lissé à l'image précédente (-1 : aucun). */
    private static int planLisse = -1;

    /* Position et cible de la caméra, lissées exponentiellement. */
    private static double lx, ly, lz, vx, vy, vz;

    private static double ease(double u) {
        u = class_3532.method_15350(u, 0.0, 1.0);
        return u * u * (3.0 - 2.0 * u);
    }

    public static void pose(float delta) {
        if (!actif) return;
        double t = t();
        tImage = t;

        // Capping dt at 0.2 s keeps a stall from throwing the smoothing all the way to the target.
        // The first frame gets dt 0 and snaps.
        double dt = tImagePrec < 0 ? 0 : Math.max(0, Math.min(0.2, t - tImagePrec));
        tImagePrec = t;

        double ta = arrivee();
        double[] v = voiture(t);
        double fx = -Math.sin(Math.toRadians(v[3])), fz = Math.cos(Math.toRadians(v[3])); // cap vers l'avant

        int plan;
        double px, py, pz; // position cible du plan en cours
        double cx, cy, cz; // point visé
        double tau = 0;    // constante de temps du lissage ; 0 : pas de lissage

        if (t < 9.0) { // descente depuis le ciel
            plan = 0;
            // The descent eases from t = 2.16 and reaches its end at 2.16 + 6.84 = 9.0, exactly
            // when shot 1 takes over.
            double u = ease((t - 2.16) / 6.84);
            double ax = xVoie + 6.5, az = zDepart + 46;
            double bx = xVoie + 4.6, bz = zDepart + 37;
            px = ax + (bx - ax) * u; py = 64 + 20 - 16.6 * u; pz = az + (bz - az) * u;
            cx = v[0]; cy = v[1] + 0.8; cz = v[2];
        } else if (t < 19.2) { // derrière la voiture
            plan = 1;
            tau = 0.45;
            // (fz, -fx) is the heading turned a quarter turn to the side. The camera sits 6.8
            // behind the car and 1.1 off the centre line.
            double gx = fz, gz = -fx;                       // côté droit de la voiture
            px = v[0] - fx * 6.8 + gx * 1.1; py = v[1] + 3.1; pz = v[2] - fz * 6.8 + gz * 1.1;
            cx = v[0] + fx * 5.0;  cy = v[1] + 0.8; cz = v[2] + fz * 5.0; // devant le capot
        } else if (t < ta - 4.5) {        // de côté, près du sol
            plan = 2;
            tau = 0.30;
            // This shot keeps a fixed z, 6.8 blocks past the last straight, and only tracks the
            // car along x.
            px = v[0] + fx * 2.0; py = 64 + 1.8; pz = origine.method_10260() + 36.5 + 6.8;
            cx = v[0] + fx * 0.8;  cy = v[1] + 0.9; cz = v[2];
        } else if (t < ta + 1.8) {        // l'arrivée, vue fixe
            plan = 3;
            tau = 0.35;
            px = origine.method_10263() + 0.5 + 6.5 * cote; py = 64 + 2.0; pz = origine.method_10260() + 37.3;
            cx = v[0]; cy = v[1] + 0.7; cz = v[2];
        } else if (t < ta + 9.2) {        // la caméra s'élève et se tourne vers l'origine
            plan = 4;
            // The rise runs from ta + 1.8 to ta + 8.2, then holds until ta + 9.2.
            double u = ease((t - ta - 1.8) / 6.4);
            double ax = origine.method_10263() + 0.5 + 6.5 * cote, ay = 64 + 2.0, az = origine.method_10260() + 37.3;
            double bx = origine.method_10263() + 0.5 + 3.0 * cote, by = 64 + 11,  bz = origine.method_10260() + 41;
            px = ax + (bx - ax) * u; py = ay + (by - ay) * u; pz = az + (bz - az) * u;
            double lxa = v[0], lya = v[1] + 0.7, lza = v[2];
            double lxb = origine.method_10263() + 0.5, lyb = 64 + 3, lzb = origine.method_10260() - 6;
            cx = lxa + (lxb - lxa) * u; cy = lya + (lyb - lya) * u; cz = lza + (lzb - lza) * u;
        } else {                          // retour vers les yeux du joueur
            plan = 5;
            class_310 mc = class_310.method_1551();
            // This shot lasts 3 s and ends at ta + 12.2, which is fin(). The film therefore closes
            // with the camera at the player's eyes.
            double u = ease((t - ta - 9.2) / 3.0);

            double ax = origine.method_10263() + 0.5 + 3.0 * cote, ay = 64 + 11, az = origine.method_10260() + 41;
            // Without a player, the eye falls back to the shot's starting point, so the camera
            // stays still.
            class_243 oeil = mc.field_1724 != null ? mc.field_1724.method_5836(delta) : new class_243(ax, ay, az);
            float lp = mc.field_1724 != null ? mc.field_1724.method_5705(delta) : 180;
            float tp = mc.field_1724 != null ? mc.field_1724.method_5695(delta) : 0;
            double arc = Math.sin(Math.PI * u) * 3.0;   // la trajectoire monte en arc
            camX = ax + (oeil.field_1352 - ax) * u; camY = ay + (oeil.field_1351 - ay) * u + arc; camZ = az + (oeil.field_1350 - az) * u;
            // Orientation de départ : vers l'origine ; elle rejoint celle du joueur.
            double dx0 = origine.method_10263() + 0.5 - ax, dy0 = 64 + 3.0 - ay, dz0 = origine.method_10260() - 6 - az;
            float l0 = (float) Math.toDegrees(Math.atan2(-dx0, dz0));
            float t0p = (float) -Math.toDegrees(Math.atan2(dy0, Math.sqrt(dx0 * dx0 + dz0 * dz0)));
            camLacet   = l0 + class_3532.method_15393(lp - l0) * (float) u;
            camTangage = t0p + (tp - t0p) * (float) u;
            // This shot places the camera directly with no smoothing. Recording the shot still
            // makes any later smoothed shot start with a snap.
            planLisse = plan;
            return;
        }

        // Lissage exponentiel indépendant de la cadence ; saut direct au changement de plan.
        if (tau > 0 && planLisse == plan && dt > 0) {
            // Frame-rate independent smoothing: k = 1 - exp(-dt/tau). At 60 fps with tau 0.45, k ≈
            // 0.036 per frame, and after tau seconds about 63 % of the gap is closed.
            double k = 1.0 - Math.exp(-dt / tau);
            lx += (px - lx) * k; ly += (py - ly) * k; lz += (pz - lz) * k;
            vx += (cx - vx) * k; vy += (cy - vy) * k; vz += (cz - vz) * k;
        } else {
            lx = px; ly = py; lz = pz; vx = cx; vy = cy; vz = cz;
        }
        planLisse = plan;

        camX = lx; camY = ly; camZ = lz;
        double dx = vx - lx, dy = vy - ly, dz = vz - lz;
        camLacet   = (float) Math.toDegrees(Math.atan2(-dx, dz));
        camTangage = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
    }

    /** Le son du moteur, en boucle, qui suit la voiture. */
    @Environment(EnvType.CLIENT)
    private static final class Moteur extends class_1101 {
        Moteur() {
            super(class_3417.field_20605, class_3419.field_15254, class_5819.method_43047());
            this.field_5446 = true;
            this.field_5451 = 0;
            this.field_5442 = 0.55f;
            this.field_5441 = 0.5f;
            this.field_18936 = false;
        }
        void coupe() { method_24876(); }
        public void method_16896() {
            // The sound stops itself as soon as the film is no longer active, even if nobody
            // called coupe().
            if (!actif) { method_24876(); return; }
            double t = PeonIntro.t();
            double[] v = voiture(t);
            this.field_5439 = v[0];
            this.field_5450 = v[1] + 0.6;
            this.field_5449 = v[2];
            // La hauteur du son monte avec la vitesse.
            double s1 = abscisse(t + 0.1) - abscisse(t);
            this.field_5441 = (float) (0.45 + Math.min(0.35, s1 * 0.8));
        }
        public boolean method_4785() { return true; }
    }

    /* ========= Le tracé ========= */

    /** Ligne brisée dont les coins sont arrondis par des courbes de Bézier quadratiques, paramétrée par la distance. */
    @Environment(EnvType.CLIENT)
    static final class Route {
        private final double[] x, z, s;

        Route(double[][] coins, double rayon) {
            List<double[]> pts = new ArrayList<>();
            pts.add(coins[0]);
            for (int i = 1; i < coins.length - 1; i++) {
                double[] a = coins[i - 1], b = coins[i], c = coins[i + 1];
                double ux = b[0] - a[0], uz = b[1] - a[1], lu = Math.hypot(ux, uz);
                double wx = c[0] - b[0], wz = c[1] - b[1], lw = Math.hypot(wx, wz);
                // Each corner radius is capped at 0.45 of the shorter adjoining side. Two rounded
                // corners sharing a side therefore use at most 90 % of it and never overlap.
                double r = Math.min(rayon, Math.min(lu, lw) * 0.45); // rayon plafonné par les côtés voisins
                // Consecutive corners must be distinct, because lu and lw divide here. A
                // zero-length side would produce NaN points.
                double px0 = b[0] - ux / lu * r, pz0 = b[1] - uz / lu * r;
                double px1 = b[0] + wx / lw * r, pz1 = b[1] + wz / lw * r;
                // Each inner corner is replaced by 13 points on a quadratic curve whose control
                // point is the corner itself.
                for (int k = 0; k <= 12; k++) {
                    double q = k / 12.0, m = 1 - q;
                    pts.add(new double[] {
                        m * m * px0 + 2 * m * q * b[0] + q * q * px1,
                        m * m * pz0 + 2 * m * q * b[1] + q * q * pz1,
                    });
                }
            }
            pts.add(coins[coins.length - 1]);
            int n = pts.size();
            x = new double[n]; z = new double[n]; s = new double[n];
            for (int i = 0; i < n; i++) {
                x[i] = pts.get(i)[0]; z[i] = pts.get(i)[1];
                // s holds the cumulative length, so it never decreases and starts at 0.
                if (i > 0) s[i] = s[i - 1] + Math.hypot(x[i] - x[i - 1], z[i] - z[i - 1]);
            }
        }

        double longueur() { return s[s.length - 1]; }

        private double[] point(double d) {
            d = class_3532.method_15350(d, 0, longueur());
            int lo = 0, hi = s.length - 1; // dichotomie sur les distances cumulées
            // Invariant: s[lo] <= d <= s[hi]. Equal neighbouring distances are handled by the
            // guard on seg below.
            while (hi - lo > 1) { int mid = (lo + hi) >>> 1; if (s[mid] <= d) lo = mid; else hi = mid; }
            double seg = s[hi] - s[lo];
            double u = seg <= 1e-9 ? 0 : (d - s[lo]) / seg;
            return new double[] {x[lo] + (x[hi] - x[lo]) * u, z[lo] + (z[hi] - z[lo]) * u};
        }

        /** Position et tangente unitaire, estimée entre deux points à 0,6 de part et d'autre.
         * @return {x, z, dx, dz} */
        double[] repere(double d) {
            double[] p = point(d);
            // Near the ends, point() clamps one of the two samples, so the tangent is taken from a
            // shorter, one-sided span.
            double[] av = point(d + 0.6), ar = point(d - 0.6);
            double dx = av[0] - ar[0], dz = av[1] - ar[1], l = Math.hypot(dx, dz);
            // A degenerate span falls back to heading +z.
            if (l < 1e-6) { dx = 0; dz = 1; l = 1; }
            return new double[] {p[0], p[1], dx / l, dz / l};
        }
    }
}
