/*
 * Draws a post pass (reve.json) over the game image and feeds per-frame values to it and to
 * several world and entity shader programs. image runs each frame: it loads the pass lazily
 * through PeonGameRendererAccessor, removes it when the mode is off or PeonCompat.irisPack() is
 * true, and pushes the uniforms, including the sun's screen position. profondeur copies depth into
 * the pass's "prof" target, but only once image has loaded the pass. monde writes camera, time and
 * key light direction into world programs, and coup records a hit that fades over COUP_DUREE
 * milliseconds; all this state is static and shared between the calls.
 */
package gg.solvenor.peon.client;

import gg.solvenor.peon.client.mixin.PeonGameRendererAccessor;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_279;
import net.minecraft.class_284;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_5944;
import net.minecraft.class_757;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mode Reve : une passe de post-rendu (reve.json) posee sur l'image du jeu, avec ses
 * uniforms mis a jour a chaque image.
 */
@Environment(EnvType.CLIENT)
public final class PeonReve {

    private static final Logger LOG = LoggerFactory.getLogger("peon/reve");

    public static final class_2960 EFFET = class_2960.method_60655("peon", "shaders/post/reve.json");

    /**
     * charge is true while this class has the pass loaded; casse latches after a failed load so
     * loading is not retried every frame, and no code here ever clears it.
     */
    private static boolean charge = false;
    private static boolean casse = false;

    /** Energie du coup : s'estompe a partir du moment ou vous frappez. */
    private static long coupDepuis = 0L;
    /**
     * Peak strength of the last hit, 0..1; the uniform actually gets coupForce times coupReste().
     */
    private static float coupForce = 0f;
    private static final long COUP_DUREE = 240L;

    /** Origine du chrono lu par temps(). */
    private static final long T0 = System.currentTimeMillis();

    private PeonReve() {
    }

    /**
     * Mode de debogage envoye a la passe : 0 normal, 1 profondeur, 2 encre.
     * Lu depuis la propriete systeme peon.debug.toon.
     */
    public static float debug = switch (System.getProperty("peon.debug.toon", "")) {
        case "profondeur" -> 1f;
        case "encre" -> 2f;
        default -> 0f;
    };

    public static boolean actif() {
        return PeonPrefs.reve && PeonPrefs.image;
    }

    public static void bascule() {
        // Hands level 0 to PeonPrefs.niveau when reve is on and 2 otherwise, then saves the
        // preferences.
        PeonPrefs.niveau(PeonPrefs.reve ? 0 : 2);
        PeonPrefs.sauve();
    }

    public static void oublie() {
        // Clears only charge, so the next image call reloads the pass; casse is left untouched.
        charge = false;
    }

    /** A l'arrivee d'un coup : durcit la scene un instant. */
    public static void coup(float force) {
        long t = System.currentTimeMillis();
        // A new hit keeps what remains of the previous one if that is larger: force 0.3 gives
        // min(1, 0.75) = 0.75, and any force of 0.4 or more saturates at 1.
        coupForce = Math.max(coupForce * coupReste(), Math.min(1f, force * 2.5f));
        coupDepuis = t;
    }

    private static float coupReste() {
        long dt = System.currentTimeMillis() - coupDepuis;
        if (dt >= COUP_DUREE) return 0f;
        // Quadratic fade: at dt = 120 ms, u = 0.5 and the factor is 0.25; from 240 ms on it is 0.
        float u = 1f - dt / (float) COUP_DUREE;
        return u * u;
    }

    /** Secondes ecoulees depuis le chargement de la classe. */
    public static float temps() {
        return (float) ((System.currentTimeMillis() - T0) / 1000.0);
    }

    public static void image(class_757 gr) {
        // Writes 0 to PeonMain in the entity programs at the start of every call, even with no
        // world or the mode off, so the weight monde writes there does not stay set.
        entites(0f);

        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) {
            // Pas de monde : rien a peindre.
            charge = false;
            return;
        }

        PeonGameRendererAccessor a = (PeonGameRendererAccessor) gr;

        // Being off and PeonCompat.irisPack() returning true are handled the same way.
        if (!actif() || PeonCompat.irisPack()) {
            // Si la passe est encore armee, on la retire.
            if (charge) {
                gr.method_3207();
                charge = false;
            }
            return;
        }

        // After one failed load the pass is never armed again in this run.
        if (casse) return;

        // Reloads when this class has not loaded the pass or the renderer holds no post effect; if
        // peon$post() is still null afterwards, casse is set.
        if (!charge || a.peon$post() == null) {
            a.peon$charge(EFFET);
            if (a.peon$post() == null) {
                casse = true;
                LOG.warn("la passe d'image peon:reve n'a pas pu se charger : le jeu continue sans");
                return;
            }
            charge = true;
        }
        a.peon$active(true);

        class_279 p = a.peon$post();
        p.method_57799("Loin", gr.method_32796());
        // Decayed hit strength, recomputed each frame from the wall clock; the boolean preferences
        // below become 1 or 0.
        p.method_57799("Coup", coupForce * coupReste());
        p.method_57799("Force", 1f);
        p.method_57799("Contour", PeonPrefs.contour ? 1f : 0f);
        p.method_57799("Cel", PeonToon.actif() ? 1f : 0f);
        p.method_57799("Debug", debug);
        p.method_57799("Rayons", PeonPrefs.rayons ? 1f : 0f);
        p.method_57799("Flou", PeonPrefs.flou ? 1f : 0f);

