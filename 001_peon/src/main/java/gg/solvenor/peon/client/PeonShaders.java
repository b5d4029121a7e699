/*
 * Registers the mod's core shaders through Fabric's CoreShaderRegistrationCallback and draws
 * interface shapes with the peon_rrect program. Every public drawing helper ends in one full rrect
 * overload, which sets the program's uniforms, unpacks the colour and emits a single padded quad;
 * the shorter overloads only fill the remaining parameters with zeros or neutral values. The
 * registration callback sets RRECT and the PROGRAMME and casse fields of PeonToon, PeonFlaques,
 * PeonMarque and PeonOmbres, so nothing is drawn until RRECT has been assigned. Composite effects
 * such as toon text, vignettes and embossing are stacks of translucent rrect calls, in which later
 * calls paint over earlier ones.
 */
package gg.solvenor.peon.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.CoreShaderRegistrationCallback;
import net.minecraft.class_2561;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5944;

import org.joml.Matrix4f;
import org.slf4j.LoggerFactory;

/**
 * Dessin d'interface par le shader peon_rrect (rectangle arrondi en SDF), et
 * enregistrement des shaders du mod.
 */
@Environment(EnvType.CLIENT)
public final class PeonShaders {

    /**
     * Assigned by the registration callback; until then it is null and the full rrect returns
     * without drawing.
     */
    public static class_5944 RRECT;

    /** Bord toon maximal, en pixels. */
    public static final float TOON_BORDER = 2.5f;

    /** Chanfrein des stamps, en pixels. */
    public static final float STAMP_CHAMFER = 12f;
    /** Pas des hachures des stamps, en pixels. */
    public static final float STAMP_HACHURE = 4.5f;
    /** Pas et rayon des trous des stamps, en pixels. */
    public static final float STAMP_PUNCH_PERIOD = 17f;
    public static final float STAMP_PUNCH_R = 4f;
    /** Amplitude du grain plein ecran. */
    public static final float RISO_GRAIN = 0.055f;

    /**
     * ARGB constants: alpha 0x2B is 43/255, roughly 17 percent white, and INNER_SHADOW is 46/255
     * black.
     */
    public static final int HILITE = 0x2BFFFFFF;
    public static final int HILITE_SOFT = 0x1CFFFFFF;
    public static final int INNER_SHADOW = 0x2E000000;

    private PeonShaders() {
    }

    public static void init() {
        CoreShaderRegistrationCallback.EVENT.register(ctx -> {
            // peon_rrect is registered outside any try block, so a failure there is not caught
            // here, unlike the four optional shaders below.
            ctx.register(class_2960.method_60655("peon", "peon_rrect"),
                class_290.field_1575, p -> RRECT = p);
            // Chaque shader optionnel qui echoue est marque casse ; les autres restent utilisables.
            PeonToon.PROGRAMME = null;
            try {
                ctx.register(class_2960.method_60655("peon", "peon_modele"),
                    class_290.field_1580, p -> PeonToon.PROGRAMME = p);
                PeonToon.casse = false;
            } catch (Exception e) {
                PeonToon.casse = true;
                LoggerFactory.getLogger("peon/toon")
                    .warn("le shader peon_modele n'a pas compile : modeles en rendu vanilla ({})", e.toString());
            }
            PeonFlaques.PROGRAMME = null;
            try {
                ctx.register(class_2960.method_60655("peon", "peon_flaque"),
                    class_290.field_1575, p -> PeonFlaques.PROGRAMME = p);
                PeonFlaques.casse = false;
            } catch (Exception e) {
                PeonFlaques.casse = true;
                LoggerFactory.getLogger("peon/toon")
                    .warn("le shader peon_flaque n'a pas compile : pas de flaques ({})", e.toString());
            }
            PeonMarque.PROGRAMME = null;
            try {
                ctx.register(class_2960.method_60655("peon", "peon_marque"),
                    class_290.field_1575, p -> PeonMarque.PROGRAMME = p);
                PeonMarque.casse = false;
            } catch (Exception e) {
                PeonMarque.casse = true;
                LoggerFactory.getLogger("peon/toon")
                    .warn("le shader peon_marque n'a pas compile : marques de mine vanilla ({})", e.toString());
            }
            PeonOmbres.PROGRAMME = null;
            try {
                ctx.register(class_2960.method_60655("peon", "peon_ombre"),
                    class_290.field_1575, p -> PeonOmbres.PROGRAMME = p);
                PeonOmbres.casse = false;
            } catch (Exception e) {
                PeonOmbres.casse = true;
                LoggerFactory.getLogger("peon/toon")
                    .warn("le shader peon_ombre n'a pas compile : pas d'ombres portees ({})", e.toString());
            }
        });
    }

