package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonEconomy;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Le cadre partagé des pages : bannière, marges, règle à losange, pied de
 * page. Chaque page ne dit plus que son propos.
 */
@Environment(EnvType.CLIENT)
public final class PeonCadre {

    /** Le fond des pages. */
    public static final int FOND = 0xFF1A1A1E;

    /**
     * page() halves this for the banner plate's left edge.
     */
    public static final int MARGE = 8;
    /** Hauteur utile sous la bannière — le point de départ de toute page. */
    public static final int H_ENTETE = 44;
    public static final int H_PIED = 14;
    /**
     * logement() compares against these exact values. Changing one changes which rarity index it
     * picks.
     */
    public static final int COMMUN = 0xFFFF7100;
    public static final int RARE = 0xFF55FFFF;
    public static final int UNIQUE = 0xFFFF55FF;

    private PeonCadre() {}

    /**
     * Largeur d'une page : 72 % de l'écran, bornée par {@code mini},
     * {@code maxi} et les marges de l'écran.
     */
    public static int largeur(int ecran, int mini, int maxi) {
        int v = (int) (ecran * 0.72);
        // Example with mini 200 and maxi 320. On a 400 screen: 72% is 288, which fits, so 288. On
        // a 150 screen: 72% is 108, mini 200 is capped at 150 − 16 = 134, so 134. If mini exceeds
        // maxi, mini wins.
        return Math.max(Math.min(mini, ecran - 16), Math.min(maxi, Math.min(v, ecran - 16)));
    }

    /**
     * Dessine le décor d'une page et renvoie la hauteur du bandeau (le point
     * où le contenu commence). Titre en capitales, sous-titre, le solde à
     * droite, la croix de fermeture, le pied de page.
     */
    public static int page(class_332 ctx, class_327 tr, int largeur, int hauteur, class_2561 titre,
            class_2561 sous, double caisse, class_2561 aide) {
        ctx.method_25294(0, 0, largeur, hauteur, FOND);

        // Le bandeau : une plaque sous le titre.
        PeonSobre.plaque(ctx, MARGE / 2, 3, (int) (largeur * 0.5), 34);
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(MARGE, MARGE, 0);
        // The title is drawn at twice the size. The transform is restored right after, so later
        // drawing is unscaled.
        ctx.method_51448().method_22905(2f, 2f, 1f);
        ctx.method_51439(tr, PeonUi.bold(class_2561.method_43470(titre.getString().toUpperCase(Locale.ROOT))), 0, 0,
                0xFFFFEDBD, false);
        ctx.method_51448().method_22909();
        if (sous != null) {
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(MARGE + 1, MARGE + 18, 0);
            ctx.method_51448().method_22905(0.8f, 0.8f, 1f);
            ctx.method_51439(tr, PeonUi.bold(sous), 0, 0, 0xFFB7A7C8, false);
            ctx.method_51448().method_22909();
        }

        // Everything from here is laid out right to left: the 16 px cross, then the balance text,
        // then its diamond.
        int cx = largeur - MARGE;
        cx -= 16;
        croix(ctx, cx, MARGE);
        // A negative balance hides the whole block, while zero is still shown.
        if (caisse >= 0) {
            class_2561 somme = PeonUi.bold(class_2561.method_43470(PeonEconomy.fmt(caisse)));
            // The card ends 6 px left of the cross. The text ends 4 px inside the card, and the
            // diamond sits 4 px left of the text.
            int lw = tr.method_27525(somme) + 26;
            PeonKit.carte(ctx, "brun", cx - 6 - lw, 4, lw, 22);
            cx -= 10 + tr.method_27525(somme);
            ctx.method_51439(tr, somme, cx, MARGE + 3, 0xFFF7BD57, false);
            cx -= 9;
            losange(ctx, cx, MARGE + 3, 0xFFF7BD57);
        }
        regle(ctx, MARGE, H_ENTETE - 4, largeur - MARGE * 2);

        int py = hauteur - 12;
        if (aide != null) ctx.method_51439(tr, aide, MARGE, py, 0xFFB7A7C8, false);
        class_2561 esc = class_2561.method_43471("peon.cadre.fermer");
        ctx.method_51439(tr, esc, largeur - MARGE - tr.method_27525(esc), py, 0xFFB7A7C8, false);
        // The same height is returned with or without a subtitle.
        return H_ENTETE;
    }

