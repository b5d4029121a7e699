/*
 * Draws translucent shadow patches flat on the ground for nearby trees and houses, offset away
 * from the sun. rendre is the per-frame entry point: it checks actif, turns the time-of-day angle
 * into a horizontal slope, and walks every PeonAncres object within 64 blocks of the camera. For
 * each object it reuses or rebuilds that anchor's patches in CACHE, then draws them. taches turns
 * one object into one or two patches, tache samples the ground height of every block column a
 * patch covers, and dessine emits one quad per kept column into the COUCHE layer, whose shader is
 * PROGRAMME. CACHE and compte are static state kept across frames.
 */
package gg.solvenor.peon.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_290;
import net.minecraft.class_2902;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_4668;
import net.minecraft.class_5944;
import net.minecraft.class_638;

/**
 * Ombres portees au soleil : taches sombres translucides posees a plat sur le
 * sol, decalees a l'oppose du soleil, pour les arbres et les maisons proches.
 */
@Environment(EnvType.CLIENT)
public final class PeonOmbres {
    /**
     * The layer below reads this through a supplier lambda, so it can be assigned after this class
     * loads; while it is null, actif returns false and nothing is drawn.
     */
    public static class_5944 PROGRAMME;
    /**
     * When true, actif switches shadows off whatever the preferences say.
     */
    public static boolean casse = false;

    /**
     * Render layer used only for shadow quads, with an 8192 buffer size; the shader is reached
     * through the supplier, so the current PROGRAMME is used rather than its value when the class
     * loaded.
     */
    private static final class_1921 COUCHE = class_1921.method_24049("peon_ombre", class_290.field_1575,
            class_293.class_5596.field_27382, 8192, false, false,
            class_1921.class_4688.method_23598().method_34578(new class_4668.class_5942(() -> PeonOmbres.PROGRAMME))
            .method_23615(class_4668.field_21369).method_23616(class_4668.field_21350)
            .method_23604(class_4668.field_21348).method_23607(class_4668.field_22241)
            .method_23603(class_4668.field_21345).method_23617(false));

    /**
     * One patch: centre cx/cz, half-extents hx/hz, canopy flag, opacity force, and cases holding
     * the kept columns as flat (x, y, z) triplets.
     */
    @Environment(EnvType.CLIENT)
    private record Tache(double cx, double cz, float hx, float hz, boolean houppier, float force, int[] cases) {}

    /**
     * Patches built for one anchor, stamped with the world time they were built and the object
     * name, so a different object at the same anchor forces a rebuild.
     */
    @Environment(EnvType.CLIENT)
    private record Cache(long tick, String nom, List<Tache> taches) {}

    /**
     * Keyed by anchor position, and touched only from rendre.
     */
    private static final Map<class_2338, Cache> CACHE = new HashMap<>();
    private static final double PORTEE = 64.0;
    /**
     * Base rebuild interval in world ticks; rendre adds 0 to 63 per anchor, so the interval falls
     * between 200 and 263.
     */
    private static final int RAFRAICHI = 200;

    private PeonOmbres() {}

    public static boolean actif() {
        return PeonPrefs.reve && PeonPrefs.ombres && PROGRAMME != null && !casse
                && !PeonCompat.irisPack();
    }

