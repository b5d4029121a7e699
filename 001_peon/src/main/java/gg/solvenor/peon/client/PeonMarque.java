package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonRoches;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1044;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3965;
import net.minecraft.class_4066;
import net.minecraft.class_4588;
import net.minecraft.class_4668;
import net.minecraft.class_5819;
import net.minecraft.class_5944;
import net.minecraft.class_638;
import net.minecraft.class_8113;

/**
 * Marque de la faille a miner: empreinte cyan sur la face du bloc qui porte la pastille, plus des traces
 * et des gerbes de gemmes au flash serveur et a la casse d'une pierre de valeur.
 */
@Environment(EnvType.CLIENT)
public final class PeonMarque {
    /**
     * Stays null until assigned elsewhere. actif() is false while it is null, and COUCHE reads it
     * only through its supplier.
     */
    public static class_5944 PROGRAMME;
    /**
     * When true, actif() is false and every effect stops.
     */
    public static boolean casse = false;            // coupe l'effet

    private static final String PASTILLE = "\uf00f"; // caractere prive F00F = la pastille des cibles
    /**
     * Only the low 24 bits of the incoming colour are compared, so alpha is ignored.
     */
    private static final int CYAN_FLASH = 0x4DE8FF;   // couleur du flash qui pose la marque
    // Couche de la marque, dessinee avec PROGRAMME, sans cull.
    private static final class_1921 COUCHE = class_1921.method_24049(
            "peon_marque", class_290.field_1575, class_293.class_5596.field_27382, 1024, false, true,
            class_1921.class_4688.method_23598()
                    .method_34578(new class_4668.class_5942(() -> PROGRAMME))
                    .method_23615(class_4668.field_21367)
                    .method_23616(class_4668.field_21350)
                    .method_23604(class_4668.field_21348)
                    .method_23607(class_4668.field_22241)
                    .method_23603(class_4668.field_21345)          // quad visible des DEUX côtés
                    .method_23617(false));
    /**
     * faille is the nearest matching entity. failleBloc and failleFace are the block and face it
     * marks, and they can be null on their own.
     */
    private static class_8113.class_8123 faille;
    private static class_2338 failleBloc;
    private static class_2350 failleFace;

    private static final List<Trace> TRACES = new ArrayList<>();
    private static int tick = 0;
    /**
     * While forceBloc is set, tick skips the search and pins the mark to this block.
     */
    private static class_2338 forceBloc;
    private static class_2350 forceFace;

    public static boolean actif() {
        // If any condition is false, nothing is rendered and no new traces or gems appear. tick
        // keeps running.
        return PeonPrefs.reve && PeonPrefs.fxMine && PROGRAMME != null && !casse && !PeonCompat.irisPack();
    }

    /** Force la marque sur le bloc visé (non vide), jusqu'à finForcage(). */
    public static void forcerSousViseur() {
        class_310 mc = class_310.method_1551();
        // Only a block hit on a non-empty block applies. Otherwise the previous state is kept.
        if (mc.field_1765 instanceof class_3965 bh && mc.field_1687 != null
                && !mc.field_1687.method_8320(bh.method_17777()).method_26215()) {
            forceBloc = bh.method_17777().method_10062();
            forceFace = bh.method_17780();
            failleBloc = forceBloc; failleFace = forceFace;        // le rendu de la marque peut commencer
        }
    }
    public static void finForcage() { forceBloc = null; forceFace = null; }
    public static class_2338 failleBloc() { return failleBloc; }
    public static class_2350 failleFace() { return failleFace; }

    /** Vrai si l'entité est la pastille de la faille et que la marque est posée et active. */
    public static boolean cache(class_1297 e) {
        // This is an identity comparison. A null entity never matches.
        return e == faille && faille != null && actif() && failleBloc != null;
    }