    /** Rectangle plein arrondi, bord antialiase. */
    public static void rrect(class_332 ctx, float x, float y, float w, float h, float radius, int argb) {
        rrect(ctx, x, y, w, h, radius, argb, 0f, 0f);
    }

    /**
     * @param soft etalage en pixels autour du rectangle ; 0 = bord net.
     * @param border epaisseur du cadre en pixels ; 0 = aplat.
     */
    public static void rrect(class_332 ctx, float x, float y, float w, float h, float radius,
                             int argb, float soft, float border) {
        rrect(ctx, x, y, w, h, radius, argb, soft, border, 0f);
    }

    public static void rrect(class_332 ctx, float x, float y, float w, float h, float radius,
                             int argb, float soft, float border, float grain) {
        // This overload sets toonB 0 and toonUp 1; the private overloads below add zero chamfer,
        // hachure and punch, and then zero noise, halftone and screen.
        rrect(ctx, x, y, w, h, radius, argb, soft, border, grain, 0f, 1f);
    }

    private static void rrect(class_332 ctx, float x, float y, float w, float h, float radius,
                              int argb, float soft, float border, float grain,
                              float toonB, float toonUp) {
        rrect(ctx, x, y, w, h, radius, argb, soft, border, grain, toonB, toonUp,
            0f, 0f, 0f, 0f);
    }

    private static void rrect(class_332 ctx, float x, float y, float w, float h, float radius,
                              int argb, float soft, float border, float grain,
                              float toonB, float toonUp, float chamfer, float hachure,
                              float punchPeriod, float punchR) {
        rrect(ctx, x, y, w, h, radius, argb, soft, border, grain, toonB, toonUp,
            chamfer, hachure, punchPeriod, punchR, 0f, 0f, 0f, 0f);
    }