    /** Une règle fine et son losange central doré. */
    public static void regle(class_332 ctx, int x, int y, int w) {
        PeonSobre.separateur(ctx, x, y, w);
        // The diamond is 5 px wide, so −2 centres it on the rule.
        losange(ctx, x + w / 2 - 2, y - 1, 0xFFF7BD57);
    }

    /** Un losange plein de 5 px dans sa boîte. */
    public static void losange(class_332 ctx, int x, int y, int couleur) {
        // Rows are 1, 3, 5, 3 and 1 px wide.
        ctx.method_25294(x + 2, y, x + 3, y + 1, couleur);
        ctx.method_25294(x + 1, y + 1, x + 4, y + 2, couleur);
        ctx.method_25294(x, y + 2, x + 5, y + 3, couleur);
        ctx.method_25294(x + 1, y + 3, x + 4, y + 4, couleur);
        ctx.method_25294(x + 2, y + 4, x + 3, y + 5, couleur);
    }

    /** Un losange évidé — l'encoche de la piste. */
    public static void losangeCreux(class_332 ctx, int x, int y, int couleur) {
        losange(ctx, x, y, couleur);
        // The centre pixel is painted FOND, so it only looks hollow on the page background.
        ctx.method_25294(x + 2, y + 2, x + 3, y + 3, FOND);
    }

    /** La croix de fermeture : un bouton en relief de 16 px, tracé à la main. */
    public static void croix(class_332 ctx, int x, int y) {
        PeonSobre.relief(ctx, x, y, 16, 16, 0xFF5479AD, 0xFFFFEDBD, 0xFF3F5C87);
        // Two 6 px diagonals from (5,5) and (10,5), centred in the 16 px button.
        for (int i = 0; i < 6; i++) {
            ctx.method_25294(x + 5 + i, y + 5 + i, x + 6 + i, y + 6 + i, 0xFFFFEDBD);
            ctx.method_25294(x + 10 - i, y + 5 + i, x + 11 - i, y + 6 + i, 0xFFFFEDBD);
        }
    }

    /**
     * Pose le panneau d'une carte ; la section, s'il y en a une, est un libellé
     * précédé d'un losange. Renvoie l'y où le contenu commence.
     */
    public static int carte(class_332 ctx, class_327 tr, int x, int y, int w, int h, class_2561 section) {
        PeonSobre.panneau(ctx, x, y, w, h);
        // Content starts 16 px down without a section label, or 26 px down with one.
        if (section == null) return y + 16;
        losange(ctx, x + 10, y + 13, 0xFFF7BD57);
        ctx.method_51439(tr, PeonUi.bold(section), x + 20, y + 12, 0xFFFFEDBD, false);
        return y + 26;
    }

    /**
     * Les quatre équerres d'une carte : des angles au lieu d'un cadre, dans un
     * retrait de 2 px. On ne les dessine que si le rectangle est assez grand
     * pour que les bras ne se croisent pas.
     */
    public static void equerres(class_332 ctx, int x, int y, int w, int h, int couleur) {
        int b = 8;
        int ix = x + 2, iy = y + 2;
        int iw = w - 4, ih = h - 4;
        // With 8 px arms, both w and h must be at least 20, or nothing is drawn.
        if (iw < 2 * b || ih < 2 * b) return;
        // haut-gauche
        ctx.method_25294(ix, iy, ix + b, iy + 2, couleur);
        ctx.method_25294(ix, iy, ix + 2, iy + b, couleur);
        // haut-droite
        ctx.method_25294(ix + iw - b, iy, ix + iw, iy + 2, couleur);
        ctx.method_25294(ix + iw - 2, iy, ix + iw, iy + b, couleur);
        // bas-gauche
        ctx.method_25294(ix, iy + ih - 2, ix + b, iy + ih, couleur);
        ctx.method_25294(ix, iy + ih - b, ix + 2, iy + ih, couleur);
        // bas-droite
        ctx.method_25294(ix + iw - b, iy + ih - 2, ix + iw, iy + ih, couleur);
        ctx.method_25294(ix + iw - 2, iy + ih - b, ix + iw, iy + ih, couleur);
    }