    public static void tick(class_310 mc) {
        // With no world or player, the entity is dropped but failleBloc and failleFace are kept.
        if (mc.field_1687 == null || mc.field_1724 == null) { faille = null; return; }
        if (forceBloc != null) {                               // marque forcée: elle suit le bloc visé
            failleBloc = forceBloc; failleFace = forceFace;
            return;
        }
        // Rescans every fourth tick. Between scans it keeps the current pastille unless it is null
        // or method_31481 reports true; then it rescans at once.
        if (++tick % 4 != 0 && faille != null && !faille.method_31481()) return;
        var w = mc.field_1687;
        // The search box is the player's box grown by 28 blocks.
        var zone = mc.field_1724.method_5829().method_1014(28.0);
        class_8113.class_8123 trouvee = null;
        double best = Double.MAX_VALUE;
        // Keeps the closest candidate. On a tie, the first one found wins.
        for (var t : w.method_8390(class_8113.class_8123.class, zone, e -> PASTILLE.equals(e.method_48915().getString()))) {
            double d = t.method_5858(mc.field_1724);
            if (d < best) { best = d; trouvee = t; }
        }
        // The block and face are reset on each scan, so the mark disappears when no pastille or no
        // fitting block is found.
        faille = trouvee; failleBloc = null; failleFace = null;
        if (trouvee == null) return;
        var p = trouvee.method_19538();
        for (var d : class_2350.values()) {                    // le bloc DERRIERE la pastille: solide, air du côté de la face
            // Steps 0.56 back against each direction. From a pastille 0.505 in front of a face
            // centre, that lands 0.055 inside the block. Directions are tried in values() order
            // and the first match wins.
            class_2338 b = class_2338.method_49637(p.field_1352 - d.method_10148() * 0.56,
                    p.field_1351 - d.method_10164() * 0.56, p.field_1350 - d.method_10165() * 0.56);
            if (!w.method_8320(b).method_26215() && w.method_8320(b.method_10093(d)).method_26215()) {
                failleBloc = b.method_10062(); failleFace = d;
                break;
            }
        }
    }