    public static void rendre(WorldRenderContext ctx) {
        if (!actif()) return;
        class_310 mc = class_310.method_1551();
        class_638 monde = mc.field_1687;
        if (monde == null || ctx.consumers() == null) return;

        long debut = PeonProfil.ACTIF ? System.nanoTime() : 0L;
        float angle = monde.method_30274(ctx.tickCounter().method_60637(true)) * (float) (Math.PI * 2);
        float sinus = class_3532.method_15362(angle);
        if (sinus < 0.18F) return; // nuit : pas d'ombres
        // Horizontal shadow offset per block of height: the second trig value divided by the
        // first, clamped to [-2, 2]. The first value is at least 0.18 here, so the raw ratio can
        // reach about 5.5 near the horizon, and the clamp caps long shadows.
        float pente = class_3532.method_15363(class_3532.method_15374(angle) / sinus, -2.0F, 2.0F);

        class_243 cam = ctx.camera().method_19326();
        long now = monde.method_8510();
        class_4588 tampon = ctx.consumers().getBuffer(COUCHE);
        int total = 0;

        for (List<PeonAncres.Objet> liste : List.of(PeonAncres.arbres(), PeonAncres.maisons())) {
            for (PeonAncres.Objet o : liste) {
                double dx = o.cx() - cam.field_1352;
                double dz = o.cz() - cam.field_1350;
                if (dx * dx + dz * dz > PORTEE * PORTEE) continue;
                Cache cache = CACHE.get(o.ancre());
                // Ecart de rafraichissement etale par ancre pour ne pas tout recalculer au meme tick
                int ecart = RAFRAICHI + (o.ancre().hashCode() & 63);
                // Rebuild when there is no entry, when the object name changed, when the entry is
                // older than its interval, or when it is more than 100 ticks in the future, as
                // happens when world time jumps backwards.
                if (cache == null || !cache.nom.equals(o.nom()) || now - cache.tick > ecart
                        || cache.tick - now > 100) {
                    cache = new Cache(now, o.nom(), taches(monde, o, pente));
                    CACHE.put(o.ancre(), cache);
                }
                for (Tache t : cache.taches) {
                    // Taches hors champ ecartees avant le dessin case par case
                    if (PeonProfil.OPTIM && !PeonProfil.visible(mc, t.cx - t.hx - 1.0,
                            o.boite().field_1322 - 1.0, t.cz - t.hz - 1.0,
                            t.cx + t.hx + 1.0, o.boite().field_1322 + 2.0, t.cz + t.hz + 1.0))
                        continue;
                    // total counts drawn columns, not patches.
                    total += dessine(tampon, t, cam);
                }
            }
        }
        // Clearing everything, rather than evicting entries, makes every visible anchor rebuild on
        // the next frame.
        if (CACHE.size() > 600) CACHE.clear();
        compte = total;
        if (PeonProfil.ACTIF) PeonProfil.rendu(3, total, 0, System.nanoTime() - debut);
    }

    /** Cases dessinees a la derniere frame de {@link #rendre}. */
    public static int compte = 0;

    /**
     * Each column becomes a unit square 0.015 above its surface height, placed relative to the
     * camera. The UV holds the corner's offset from the patch centre, and the colour carries
     * hx/32, hz/32, the canopy flag and force instead of a plain tint. Returns the number of
     * columns drawn.
     */
    private static int dessine(class_4588 tampon, Tache t, class_243 cam) {
        int[] sommets = t.cases;
        float rouge = t.hx / 32.0F;
        float vert = t.hz / 32.0F;
        float bleu = t.houppier ? 1.0F : 0.0F;
        for (int i = 0; i < sommets.length; i += 3) {
            int x = sommets[i];
            int y = sommets[i + 1];
            int z = sommets[i + 2];
            float fy = (float) (y + 0.015 - cam.field_1351);
            // k = 0..3 gives corners (0,0), (1,0), (1,1), (0,1), going around the square.
            for (int k = 0; k < 4; k++) {
                int ox = (k == 1 || k == 2) ? 1 : 0;
                int oz = (k >= 2) ? 1 : 0;
                double wx = x + ox;
                double wz = z + oz;
                tampon.method_22912((float) (wx - cam.field_1352), fy, (float) (wz - cam.field_1350))
                        .method_22913((float) (wx - t.cx), (float) (wz - t.cz))
                        .method_22915(rouge, vert, bleu, t.force);
            }
        }
        return sommets.length / 3;
    }

