/*
 * Draws the mod's GUI textures, all found under the "peon" namespace's gui/dui folder, with the
 * draw context's textured-rectangle call. Each Piece holds a texture's full size and its fixed
 * border, and the constants name every texture the screens use. neuf cuts a piece into four
 * corners kept at border size, edges stretched along one axis and a middle stretched both ways.
 * neufSombre darkens that drawing by tinting the shader colour around it, and image draws a whole
 * texture in one call.
 */
package gg.solvenor.peon.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_332;

/**
 * Utilitaires de rendu du DUI en neuf tranches : la piece
 * {@link #neuf} et l'icone plate {@link #image}.
 */
@Environment(EnvType.CLIENT)
public final class PeonDui {
    private PeonDui() {}

    static class_2960 id(String nom) {
        return class_2960.method_60655("peon", "textures/gui/dui/" + nom + ".png");
    }

    // ── La piece : une texture lue entierement ──

    /** l/h/bord : la taille de la texture, et de ses bords fixes. */
    @Environment(EnvType.CLIENT)
    record Piece(String nom, int l, int h, int bord) {}

    static final Piece OR_NORMAL = new Piece("bouton_or_normal", 12, 12, 3);
    static final Piece OR_HOVER = new Piece("bouton_or_hover", 12, 12, 3);
    static final Piece GRIS = new Piece("bouton_or_disabled", 12, 12, 3);
    static final Piece COR_NORMAL = new Piece("bouton_corail_normal", 12, 12, 3);
    static final Piece COR_HOVER = new Piece("bouton_corail_hover", 12, 12, 3);
    static final Piece BLEU_NORMAL = new Piece("bouton_ardoise_normal", 12, 12, 3);
    static final Piece BLEU_HOVER = new Piece("bouton_ardoise_hover", 12, 12, 3);
    static final Piece CARTE = new Piece("carte", 80, 80, 8);
    static final Piece CARTE_CORAIL = new Piece("carte_corail", 80, 80, 8);
    static final Piece CASE_SURVOL = new Piece("case_survol", 80, 80, 8);
    static final Piece CASE_CHOISIE = new Piece("case_choisie", 5, 5, 1);
    static final Piece FOND = new Piece("fond", 3, 3, 1);
    static final Piece FOND_BORD = new Piece("fond_bord", 9, 9, 3);
    static final Piece CADRE = new Piece("cadre", 38, 38, 18);
    static final Piece JAUGE_VIDE = new Piece("jauge_vide", 250, 6, 0);
    static final Piece PROGRES = new Piece("progres_plein", 20, 5, 4);
    static final Piece PROGRES_VIDE = new Piece("progres_vide", 5, 5, 1);
    static final Piece BASCULE_OFF = new Piece("bascule_off", 12, 15, 6);
    static final Piece BASCULE_ON = new Piece("bascule_on", 12, 15, 6);
    static final Piece ONGLET = new Piece("onglet_normal", 12, 14, 4);
    static final Piece ONGLET_HOVER = new Piece("onglet_hover", 12, 14, 4);
    static final Piece ONGLET_OFF = new Piece("onglet_disabled", 12, 14, 4);

    /**
     * Le dessin neuf-tranches : les coins gardent leur taille, les bords et
     * le milieu sont etires. Sans bord utilisable, la texture est etiree entiere.
     */
    public static void neuf(class_332 ctx, Piece p, int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) return;
        // The border may not exceed half the target size. For example, CARTE (border 8) drawn 10
        // by 40 gives b = min(8, 5) = 5. JAUGE_VIDE has border 0, so it is stretched whole.
        int b = Math.min(p.bord(), Math.min(w / 2, h / 2));
        if (b <= 0) {
            ctx.method_25293(id(p.nom()), x, y, w, h,
                    0, 0, p.l(), p.h(), p.l(), p.h());
            return;
        }
        class_2960 t = id(p.nom());
        // Clamped to at least 1 so the middle always samples some texels: BASCULE_OFF is 12 wide
        // with border 6, which gives 0, raised to 1.
        int ml = Math.max(1, p.l() - 2 * p.bord()); // tuile du milieu
        int mh = Math.max(1, p.h() - 2 * p.bord());
        // These are zero when b is exactly half of w or h, which skips the edge and middle draws
        // below.
        int iw = w - 2 * b, ih = h - 2 * b;
        // The source uses the full border o while the screen uses the clamped b, so a small target
        // shrinks the whole source corner rather than cropping it.
        int sl = p.l(), sh = p.h(), o = p.bord();
        // 4 coins (nets)
        ctx.method_25293(t, x, y, b, b, 0, 0, o, o, sl, sh);
        ctx.method_25293(t, x + w - b, y, b, b, sl - o, 0, o, o, sl, sh);
        ctx.method_25293(t, x, y + h - b, b, b, 0, sh - o, o, o, sl, sh);
        ctx.method_25293(t, x + w - b, y + h - b, b, b, sl - o, sh - o, o, o, sl, sh);
        // bords et milieu : etires
        if (iw > 0) {
            ctx.method_25293(t, x + b, y, iw, b, o, 0, ml, o, sl, sh);
            ctx.method_25293(t, x + b, y + h - b, iw, b, o, sh - o, ml, o, sl, sh);
        }
        if (ih > 0) {
            ctx.method_25293(t, x, y + b, b, ih, 0, o, o, mh, sl, sh);
            ctx.method_25293(t, x + w - b, y + b, b, ih, sl - o, o, o, mh, sl, sh);
        }
        if (iw > 0 && ih > 0) {
            ctx.method_25293(t, x + b, y + b, iw, ih, o, o, ml, mh, sl, sh);
        }
    }

    /** La piece assombrie par {@code facteur}. */
    public static void neufSombre(class_332 ctx, Piece p, int x, int y, int w, int h, float facteur) {
        RenderSystem.setShaderColor(facteur, facteur, facteur, 1f);
        neuf(ctx, p, x, y, w, h);
        // Reset to opaque white so that later draws are not tinted.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    /** Une icone plate et entiere dessinee telle quelle (sans 9-tranches). */
    public static void image(class_332 ctx, String nom, int x, int y, int w, int h, int srcL, int srcH) {
        // The source region is also passed as the texture size, so srcL and srcH must be the
        // texture's real pixel dimensions.
        ctx.method_25293(id(nom), x, y, w, h, 0, 0, srcL, srcH, srcL, srcH);
    }

}