    /** Flash de couleur CYAN_FLASH: trace, gerbe cyan et secousse sur la faille posée. */
    public static void surFlash(int couleur) {
        if ((couleur & 0xFFFFFF) != CYAN_FLASH || !actif()) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || failleBloc == null || failleFace == null) return;
        class_243 c = centreFace(failleBloc, failleFace);
        // Flash trace: 14 ticks, mode 0.375 and full force.
        TRACES.add(new Trace(c, failleFace, mc.field_1687.method_8510(), 14, 0.375f, 1.0f));
        gerbe(mc, c, failleFace, new float[]{0.30f, 0.92f, 1.0f}, 16, 0.24f);
        PeonSecousse.choc(0.30f);
        PeonReve.coup(0.35f);
    }

    /** Bloc cassé: si c'est une pierre de valeur avec une teinte, trace un éclat et une gerbe de gemmes. */
    public static void surCasse(class_638 w, class_2338 pos, class_2680 etat) {
        if (!actif()) return;
        double v = PeonRoches.valeur(etat.method_26204());
        // A value of zero or less is not stone, so there is no shard.
        if (v <= 0.0) return;                          // ce n'est pas de la PIERRE: pas d'éclat
        float[] teinte = PeonRoches.teinte(etat.method_26204());
        if (teinte == null) return;                    // aucun éclat SANS teinte
        class_310 mc = class_310.method_1551();
        // The default is the top face.
        class_2350 face = class_2350.field_11036;
        if (mc.field_1765 instanceof class_3965 bh && bh.method_17777().equals(pos))
            face = bh.method_17780();                  // le côté qu'on regardait = le côté frappé
        else if (mc.field_1724 != null)                // sinon: la face tournée vers le joueur
            face = class_2350.method_10142(mc.field_1724.method_23317() - pos.method_10263() - 0.5,
                    mc.field_1724.method_23320() - pos.method_10264() - 0.5,
                    mc.field_1724.method_23321() - pos.method_10260() - 0.5);
        class_243 c = centreFace(pos, face);
        // Example: a value of 6 gives 0.5. A value of 1 gives the 0.15 floor, and 12 or more gives
        // 1.
        float force = (float) class_3532.method_15350(v / 12.0, 0.15, 1.0);
        TRACES.add(new Trace(c, face, w.method_8510(), 7, 0.75f, force));       // éclat de PIERRE
        // Force 0.15 gives 4 gems at speed 0.152. Force 1 gives 11 gems at speed 0.22.
        gerbe(mc, c, face, teinte, 3 + Math.round(force * 8), 0.14f + force * 0.08f);  // gemmes de la teinte
    }
    private static class_243 centreFace(class_2338 b, class_2350 d) {
        // 0.505 puts the point just outside the face plane.
        return class_243.method_24953(b).method_1031(d.method_10148() * 0.505, d.method_10164() * 0.505, d.method_10165() * 0.505);
    }

    /** GERBE de gemmes (sprites peon:gemme_0..2 sur l'atlas blocs), lancées depuis la face. */
    private static void gerbe(class_310 mc, class_243 c, class_2350 face, float[] teinte,
                              int n, float vitesse) {
        var preset = mc.field_1690.method_42475().method_41753();
        // MINIMAL shows no gems. Any other preset than the two tested here keeps n unchanged.
        if (preset == class_4066.field_18199) return;          // MINIMAL: pas de gerbe
        if (preset == class_4066.field_18198) n = Math.max(1, n / 2);  // RÉDUIT: gerbe allégée
        var t = mc.method_1531().method_4619(class_1059.field_17898);
        if (!(t instanceof class_1059 atlas) || mc.field_1687 == null) return;
        class_5819 rnd = mc.field_1687.field_9229;
        for (int i = 0; i < n; i++) {
            // A random sprite gemme_0, gemme_1 or gemme_2.
            var s = atlas.method_4608(class_2960.method_60655("peon", "gemme_" + rnd.method_43048(3)));
            double vx = face.method_10148() * vitesse + (rnd.method_43058() - 0.5) * vitesse * 1.2;
            // Vertical speed always gets a 0.10 lift plus a non-negative random part.
            double vy = face.method_10164() * vitesse + 0.10 + rnd.method_43058() * vitesse * 0.8;
            double vz = face.method_10165() * vitesse + (rnd.method_43058() - 0.5) * vitesse * 1.2;
            mc.field_1713.method_3058(new PeonGemme(mc.field_1687, c.field_1352, c.field_1351, c.field_1350,
                    vx, vy, vz, s, teinte[0], teinte[1], teinte[2]));
        }
    }

    /** Rendu monde de la faille et des traces. */
    public static void rendre(WorldRenderContext ctx) {
        if (!actif() || ctx.consumers() == null) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        class_243 cam = ctx.camera().method_19326();
        // Same clock as Trace.debut, plus the partial tick for smooth ageing.
        float now = mc.field_1687.method_8510() + ctx.tickCounter().method_60637(true);
        var vc = ctx.consumers().getBuffer(COUCHE);

        // Empreinte de la faille, estompée entre 24 et 32 blocs.
        if (failleBloc != null && failleFace != null) {
            class_243 c = centreFace(failleBloc, failleFace).method_1019(
                    class_243.method_24954(failleFace.method_10163()).method_1021(0.01));   // léger décalage contre le z-fighting
            double d = c.method_1022(cam);
            // Example: at 28 blocks the fade is 0.5. Beyond 32 nothing is drawn.
            float fondu = 1f - (float) class_3532.method_15350((d - 24.0) / 8.0, 0.0, 1.0);
            // The colour channels carry mode, age and force for PROGRAMME, not a colour.
            if (fondu > 0) quad(vc, c, failleFace, 0.78f, cam, 0.10f, 0.0f, 0.0f, fondu);
        }
        // Traces, retirées une fois leur durée écoulée.
        TRACES.removeIf(t -> now - t.debut > t.duree);
        for (Trace t : TRACES) {
            float age = class_3532.method_15363((now - t.debut) / t.duree, 0f, 1f);
            // Flash traces use mode 0.375 and stone traces use 0.75. Sizes range from 0.55 to 0.9
            // for stone and are 1.4 for flash.
            float taille = t.mode < 0.5f ? 1.4f : 0.55f + 0.35f * t.force;   // flash: grand; pierre: selon la force
            class_243 c = t.centre.method_1019(class_243.method_24954(t.face.method_10163()).method_1021(0.02));
            quad(vc, c, t.face, taille, cam, t.mode, age, t.force, 1.0f);
        }
    }

    /** Un QUAD de demi-côté h dans le plan de la FACE, couleur (r, g, b, a), UV de -1 à 1. */
    private static void quad(class_4588 vc, class_243 c, class_2350 face,
                             float h, class_243 cam, float r, float g, float b, float a) {
        class_2350.class_2351 ax = face.method_10166();
        float ux, uy, uz, vx, vy, vz;                  // base (u, v) DANS le plan de la face
        // u and v are unit vectors that span the face plane, perpendicular to the face's axis.
        if (ax == class_2350.class_2351.field_11052) { ux = 1; uy = 0; uz = 0; vx = 0; vy = 0; vz = 1; }   // Y
        else if (ax == class_2350.class_2351.field_11048) { ux = 0; uy = 0; uz = 1; vx = 0; vy = 1; vz = 0; }  // X
        else { ux = 1; uy = 0; uz = 0; vx = 0; vy = 1; vz = 0; }                                          // Z
        // Positions are relative to the camera.
        float cx = (float) (c.field_1352 - cam.field_1352), cy = (float) (c.field_1351 - cam.field_1351),
              cz = (float) (c.field_1350 - cam.field_1350);
        // Corners go round the square. COUCHE has no culling, so the winding does not matter.
        final float[][] coins = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}};
        for (float[] k : coins)                                          // coins en (-1..1)
            vc.method_22912(cx + (ux * k[0] + vx * k[1]) * h, cy + (uy * k[0] + vy * k[1]) * h,
                            cz + (uz * k[0] + vz * k[1]) * h)
              .method_22913(k[0], k[1]).method_22915(r, g, b, a);
    }

    private PeonMarque() { }

    /** Trace horodatée: vit `duree` ticks à partir de `debut`. */
    @Environment(EnvType.CLIENT)
    private record Trace(class_243 centre, class_2350 face, long debut, int duree, float mode, float force) { }
}