        PeonCompat.sur("rayons", () -> soleilEcran(mc, p));
    }

    /**
     * Position du soleil a l'ecran (SoleilX, SoleilY) et brillance des rayons (SoleilV),
     * qui decroit quand le soleil sort du champ ou monte dans le ciel.
     */
    private static void soleilEcran(class_310 mc, class_279 p) {
        float v = 0f;
        float x = 0.5f;
        float y = 0.5f;
        // Defaults when rays are off or the sun is not visible: centre of the screen, strength 0.
        if (mc.field_1687 != null && PeonPrefs.rayons) {
            float a = mc.field_1687.method_30274(1f) * 6.2831855f;
            Vector3f s = new Vector3f(-class_3532.method_15374(a), class_3532.method_15362(a), 0f);
            // Rotating by the conjugate of the camera rotation brings the sun direction into view
            // space, where negative z counts as in front of the camera.
            Quaternionf rot = new Quaternionf(mc.field_1773.method_19418().method_23767()).conjugate();
            s.rotate(rot);
            if (s.z < -0.05f && s.y > -0.1f) {
                double fov = Math.toRadians(mc.field_1690.method_41808().method_41753());
                // f = 1/tan(fov/2) is the projection scale; height is floored at 1 so the aspect
                // ratio never divides by zero.
                float f = (float) (1.0 / Math.tan(fov / 2.0));
                float aspect = (float) mc.method_22683().method_4489() / Math.max(1, mc.method_22683().method_4506());
                float nx = f / aspect * s.x / -s.z;
                float ny = f * s.y / -s.z;
                // Normalized -1..1 coordinates map to 0..1, so a point on a screen edge gives 0 or
                // 1.
                x = nx * 0.5f + 0.5f;
                y = ny * 0.5f + 0.5f;
                float hors = Math.max(Math.abs(nx), Math.abs(ny));
                // Strength fades off-screen: hors = 1 gives 1, hors = 1.4 gives 1 - 0.5 = 0.5, and
                // hors of 1.8 or more gives 0.
                v = 1f - class_3532.method_15363((hors - 1f) / 0.8f, 0f, 1f);
                float haut = class_3532.method_15362(a);
                // haut repeats the second component of the unrotated sun vector; the factor is 1
                // when it is 0 or below and 0.55 when it reaches 1, so rays dim as the sun climbs.
                v *= 0.55f + 0.45f * (1f - class_3532.method_15363(haut, 0f, 1f));
            }
        }
        p.method_57799("SoleilX", x);
        p.method_57799("SoleilY", y);
        p.method_57799("SoleilV", v);
    }

    /** Copie la profondeur de la cible principale dans la cible "prof" de la passe. */
    public static void profondeur() {
        if (!actif() || casse || !charge) return;

        class_310 mc = class_310.method_1551();
        class_757 gr = mc.field_1773;
        class_279 p = ((PeonGameRendererAccessor) gr).peon$post();
        // The name check keeps the copy off any post effect other than reve.json.
        if (p == null || !EFFET.toString().equals(p.method_1260())) return;

        class_276 f = p.method_1264("prof");
        if (f == null) {
            return;
        }
        f.method_29329(mc.method_1522());
        mc.method_1522().method_1235(false);
    }

    public static void monde(class_4184 cam) {
        class_243 c = cam.method_19326();
        float t = temps();
        Vector3f cle = PeonToon.cle();
        float w = PeonToon.actif() ? 1f : 0f;
        // The same camera position, time, key direction and weight go to four programs; w is 1
        // only while PeonToon.actif() holds.
        pose(class_757.method_34495(), c, t, cle, w);
        pose(class_757.method_34497(), c, t, cle, w);
        pose(class_757.method_34496(), c, t, cle, w);
        pose(class_757.method_34498(), c, t, cle, w);
        PeonToon.uniforms(PeonToon.PROGRAMME, cle, w, c.field_1352, c.field_1351, c.field_1350, t);
        entites(w);
        PeonToon.uniforms(PeonOmbres.PROGRAMME, cle, w, c.field_1352, c.field_1351, c.field_1350, t);
        PeonToon.uniforms(PeonFlaques.PROGRAMME, cle, w, c.field_1352, c.field_1351, c.field_1350, t);
        PeonToon.uniforms(PeonMarque.PROGRAMME, cle, w, c.field_1352, c.field_1351, c.field_1350, t);
    }

    /** Ecrit l'uniform PeonMain dans les programmes d'entites. */
    public static void entites(float w) {
        mainSur(class_757.method_34502(), w);
        mainSur(class_757.method_34503(), w);
        mainSur(class_757.method_34504(), w);
        mainSur(class_757.method_34508(), w);
        mainSur(class_757.method_34506(), w);
        mainSur(class_757.method_34507(), w);
    }

    /**
     * Null programs and programs without a PeonMain uniform are skipped.
     */
    private static void mainSur(class_5944 p, float w) {
        if (p == null) {
            return;
        }
        class_284 u = p.method_34582("PeonMain");
        if (u != null) {
            u.method_1251(w);
        }
    }

    /** Ecrit la position de la camera et le temps (PeonCam), puis la direction du soleil (PeonSoleil). */
    private static void pose(class_5944 p, class_243 c, float temps, Vector3f cle, float w) {
        if (p == null) {
            return;
        }
        // PeonCam packs x, y, z and time in seconds into four floats; PeonSoleil packs the key
        // direction with the weight w.
        class_284 u = p.method_34582("PeonCam");
        if (u != null) {
            u.method_35657((float) c.field_1352, (float) c.field_1351, (float) c.field_1350, temps);
        }
        class_284 s = p.method_34582("PeonSoleil");
        if (s != null) {
            s.method_35657(cle.x, cle.y, cle.z, w);
        }
    }
}
