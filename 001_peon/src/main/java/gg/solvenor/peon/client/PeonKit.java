package gg.solvenor.peon.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_7833;

/**
 * Kit UI : surfaces dessinees en 9-slice. Les coins gardent leur taille source (bornee par la zone),
 * seuls les bords et le coeur s'etirent.
 */
@Environment(EnvType.CLIENT)
public final class PeonKit {
    /**
     * These values are the strings callers pass as teinte. JADE is "bleu", ARDOISE "prune" and
     * ROUGE "corail", so compare against the constants, not the constant names.
     */
    public static final String OR = "or", JADE = "bleu", ARDOISE = "prune", ROUGE = "corail";

    private PeonKit() { }

    /** 9-slice d'une zone srcL x srcH, coins de coin px a l'echelle naturelle. */
    public static void neuf(class_332 ctx, class_2960 tex, int x, int y, int w, int h, int srcL, int srcH, int coin) {
        // Empty or negative zones draw nothing.
        if (w <= 0 || h <= 0) return;
        // Zone trop basse pour des coins entiers : trois bandes pleine hauteur, les bouts a l'echelle de la
        // hauteur et le centre etire.
        if (h < 2 * coin + 4) {
            float s = (float) h / srcH;                                   // echelle d'affichage
            // Example: h 12, srcH 24, coin 6 gives s 0.5 and 6 × 0.5 × 2.2 = 6.6, so cap is 7. It
            // is at least 3 px and at most half the width, so the two ends never overlap.
            int cap = Math.max(3, Math.min(w / 2, Math.round(coin * s * 2.2f)));
            // Maps cap back to texture pixels: 7 / 0.5 = 14.
            int sc = Math.round(cap / s);                                 // bout equivalent en texture
            // Kept below half of srcL, so the middle strip always samples at least 2 source
            // columns.
            sc = Math.max(1, Math.min(sc, srcL / 2 - 1));
            ctx.method_25293(tex, x, y, cap, h, 0, 0, sc, srcH, srcL, srcH);                       // gauche
            // The middle is skipped when the two ends already fill the width.
            if (w - 2 * cap > 0) ctx.method_25293(tex, x + cap, y, w - 2 * cap, h, sc, 0, srcL - 2 * sc, srcH, srcL, srcH);
            ctx.method_25293(tex, x + w - cap, y, cap, h, srcL - sc, 0, sc, srcH, srcL, srcH);     // droite
            return;
        }
        // Source corners are always read at their full coin size, so shrinking c scales the
        // corners down rather than cropping them.
        int c = Math.min(coin, Math.min(w / 2, h / 2));    // coins bornes a la moitie de la zone
        // Only reached when coin <= 0 or w < 2, because the height is at least 2 × coin + 4 here.
        if (c <= 0) return;
        // mi is at least 1, so a texture narrower than two corners still samples one column for
        // the stretched parts.
        int mi = Math.max(1, srcL - 2 * coin), iw = Math.max(0, w - 2 * c), ih = Math.max(0, h - 2 * c);
        ctx.method_25293(tex, x, y, c, c, 0, 0, coin, coin, srcL, srcH);                               // coins
        ctx.method_25293(tex, x + w - c, y, c, c, srcL - coin, 0, coin, coin, srcL, srcH);
        ctx.method_25293(tex, x, y + h - c, c, c, 0, srcH - coin, coin, coin, srcL, srcH);
        ctx.method_25293(tex, x + w - c, y + h - c, c, c, srcL - coin, srcH - coin, coin, coin, srcL, srcH);
        if (iw > 0) {                                                                                 // bords ETIRES
            ctx.method_25293(tex, x + c, y, iw, c, coin, 0, mi, coin, srcL, srcH);
            ctx.method_25293(tex, x + c, y + h - c, iw, c, coin, srcH - coin, mi, coin, srcL, srcH);
        }
        // Same floor of 1 for the vertical middle band.
        int mh = Math.max(1, srcH - 2 * coin);
        if (ih > 0) {
            ctx.method_25293(tex, x, y + c, c, ih, 0, coin, coin, mh, srcL, srcH);
            ctx.method_25293(tex, x + w - c, y + c, c, ih, srcL - coin, coin, coin, mh, srcL, srcH);
        }
        if (iw > 0 && ih > 0) ctx.method_25293(tex, x + c, y + c, iw, ih, coin, coin, mi, mh, srcL, srcH);  // coeur ETIRE
    }