    /**
     * Builds a canopy patch plus an optional trunk patch for trees, or one stretched patch for
     * houses. Every patch is clipped to columns within 6 blocks of the box's floored base.
     */
    private static List<Tache> taches(class_638 monde, PeonAncres.Objet o, float pente) {
        List<Tache> l = new ArrayList<>();
        class_238 boite = o.boite();
        double hauteur = boite.field_1325 - boite.field_1322;
        // Sol = bas de la boite, arrondi au bloc
        int sol = (int) Math.floor(boite.field_1322);
        if (o.arbre()) {
            // Houppier projete : bas a ~40 % de la hauteur, meme pente que l'ombre
            double bas = hauteur * 0.40;
            double haut = hauteur;
            double milieu = (bas + haut) / 2.0;
            float rx = (float) ((boite.field_1320 - boite.field_1323) / 2.0 * 0.85);
            float rz = (float) ((boite.field_1324 - boite.field_1321) / 2.0 * 0.85);
            // Le disque s'elargit selon la longueur de l'ombre
            float hx = rx + (float) Math.abs((haut - bas) * pente) * 0.35f;
            double cx = o.cx() + milieu * pente;
            l.add(tache(monde, cx, o.cz(), hx, rz, true, 0.85f, sol, null));
            // Tronc projete, plus leger
            double longueur = bas * pente; // signee : suit le sens de la pente
            // Example: bas 4 and slope 1 give longueur 4, a trunk centred 2 blocks out with
            // half-length 2.3; trunks of 0.6 or less are not added.
            if (Math.abs(longueur) > 0.6) {
                l.add(tache(monde, o.cx() + longueur / 2.0, o.cz(), (float) Math.abs(longueur / 2.0) + 0.3f,
                        0.35f, false, 0.6f, sol, null));
            }
        } else {
            // Boite de la maison etiree au sol selon la pente
            double ext = class_3532.method_15350(hauteur * pente * 0.80, -14.0, 14.0);
            double x0 = Math.min(boite.field_1323, boite.field_1323 + ext);
            double x1 = Math.max(boite.field_1320, boite.field_1320 + ext);
            double cx = (x0 + x1) / 2.0;
            float hx = (float) ((x1 - x0) / 2.0);
            float hz = (float) ((boite.field_1324 - boite.field_1321) / 2.0);
            // Les cases sous la maison elle-meme sont sautees
            l.add(tache(monde, cx, o.cz(), hx, hz, false, 0.80f, sol, boite));
        }
        return l;
    }

    private static Tache tache(class_638 monde, double cx, double cz, float hx, float hz,
                               boolean houppier, float force, int sol, class_238 saute) {
        // Rectangle of candidate columns, widened by half a block on each side.
        int x0 = class_3532.method_15357(cx - hx - 0.5);
        int x1 = class_3532.method_15357(cx + hx + 0.5);
        int z0 = class_3532.method_15357(cz - hz - 0.5);
        int z1 = class_3532.method_15357(cz + hz + 0.5);
        // Triplets (x, y, z) des cases retenues
        int[] tmp = new int[(x1 - x0 + 1) * (z1 - z0 + 1) * 3];
        int nb = 0;
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                // Eviter l'interieur de la boite a sauter
                if (saute != null && x >= saute.field_1323 && x + 1 <= saute.field_1320
                        && z >= saute.field_1321 && z + 1 <= saute.field_1324) continue;
                if (houppier) {
                    // Canopy patches keep only columns whose centres lie inside an ellipse with
                    // radii hx + 0.7 and hz + 0.7.
                    double ex = (x + 0.5 - cx) / (hx + 0.7);
                    double ez = (z + 0.5 - cz) / (hz + 0.7);
                    if (ex * ex + ez * ez > 1.0) continue;
                }
                // Columns are first tested by their chunk coordinates (x >> 4, z >> 4), and those
                // that fail are skipped before any height lookup.
                if (!monde.method_8393(x >> 4, z >> 4)) continue;
                int y = monde.method_8624(class_2902.class_2903.field_13197, x, z);
                // Garde-fou : colonnes trop eloignees du sol de l'objet ecartees
                if (Math.abs(y - sol) <= 6) { tmp[nb++] = x; tmp[nb++] = y; tmp[nb++] = z; }
            }
        }
        int[] cases = new int[nb];
        System.arraycopy(tmp, 0, cases, 0, nb);
        return new Tache(cx, cz, hx, hz, houppier, force, cases);
    }
}
