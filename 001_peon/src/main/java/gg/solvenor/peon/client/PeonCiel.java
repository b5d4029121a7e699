package gg.solvenor.peon.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_5636;
import net.minecraft.class_757;
import net.minecraft.class_758;
import net.minecraft.class_9801;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Ciel dessiné en pur calcul trigonométrique — aucune texture.
 *
 * Les objets du ciel sont placés à 100 blocs pour rester sous le far plane.
 * Sous l'horizon, le dôme descend jusqu'à l'altitude −90 : jamais de vide.
 */
@Environment(EnvType.CLIENT)
public final class PeonCiel {

    private static final float R = 100.0f; // distance des objets du ciel (< far plane)

    // ─── Dégradé vertical du ciel : {altitude°, R, G, B} ─────────────────────────────
    private static final float[][] BANDES = {
            { 90f, 0.28f, 0.55f, 0.86f},  // zénith — bleu profond
            { 42f, 0.42f, 0.64f, 0.92f},  // bleu moyen
            { 16f, 0.68f, 0.76f, 0.96f},  // bleu clair
            {  4f, 0.92f, 0.84f, 0.94f},  // chaud — léger blush
            {  0f, 0.98f, 0.90f, 0.88f},  // horizon — pêche
            { -8f, 0.88f, 0.84f, 0.90f},  // crépuscule — mauve
            {-90f, 0.55f, 0.58f, 0.72f},  // sous le monde — gris bleuté
    };

    /** Couleur du brouillard appliquée en mode humide. */
    static final float BRUME_R = 0.80f, BRUME_G = 0.90f, BRUME_B = 0.98f;

    // Ciel « humide » : bleu clair, lumineux dans les altitudes basses.
    private static final float[][] BANDES_HN = {
            { 90f, 0.18f, 0.46f, 0.93f},  // zénith
            { 50f, 0.29f, 0.57f, 0.97f},
            { 25f, 0.47f, 0.71f, 0.99f},  // halo lumineux
            { 10f, 0.64f, 0.82f, 0.99f},
            {  3f, 0.75f, 0.88f, 0.99f},
            {  0f, 0.80f, 0.90f, 0.98f},
            {-90f, 0.80f, 0.90f, 0.98f},  // bas — couleur de la brume
    };

    // Vrai quand le dégradé de PeonToon est actif : palette humide.
    private static boolean hn = false;

    private PeonCiel() {}

    /**
     * @param vueDuJeu  matrice de vue du jeu (copiée avant usage)
     * @return true si le ciel a été dessiné
     */
    public static boolean rendre(Matrix4f vueDuJeu, class_4184 cam) {
        class_310 mc = class_310.method_1551();
        // Returns before any render state is changed, so nothing needs restoring.
        if (mc.field_1687 == null) return false;
        Matrix4f vue = new Matrix4f(vueDuJeu);

        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.setShader(class_757::method_34540);
        RenderSystem.setShaderColor(1, 1, 1, 1);
        class_758.method_23792(); // coupe le brouillard

        // Seconds within the current hour, 0 to just under 3600, which keeps the float small. The
        // drifts below are derived from it.
        float t = (System.currentTimeMillis() % 3_600_000L) / 1000.0f;

        // Must be set before dome and the cloud methods, which all read hn.
        hn = PeonToon.degradeActif();

        // Fond du ciel : le dôme de dégradé.
        dome(vue);

        // One shared batch is opened for everything drawn with disque, which writes into lot and
        // draws nothing while it is null. It is only open until line 95. Per frame it holds 12
        // cirrus, 5 sun, 36 cloud and 14 high-cloud discs: 67 × 72 = 4824 vertices.
        lot = class_289.method_1348().method_60827(class_293.class_5596.field_27379, class_290.field_1576);
        // Call order is paint order: depth writes are off and blending is on, so later discs cover
        // earlier ones. The sun sits over the cirrus and under both cloud layers.
        cirrus(vue, t);
        soleil(vue, mc.field_1687.method_30274(1f));
        nuages(vue, t);
        nuagesHauts(vue, t);
        // Guarded because the batch may yield null when nothing was written into it.
        class_9801 tout = lot.method_60794();
        if (tout != null) class_286.method_43433(tout);
        // Closes the batch, so a disque call outside rendre draws nothing.
        lot = null;

        RenderSystem.enableCull();
        RenderSystem.depthMask(true);

        // Mode humide : brouillard à la couleur de la brume, selon l'immersion de la caméra.
        if (hn && cam.method_19334() == class_5636.field_27888) {
            RenderSystem.setShaderFogColor(BRUME_R, BRUME_G, BRUME_B);
        }
        return true;
    }