    // ---- Surfaces de base ----

    public static void panneau(class_332 ctx, int x, int y, int w, int h) {
        PeonDui.neuf(ctx, PeonDui.FOND, x, y, w, h);           // fond
        // Drawn after the background, so the frame stays visible.
        PeonDui.neuf(ctx, PeonDui.FOND_BORD, x, y, w, h);      // cadre, par-dessus
    }

    public static void carte(class_332 ctx, int x, int y, int w, int h) {
        PeonDui.neuf(ctx, PeonDui.CARTE, x, y, w, h);
    }

    /** Carte tintée par une couleur logique (or, corail, encre, jade, ardoise). */
    public static void carte(class_332 ctx, String teinte, int x, int y, int w, int h) {
        // "encre" has no constant. Any other value, OR included, falls back to the plain card.
        PeonDui.Piece p = switch (teinte) {
            case ROUGE -> PeonDui.CARTE_CORAIL;
            case "encre" -> PeonDui.PROGRES_VIDE;
            case ARDOISE -> PeonDui.FOND;
            case JADE -> PeonDui.CASE_SURVOL;
            default -> PeonDui.CARTE;                                // or
        };
        PeonDui.neuf(ctx, p, x, y, w, h);
    }

    /** Modale: fond puis cadre. */
    public static void modale(class_332 ctx, int x, int y, int w, int h) {
        PeonDui.neuf(ctx, PeonDui.FOND, x, y, w, h);
        PeonDui.neuf(ctx, PeonDui.CADRE, x, y, w, h);
    }

    public static void bouton(class_332 ctx, String teinte, String etat, int x, int y, int w, int h) {
        // Any other etat string draws the normal state.
        boolean off = "disabled".equals(etat), over = "hover".equals(etat), press = "pressed".equals(etat);
        // Disabled buttons and ARDOISE have no hover or pressed look.
        if (off || ARDOISE.equals(teinte)) {
            PeonDui.neuf(ctx, PeonDui.GRIS, x, y, w, h);
            return;
        }
        PeonDui.Piece bg, hov;
        if (ROUGE.equals(teinte)) { bg = PeonDui.COR_NORMAL; hov = PeonDui.COR_HOVER; }
        else if (JADE.equals(teinte)) { bg = PeonDui.BLEU_NORMAL; hov = PeonDui.BLEU_HOVER; }
        else { bg = PeonDui.OR_NORMAL; hov = PeonDui.OR_HOVER; }
        // Pressed takes priority over hover.
        if (press) PeonDui.neufSombre(ctx, bg, x, y, w, h, 0.8f);   // appui: version assombrie
        else PeonDui.neuf(ctx, over ? hov : bg, x, y, w, h);
    }

    public static void etiquette(class_332 ctx, int x, int y, int w, int h) {
        PeonDui.neufSombre(ctx, PeonDui.GRIS, x, y, w, h, 0.5f);
    }

    /** Plaque grise teintée par une couleur RGB (eclaircie de 15 %) et un alpha. */
    public static void plaqueTeintee(class_332 ctx, int x, int y, int w, int h, int rgb, float alpha) {
        // Example: 0x3366CC gives 0.2, 0.4, 0.8, which becomes 0.23, 0.46, 0.92 after the 15 %
        // boost.
        float r = ((rgb >> 16) & 0xFF) / 255f, g = ((rgb >> 8) & 0xFF) / 255f, b = (rgb & 0xFF) / 255f;
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(r * 1.15f, g * 1.15f, b * 1.15f, alpha);
        PeonDui.neuf(ctx, PeonDui.GRIS, x, y, w, h);
        // Restores white so the draws that follow do not inherit the tint.
        RenderSystem.setShaderColor(1, 1, 1, 1);
    }