    /**
     * Un logement : le carré en biseau ({@link PeonSobre#logement}), le liseré
     * de rareté et un losange s'il est plein. {@code rarete} = 0 pour aucune,
     * sinon la couleur de rareté. {@code plein} = on a l'exemplaire.
     */
    public static void logement(class_332 ctx, int x, int y, int taille, int rarete, boolean plein) {
        PeonSobre.logement(ctx, x, y, taille, taille);
        // UNIQUE maps to 2 and RARE to 1. Any other non-zero colour falls to 0.
        if (rarete != 0) PeonKit.rarete(ctx, rarete == PeonCadre.UNIQUE ? 2 : rarete == PeonCadre.RARE ? 1 : 0, x, y, taille);
        // The diamond straddles the top edge of the slot.
        if (plein) losange(ctx, x + taille / 2 - 2, y - 2, rarete == 0 ? 0xFFF7BD57 : rarete);
    }

    /**
     * Une piste à paliers : {@code paliers} crans équidistants depuis {@code x}
     * sur {@code w}, {@code atteints} d'entre eux remplis. Le prochain à gagner
     * est évidé ; les suivants restent atténués. {@code etiquettes} optionnel
     * (un libellé sous chaque cran).
     */
    public static void piste(class_332 ctx, class_327 tr, int x, int y, int w, int paliers, int atteints,
            String[] etiquettes) {
        // Fewer than two stops draws nothing. This also keeps the division below off zero.
        if (paliers < 2) return;
        // The step is rounded down. With w = 100 and 4 stops, the step is 31, so the last diamond
        // ends 2 px short of x + w.
        int pas = (w - 5) / (paliers - 1);
        // Le trait entre les crans : doré jusqu'aux atteints, sombre ensuite.
        for (int i = 0; i < paliers - 1; i++) {
            // The segment leaving the last reached stop is gold too, so it leads into the hollow
            // next stop.
            int c = i < atteints ? 0xFFF7BD57 : 0xFF171413;
            ctx.method_25294(x + 2 + i * pas, y + 2, x + 2 + (i + 1) * pas, y + 3, c);
        }
        // When atteints ≥ paliers, every stop is filled and none is hollow.
        for (int i = 0; i < paliers; i++) {
            int px = x + i * pas;
            if (i < atteints) losange(ctx, px, y, 0xFFF7BD57);
            else if (i == atteints) losangeCreux(ctx, px, y, 0xFFF7BD57);
            else losangeCreux(ctx, px, y, 0xFFB7A7C8);
            // Labels may be fewer than stops; the extra stops go unlabelled.
            if (etiquettes != null && i < etiquettes.length) {
                int lw = tr.method_1727(etiquettes[i]);
                // Each label is centred under the diamond's middle column.
                ctx.method_51433(tr, etiquettes[i], px + 2 - lw / 2, y + 8,
                        i <= atteints ? 0xFFB7A7C8 : 0xFF171413, false);
            }
        }
    }

    /** Une ligne de stat : libellé atténué à gauche, valeur à droite. */
    public static void stat(class_332 ctx, class_327 tr, int x, int y, int w, class_2561 nom,
            class_2561 valeur, boolean valeurDoree) {
        ctx.method_51439(tr, nom, x, y, 0xFFB7A7C8, false);
        // The value is right-aligned to x + w.
        ctx.method_51439(tr, valeur, x + w - tr.method_27525(valeur), y,
                valeurDoree ? 0xFFF7BD57 : 0xFFFFEDBD, false);
    }
}