    // ── Dôme de dégradé ──────────────────────────────────────────────────────────────

    private static void dome(Matrix4f m) {
        // 48 segments per ring, 7.5° each.
        final int n = 48;
        // Le dôme a son propre lot, émis aussitôt.
        class_287 b = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1576);

        float[][] bandes = hn ? BANDES_HN : BANDES;
        // Each pair of adjacent bands makes one ring, coloured by the upper band at the top and
        // the lower band at the bottom. With 7 bands that is 6 rings × 48 = 288 cells, running
        // from +90° down to −90° so the sphere has no gap.
        for (int k = 0; k < bandes.length - 1; k++) {
            float[] h = bandes[k];
            float[] l = bandes[k + 1];
            float eh = (float) Math.toRadians(h[0]);
            float el = (float) Math.toRadians(l[0]);
            for (int i = 0; i < n; i++) {
                float a0 = (float) (i * Math.PI * 2 / n);
                float a1 = (float) ((i + 1) * Math.PI * 2 / n);
                point(b, m, a0, eh, h); point(b, m, a1, eh, h);
                point(b, m, a1, el, l); point(b, m, a0, el, l);
            }
        }
        class_286.method_43433(b.method_60800());
    }

    private static void point(class_287 b, Matrix4f m, float az, float el, float[] c) {
        // Altitude 0 lies on the horizon and 90° at the zenith. For example, el = 90° gives (0,
        // 100, 0).
        float x = (float) (Math.cos(el) * Math.cos(az)) * R;
        float y = (float) Math.sin(el) * R;
        float z = (float) (Math.cos(el) * Math.sin(az)) * R;
        b.method_22918(m, x, y, z).method_22915(c[1], c[2], c[3], 1f);
    }

    // ── Soleil : disque + glow, pivotant sur l'axe est-ouest ─────────────────────────

    private static void soleil(Matrix4f vue, float angle) {
        // The disc starts at the zenith, (0, 100, 0), and is turned about one horizontal axis.
        // angle is a fraction of a turn: 0.25 gives 90°.
        Matrix4f m = new Matrix4f(vue)
                .rotateY((float) Math.toRadians(-90f))
                .rotateX((float) Math.toRadians(angle * 360f));
        Vector3f c = new Vector3f(0, 100f, 0), u = new Vector3f(1, 0, 0), v = new Vector3f(0, 0, 1);

        // Mode humide : astre plus petit et plus doré.
        if (hn) {
            // Largest discs first, with the opaque core drawn after the halos. Disc 4 is larger
            // and translucent, so it tints the core's edge.
            disque(m, c, u, v, 70, 70,  1f, 0.90f, 0.66f, 0.20f, 0f);  // 0 — halo rose-doré, large
            disque(m, c, u, v, 30, 30,  1f, 0.94f, 0.74f, 0.34f, 0f);  // 1 — glow doré
            disque(m, c, u, v, 14, 14,  1f, 0.97f, 0.86f, 0.55f, 0f);  // 2 — noyau chaud
            disque(m, c, u, v,  7,  7,  1f, 1,    0.95f, 1, 1f);       // 3 — cœur blanc-chaud
            disque(m, c, u, v,  9,  9,  1f, 0.99f, 0.90f, 0.75f, 0f);  // 4 — couronne dorée
        } else {
            // Mode normal : halo large et doux autour d'un cœur blanc-chaud plein.
            disque(m, c, u, v, 110, 110, 1f, 0.86f, 0.78f, 0.22f, 0f); // 0 — halo doré diffus très large
            disque(m, c, u, v,  62,  62, 1f, 0.93f, 0.72f, 0.42f, 0f); // 1 — couronne jaune-doré
            disque(m, c, u, v,  30,  30, 1f, 0.96f, 0.80f, 0.55f, 0f); // 2 — noyau pâle
            disque(m, c, u, v,  15,  15, 1f, 0.99f, 0.90f, 1, 1f);     // 3 — cœur blanc-chaud
            disque(m, c, u, v,  19,  19, 1f, 0.98f, 0.86f, 0.70f, 0f); // 4 — halo blanc-chaud léger
        }
    }

    // ── Cirrus : stries blanches très hautes, lentes ─────────────────────────────────

    /** azimut°, altitude°, demi-grand, demi-petit */
    private static final float[][] CIRRUS = {
            { 20f, 46f, 70f, 2.2f},
            { 95f, 38f, 55f, 1.6f},
            {150f, 52f, 80f, 2.6f},
            {230f, 42f, 60f, 1.8f},
            {300f, 58f, 66f, 2.0f},
            {345f, 35f, 48f, 1.4f},
    };

    private static void cirrus(Matrix4f vue, float t) {
        // Negative, so the cirrus turn the opposite way to the clouds, at 1° every 14 s.
        float derive = -t / 14f; // très lent
        for (float[] p : CIRRUS) {
            float az = (float) Math.toRadians(p[0] + derive);
            float el = (float) Math.toRadians(p[1]);
            Vector3f dir = new Vector3f((float) (Math.cos(el) * Math.cos(az)),
                    (float) Math.sin(el), (float) (Math.cos(el) * Math.sin(az)));
            Vector3f c = new Vector3f(dir).mul(100f);
            // u is the horizontal tangent at the azimuth. v = u × dir points up along the sphere,
            // so the disc lies facing the origin.
            Vector3f u = new Vector3f(-(float) Math.sin(az), 0, (float) Math.cos(az));
            Vector3f v = new Vector3f(u).cross(dir).normalize();
            disque(vue, c, u, v, p[2], p[3], 1f, 0.97f, 1f, 0.30f, 0f);
            // The second streak is shifted 0.35 half-widths along u and 1.4 half-heights up.
            disque(vue, new Vector3f(c).fma(p[2] * 0.35f, u).fma(p[3] * 1.4f, v), u, v,
                    p[2] * 0.6f, p[3] * 0.8f, 1f, 0.97f, 1f, 0.22f, 0f);
        }
    }

    // ── Nuages hauts : plus denses et opaques que les cirrus ─────────────────────────

    private static final float[][] HAUTS = {
            {15f,  24f, 14f, 4.5f},
            {70f,  27f, 11f, 3.8f},
            {118f, 22f, 16f, 5.0f},
            {175f, 29f, 12f, 4.0f},
            {222f, 25f, 15f, 4.8f},
            {268f, 23f, 10f, 3.5f},
            {312f, 28f, 13f, 4.2f},
    };

    private static void nuagesHauts(Matrix4f vue, float t) {
        // 1° every 3.5 s, about 1029° over one hour of t.
        float derive = t / 3.5f; // plus vif que les cirrus
        for (float[] p : HAUTS) {
            float az = (float) Math.toRadians(p[0] + derive);
            float el = (float) Math.toRadians(p[1]);
            Vector3f dir = new Vector3f((float) (Math.cos(el) * Math.cos(az)),
                    (float) Math.sin(el), (float) (Math.cos(el) * Math.sin(az)));
            Vector3f c = new Vector3f(dir).mul(100f);
            Vector3f u = new Vector3f(-(float) Math.sin(az), 0, (float) Math.cos(az));
            Vector3f v = new Vector3f(u).cross(dir).normalize();
            float w = p[2], h = p[3];
            disque(vue, c, u, v, w, h, 1f, 0.97f, 1f, 0.62f, 0.10f);
            disque(vue, new Vector3f(c).fma(w * 0.15f, u).fma(h * 0.7f, v), u, v,
                    w * 0.5f, h * 1.1f, 1f, 0.98f, 1f, 0.66f, 0.12f);
        }
    }

    // ── Nuages : paquets de disques blancs dans le dôme ──────────────────────────────

    /** azimut°, altitude°, demi-largeur, demi-hauteur */
    private static final float[][] PAQUETS = {
            {  0f, 11f, 30f, 8f},
            { 38f, 15f, 22f, 7f},
            { 80f,  9f, 36f, 9f},
            {130f, 13f, 26f, 8f},
            {165f, 18f, 18f, 6f},
            {205f, 10f, 34f, 9f},
            {250f, 14f, 24f, 7f},
            {290f,  8f, 40f, 10f},
            {330f, 16f, 20f, 6f},
    };

    /**
     * Written only by disque, and open only while rendre is drawing.
     */
    private static class_287 lot;

    private static void nuages(Matrix4f vue, float t) {
        float derive = t / 6f; // très lent
        for (float[] p : PAQUETS) {
            float az = (float) Math.toRadians(p[0] + derive);
            float el = (float) Math.toRadians(p[1]);
            Vector3f dir = new Vector3f((float) (Math.cos(el) * Math.cos(az)),
                    (float) Math.sin(el), (float) (Math.cos(el) * Math.sin(az)));
            Vector3f c = new Vector3f(dir).mul(100f);
            Vector3f u = new Vector3f(-(float) Math.sin(az), 0, (float) Math.cos(az));
            Vector3f v = new Vector3f(u).cross(dir).normalize();
            float w = p[2], h = p[3];
            // Teintes des nuages : mode humide ou normal.
            float bR = hn ? 0.88f : 0.96f, bG = hn ? 0.91f : 0.90f, bB = hn ? 0.96f : 0.96f;
            float hG = hn ? 1f : 0.95f, hB = hn ? 1f : 0.98f;
            disque(vue, c, u, v, w, h, bR, bG, bB, 0.80f, 0.22f); // base
            disque(vue, new Vector3f(c).fma(-w * 0.30f, u).fma(h * 0.55f, v), u, v,
                    w * 0.40f, h * 0.95f, 1f, hG, hB, 0.85f, 0.28f); // cumulus gauche
            disque(vue, new Vector3f(c).fma( w * 0.12f, u).fma(h * 0.80f, v), u, v,
                    w * 0.46f, h * 1.15f, 1f, hG, hB, 0.88f, 0.30f); // cumulus centre-haut
            disque(vue, new Vector3f(c).fma( w * 0.48f, u).fma(h * 0.40f, v), u, v,
                    w * 0.32f, h * 0.80f, 0.99f, hG - 0.01f, hB - 0.01f, 0.82f, 0.26f); // cumulus droite
        }
    }

    // ── Disque plein : éventail de triangles autour du centre ────────────────────────

    private static final int PAS = 24;
    /**
     * PAS + 1 entries, so index i + 1 at the last step reads angle 2π and the ring closes.
     */
    private static final float[] COS = new float[PAS + 1];
    private static final float[] SIN = new float[PAS + 1];
    static {
        for (int i = 0; i <= PAS; i++) {
            COS[i] = (float) Math.cos(i * Math.PI * 2 / PAS);
            SIN[i] = (float) Math.sin(i * Math.PI * 2 / PAS);
        }
    }

    /** Alpha a0 au centre, a1 sur l'anneau extérieur. */
    private static void disque(Matrix4f m, Vector3f c, Vector3f u, Vector3f v,
                                float rx, float ry, float r, float g, float b, float a0, float a1) {
        class_287 b_ = lot;
        // Outside rendre's batch the call draws nothing.
        if (b_ == null) return; // aucun lot ouvert
        for (int i = 0; i < PAS; i++) {
            float x0 = c.x + COS[i] * rx * u.x + SIN[i] * ry * v.x;
            float y0 = c.y + COS[i] * rx * u.y + SIN[i] * ry * v.y;
            float z0 = c.z + COS[i] * rx * u.z + SIN[i] * ry * v.z;
            float x1 = c.x + COS[i + 1] * rx * u.x + SIN[i + 1] * ry * v.x;
            float y1 = c.y + COS[i + 1] * rx * u.y + SIN[i + 1] * ry * v.y;
            float z1 = c.z + COS[i + 1] * rx * u.z + SIN[i + 1] * ry * v.z;
            // One fan triangle: centre at alpha a0, two ring points at a1. With 24 steps that is
            // 72 vertices per disc.
            b_.method_22918(m, c.x, c.y, c.z).method_22915(r, g, b, a0);
            b_.method_22918(m, x0, y0, z0).method_22915(r, g, b, a1);
            b_.method_22918(m, x1, y1, z1).method_22915(r, g, b, a1);
        }
    }
}