    /** Case carree, surlignee au survol. */
    public static void case_(class_332 ctx, int x, int y, int taille, boolean hover) {
        PeonDui.neuf(ctx, hover ? PeonDui.CASE_SURVOL : PeonDui.CARTE, x, y, taille, taille);
    }

    /** Jauge: piste + remplissage proportionnel (0..1). */
    public static void jauge(class_332 ctx, int x, int y, int w, int h, double part) {
        PeonDui.neuf(ctx, PeonDui.JAUGE_VIDE, x, y, w, h);
        // The fraction is clamped to 0..1. NaN rounds to 0 and draws the track only.
        part = Math.max(0, Math.min(1, part));
        // Example: w 102 and part 0.5 give a 50 px fill inside the 1 px inset.
        int rempli = (int) Math.round((w - 2) * part);
        if (rempli <= 0) return;
        // At least 2 px wide and 1 px high, so small fractions still show.
        PeonDui.neuf(ctx, PeonDui.PROGRES, x + 1, y + 1, Math.max(2, rempli), Math.max(1, h - 2));
    }

    /** Bascule ON/OFF. */
    public static void bascule(class_332 ctx, int x, int y, int w, int h, boolean on) {
        PeonDui.neuf(ctx, on ? PeonDui.BASCULE_ON : PeonDui.BASCULE_OFF, x, y, w, h);
    }

    /** Onglet (choisi|survol|off). */
    public static void onglet(class_332 ctx, int x, int y, int w, int h, boolean choisi, boolean hover) {
        PeonDui.neuf(ctx, choisi ? PeonDui.ONGLET : (hover ? PeonDui.ONGLET_HOVER : PeonDui.ONGLET_OFF), x, y, w, h);
    }

    /** Cadre de rarete: 0 commun, 1 rare, 2+ unique. */
    public static void rarete(class_332 ctx, int rang, int x, int y, int taille) {
        // Negative ranks count as common.
        String n = rang >= 2 ? "rarete_unique" : (rang == 1 ? "rarete_rare" : "rarete_commun");
        PeonDui.image(ctx, n, x, y, taille, taille, 32, 32);
    }

    /** Symbole "sym_<nom>" dessine a la taille donnee, depuis sa taille source. */
    public static void symbole(class_332 ctx, String nom, int x, int y, int taille) {
        // Source sizes in pixels. Unknown names are read as 16 × 16. "info" is 14 × 15 but is
        // drawn into a square.
        int[] t = switch (nom) {
            case "croix", "retour" -> new int[]{26, 26};
            case "plus", "moins" -> new int[]{15, 15};
            case "bas" -> new int[]{8, 8};
            case "info" -> new int[]{14, 15};
            default -> new int[]{16, 16};
        };
        PeonDui.image(ctx, "sym_" + nom, x, y, taille, taille, t[0], t[1]);
    }

    /**
     * Autocollant incline: un bouton tourne de `degres` autour du centre de sa zone.
     */
    public static void autocollant(class_332 ctx, String teinte, int x, int y, int w, int h, float degres) {
        // Push and pop must stay paired. The order is: translate to the centre, rotate, translate
        // back, so the rotation turns about the zone's centre and the button is drawn at the
        // origin.
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x + w / 2f, y + h / 2f, 0);
        ctx.method_51448().method_22907(class_7833.field_40718.rotationDegrees(degres));
        ctx.method_51448().method_46416(-w / 2f, -h / 2f, 0);
        bouton(ctx, teinte, "normal", 0, 0, w, h);
        ctx.method_51448().method_22909();
    }

}