    private static void rrect(class_332 ctx, float x, float y, float w, float h, float radius,
                              int argb, float soft, float border, float grain,
                              float toonB, float toonUp, float chamfer, float hachure,
                              float punchPeriod, float punchR, float noise, float halftone,
                              float screenPitch, float screenDot) {
        // Empty or negative sizes draw nothing.
        if (RRECT == null || w <= 0f || h <= 0f) return;
        ctx.method_51452();

        // Le quad deborde du rectangle pour laisser la place a l'etalage.
        float pad = soft > 0f ? soft * 2f + 2f : 1f;
        float x0 = x - pad;
        float y0 = y - pad;
        float x1 = x + w + pad;
        float y1 = y + h + pad;
        float uw = w + pad * 2f;
        float uh = h + pad * 2f;

        // USize is the padded quad size, the span the corners' 0..1 texture coordinates cover; the
        // radius below grows by soft so the spread edge keeps the rounding.
        RRECT.method_34582("USize").method_1255(uw, uh);
        RRECT.method_34582("URadius").method_1251(radius + (soft > 0f ? soft : 0f));
        RRECT.method_34582("USoft").method_1251(soft);
        RRECT.method_34582("UBorder").method_1251(border);
        RRECT.method_34582("UGrain").method_1251(grain);
        RRECT.method_34582("UToon").method_1255(toonB, toonUp);
        RRECT.method_34582("UChamfer").method_1251(chamfer);
        RRECT.method_34582("UHachure").method_1251(hachure);
        RRECT.method_34582("UPunch").method_1255(punchPeriod, punchR);
        RRECT.method_34582("UNoise").method_1251(noise);
        RRECT.method_34582("UHalftone").method_1251(halftone);
        RRECT.method_34582("UScreen").method_1255(screenPitch, screenDot);

        // The unsigned shift keeps alpha in 0..255 even when the top bit is set; 0x2BFFFFFF gives
        // a = 43/255 and r = g = b = 1.
        float a = ((argb >>> 24) & 0xFF) / 255f;
        float r = ((argb >> 16) & 0xFF) / 255f;
        float g = ((argb >> 8) & 0xFF) / 255f;
        float b = (argb & 0xFF) / 255f;

        Matrix4f m = ctx.method_51448().method_23760().method_23761();
        // Blending is enabled only around this one draw and disabled after it.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(() -> RRECT);
        class_287 bb = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1575);
        // Corners go top-left, bottom-left, bottom-right, top-right, each with its texture
        // coordinate and the same colour.
        bb.method_22918(m, x0, y0, 0f).method_22913(0f, 0f).method_22915(r, g, b, a);
        bb.method_22918(m, x0, y1, 0f).method_22913(0f, 1f).method_22915(r, g, b, a);
        bb.method_22918(m, x1, y1, 0f).method_22913(1f, 1f).method_22915(r, g, b, a);
        bb.method_22918(m, x1, y0, 0f).method_22913(1f, 0f).method_22915(r, g, b, a);
        class_286.method_43433(bb.method_60800());
        RenderSystem.disableBlend();
    }

    /** Rectangle avec bord toon ; trop petit, il retombe sur un rectangle simple. */
    public static void toon(class_332 ctx, float x, float y, float w, float h, float radius,
                            int argb, boolean up) {
        // Below 10 wide or 14 high the shape falls back to a plain rounded rectangle with no toon
        // border.
        if (w < 10f || h < 14f) {
            rrect(ctx, x, y, w, h, radius, argb);
            return;
        }
        // The border is 14 percent of the short side, capped at TOON_BORDER: 100x14 gives 1.96 and
        // 100x40 gives 2.5.
        float b = Math.min(TOON_BORDER, Math.min(w, h) * 0.14f);
        // toonUp is 1 for up and -1 for down; soft, border and grain stay 0.
        rrect(ctx, x, y, w, h, radius, argb, 0f, 0f, 0f, b, up ? 1f : -1f);
    }

    public static void toon(class_332 ctx, float x, float y, float w, float h, float radius, int argb) {
        toon(ctx, x, y, w, h, radius, argb, true);
    }

    /** Stamp standard ; les trous ne sont perces que si le rectangle est assez grand. */
    public static void stamp(class_332 ctx, float x, float y, float w, float h, int argb) {
        // Holes are punched only when both sides are at least 28 pixels; otherwise period and
        // radius go in as 0.
        boolean bigEnough = Math.min(w, h) >= 28f;
        rrect(ctx, x, y, w, h, 0.0f, argb, 0.0f, 0.0f, 0.4f, 0.0f, 1.0f,
            STAMP_CHAMFER, STAMP_HACHURE, bigEnough ? STAMP_PUNCH_PERIOD : 0f,
            bigEnough ? STAMP_PUNCH_R : 0f);
    }

    public static void stamp(class_332 ctx, float x, float y, float w, float h,
                             int argb, float chamfer, float hachure, float punchPeriod, float punchR) {
        rrect(ctx, x, y, w, h, 0.0f, argb, 0.0f, 0.0f, 0.4f, 0.0f, 1.0f,
            chamfer, hachure, punchPeriod, punchR);
    }

    /** Stamp sans trous, chanfrein reduit. */
    public static void stampPlain(class_332 ctx, float x, float y, float w, float h, int argb) {
        // Chamfer 7.2 is 60 percent of STAMP_CHAMFER, and grain is 0.35 instead of 0.4.
        rrect(ctx, x, y, w, h, 0.0f, argb, 0.0f, 0.0f, 0.35f, 0.0f, 1.0f,
            7.2000003f, STAMP_HACHURE, 0.0f, 0.0f);
    }

    /** Touche chanfreinee avec bord toon ; trop petite, elle retombe sur un rectangle simple. */
    public static void key(class_332 ctx, float x, float y, float w, float h, float chamfer,
                           int argb, boolean up) {
        // Below 10x12 the key becomes a plain rectangle of radius 2, losing its chamfer and
        // border.
        if (w < 10 || h < 12) {
            rrect(ctx, x, y, w, h, 2f, argb);
            return;
        }
        float b = Math.min(TOON_BORDER, Math.min(w, h) * 0.14f);
        rrect(ctx, x, y, w, h, 0f, argb, 0f, 0f, 0f, b, up ? 1f : -1f,
            chamfer, 0f, 0f, 0f);
    }

    /** Grain plein ecran. */
    public static void risoGrain(class_332 ctx, int screenW, int screenH) {
        // Opaque white over the whole screen with every shape effect at 0 and only the noise
        // amount set, to RISO_GRAIN.
        PeonShaders.rrect(ctx, 0, 0, screenW, screenH, 0f, 0xFFFFFFFF,
            0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, RISO_GRAIN, 0f, 0f, 0f);
    }

    /** Voile sombre chanfreine, puis un voile clair en retrait a l'interieur. */
    public static void vignette(class_332 ctx, float x, float y, float w, float h, float chamfer) {
        rrect(ctx, x, y, w, h, 0f, 0x14000000, 0f, 0f, 0f, 0f, 1f, chamfer, 0f, 0f, 0f);
        // The inset is 14 percent of the short side: for 100x50, i = 7, giving an 86x36 inner veil
        // whose chamfer is reduced by 7 and floored at 0.
        float i = Math.min(w, h) * 0.14f;
        rrect(ctx, x + i, y + i, w - i * 2f, h - i * 2f, 0f, 0x0EFFFFFF, 0f, 0f, 0f, 0f, 1f,
            Math.max(0f, chamfer - i), 0f, 0f, 0f);
    }

    /** Couleur d'encre derivee d'une couleur : desaturee et assombrie, alpha conserve. */
    public static int toonInk(int argb) {
        int r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
        // Each channel is pulled 42 percent toward the grey mean, then scaled to about a fifth;
        // 0xFF8040C0 (128, 64, 192, mean 128) becomes 25, 19, 34, which is 0xFF191322.
        int m = (r + g + b) / 3;
        r = (int) ((r * 0.58f + m * 0.42f) * 0.20f);
        g = (int) ((g * 0.58f + m * 0.42f) * 0.22f);
        b = (int) ((b * 0.58f + m * 0.42f) * 0.21f);
        return (argb & 0xFF000000) | (r << 16) | (g << 8) | b;
    }

    /** Texte avec ombre portee, levre, contour d'encre d'un pixel, puis la face. */
    public static void toonText(class_332 ctx, class_327 tr, class_2561 t, int x, int y,
                                int face, int lip) {
        int o = toonInk(face);
        // Order matters, as each call covers the earlier ones: ink drop shadow 4 pixels down, lip
        // 3 down, the eight one-pixel ink neighbours, then the face on top.
        ctx.method_51439(tr, t, x, y + 4, o, false);
        ctx.method_51439(tr, t, x, y + 3, lip, false);
        for (int dx = -1; dx <= 1; dx++)
            for (int dy = -1; dy <= 1; dy++) {
                if (dx == 0 && dy == 0) continue;
                ctx.method_51439(tr, t, x + dx, y + dy, o, false);
            }
        ctx.method_51439(tr, t, x, y, face, false);
    }

    public static void shadow(class_332 ctx, float x, float y, float w, float h, float radius, float blur, int argb) {
        // shadow passes blur as the soft spread, and outline passes thickness as the border; grain
        // and toon stay 0 in both.
        rrect(ctx, x, y, w, h, radius, argb, blur, 0f);
    }

    public static void outline(class_332 ctx, float x, float y, float w, float h, float radius, float thickness, int argb) {
        rrect(ctx, x, y, w, h, radius, argb, 0f, thickness);
    }

    /** Retrait horizontal des filets de biseau, selon le rayon. */
    private static float bevelInset(float radius) {
        // Example: radius 4 gives max(2.5, 3.2) + 1 = 4.2; radius 0 gives 3.5.
        return Math.max(2.5f, radius * 0.8f) + 1.0f;
    }

    public static void embossTop(class_332 ctx, float x, float y, float w, float h, float radius) {
        embossTop(ctx, x, y, w, h, radius, HILITE, INNER_SHADOW);
    }

    private static void capDown(class_332 ctx, float ix, float iy, float iw, float capH,
                                float ir, int argb) {
        // Caps under 2 pixels tall are skipped, and the radius is capped at half the cap height so
        // the corners fit.
        if (capH < 2f) return;
        rrect(ctx, ix, iy, iw, capH, Math.min(ir, capH / 2f), argb);
    }

    private static void capUp(class_332 ctx, float ix, float iy, float iw, float ih, float capH,
                              float ir, int argb) {
        if (capH < 2f) return;
        rrect(ctx, ix, iy + ih - capH, iw, capH, Math.min(ir, capH / 2f), argb);
    }

    /** Relief bombe : eclairci en haut, assombri en bas. */
    public static void embossTop(class_332 ctx, float x, float y, float w, float h, float radius, int hiArgb, int loArgb) {
        // Shapes of 4 pixels or less, or too narrow to hold the bevel lines after the inset on
        // both sides, get no relief.
        if (w <= 4.0f || h <= 4.0f) return;

        float ins = bevelInset(radius);
        float bw = w - ins * 2.0f;
        if (bw <= 0) return;

        float ix = x + 1.0f;
        float iy = y + 1.0f;
        float iw = w - 2.0f;
        float ih = h - 2.0f;
        // The inner radius is one pixel less than the outer one, bounded to 0..ih/2.
        float ir = Math.max(0f, Math.min(radius - 1.0f, ih / 2f));

        // Degrade par couches superposees.
        capDown(ctx, ix, iy, iw, ih * 0.45f, ir, 0x08FFFFFF);
        capDown(ctx, ix, iy, iw, ih * 0.26f, ir, 0x0EFFFFFF);
        capDown(ctx, ix, iy, iw, ih * 0.12f, ir, 0x16FFFFFF);
        capUp(ctx, ix, iy, iw, ih, ih * 0.18f, ir, 0x10000000);
        capUp(ctx, ix, iy, iw, ih, ih * 0.08f, ir, 0x1A000000);

        // Filets de biseau.
        rrect(ctx, x + ins, y + 1.0f, bw, 1.5f, 0.75f, hiArgb);
        rrect(ctx, x + ins, y + h - 2.7f, bw, 1.5f, 0.75f, loArgb);

        // Voile de grain sur le corps.
        rrect(ctx, ix, iy, iw, ih, ir, 0x12FFFFFF, 0f, 0f, 0.55f);
    }

    /** Relief en creux : assombri en haut, eclairci en bas. */
    public static void embossInset(class_332 ctx, float x, float y, float w, float h, float radius) {
        // Same geometry and guards as embossTop with the shading reversed, dark bands from the top
        // and light from the bottom, plus fixed INNER_SHADOW and HILITE_SOFT bevel lines.
        if (w <= 4.0f || h <= 4.0f) return;

        float ins = bevelInset(radius);
        float bw = w - ins * 2.0f;
        if (bw <= 0) return;

        float ix = x + 1.0f;
        float iy = y + 1.0f;
        float iw = w - 2.0f;
        float ih = h - 2.0f;
        float ir = Math.max(0f, Math.min(radius - 1.0f, ih / 2f));

        capDown(ctx, ix, iy, iw, ih * 0.45f, ir, 0x0A000000);
        capDown(ctx, ix, iy, iw, ih * 0.26f, ir, 0x12000000);
        capDown(ctx, ix, iy, iw, ih * 0.12f, ir, 0x1A000000);
        capUp(ctx, ix, iy, iw, ih, ih * 0.18f, ir, 0x0AFFFFFF);
        // At ih * 0.08 this band needs ih of at least 25 to pass capUp's 2-pixel minimum.
        capUp(ctx, ix, iy, iw, ih, ih * 0.08f, ir, 0x12FFFFFF);

        rrect(ctx, x + ins, y + 1.0f, bw, 1.5f, 0.75f, INNER_SHADOW);
        rrect(ctx, x + ins, y + h - 2.7f, bw, 1.5f, 0.75f, HILITE_SOFT);

        // Dark grain veil at 0.45, lighter than the 0.55 grain in embossTop.
        rrect(ctx, ix, iy, iw, ih, ir, 0x0E000000, 0f, 0f, 0.45f);
    }
}
