/*
 * Draws the flat UI pieces from filled rectangles only. relief and creux make every bevel, and
 * panels, plates, gauges, rows, segments, fields and badges are built on them. Buttons take a
 * Genre for their colours and an Etat that etat() computes from the mouse and a press flag.
 * Callers draw a button, record the same rectangle and test it on click with the same half-open
 * bounds. The static plafond caps label scale for every button drawn until the caller sets it
 * back.
 */
package gg.solvenor.peon.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Le kit sobre : des aplats et des biseaux tracés au remplissage, sans texture, et le moteur
 * d'états des boutons. Les écrans enregistrent leurs zones pendant le rendu et les testent au clic,
 * bornes semi-ouvertes, comme {@link #etat}.
 */
@Environment(EnvType.CLIENT)
public final class PeonSobre {
    private PeonSobre() {}

    /** Le rôle d'un bouton, qui choisit sa teinte. INACTIF ne réagit ni au survol ni à l'appui. */
    public enum Genre { PRIMAIRE, SECONDAIRE, INACTIF, DANGER }

    public enum Etat { REPOS, SURVOL, ENFONCE }

    /** Plafond d'échelle des libellés des boutons qui suivent ; l'appelant le remet à 1. */
    public static float plafond = 1f;

    // ─── palette ───
    private static final int ENCRE = 0xFF171413, NUIT = 0xFF0E0C0B, FACE = 0xFF26222B;
    private static final int LISERE = 0xFF3A3440, BRUME = 0xFF4A4458, LILAS = 0xFFB7A7C8;
    private static final int OR = 0xFFF7BD57, OR_SOMBRE = 0xFFB8862E, CREME = 0xFFFFEDBD;

    /** Teintes des boutons par genre : face, face survolée, lumière, ombre, texte. */
    private static final int[][] TEINTES = {
        {OR, 0xFFFFD98A, CREME, OR_SOMBRE, ENCRE},                          // PRIMAIRE
        {0xFF5479AD, 0xFF6A8EC2, 0xFF8FB0DA, 0xFF3F5C87, CREME},            // SECONDAIRE
        {LISERE, LISERE, BRUME, 0xFF242027, 0xFF8A8296},                   // INACTIF
        {0xFFE77E66, 0xFFF0957F, 0xFFFFC2B3, 0xFFB0503C, ENCRE},            // DANGER
    };

    /** REPOS hors du rectangle, SURVOL dedans, ENFONCE dedans tant que le bouton est tenu. */
    public static Etat etat(int mx, int my, int x, int y, int w, int h, boolean presse) {
        // Half-open bounds: x + w and y + h lie outside. Example: x = 10, w = 20 covers mx 10 to
        // 29.
        if (mx < x || mx >= x + w || my < y || my >= y + h) return Etat.REPOS;
        return presse ? Etat.ENFONCE : Etat.SURVOL;
    }

    /**
     * Un bouton : une face en relief posée sur un socle de 2 px ; enfoncé, la face descend de 2 px
     * et couvre le socle. Le libellé (vide permis) est centré, réduit pour tenir dans w − 16 et
     * jamais au-delà de {@link #plafond}.
     */
    public static void bouton(class_332 ctx, class_327 tr, int x, int y, int w, int h, class_2561 libelle,
            Genre g, Etat e) {
        int[] t = TEINTES[g.ordinal()];
        // An inactive button never shows hover or press, whatever the caller passes.
        if (g == Genre.INACTIF) e = Etat.REPOS;
        boolean bas = e == Etat.ENFONCE;
        // The face is always h − 2 tall. At rest the 2 px base shows under it. Pressed, the face
        // sits 2 px lower over the spot where the base would be, and the base isn't drawn.
        int fy = bas ? y + 2 : y, fh = h - 2;
        if (!bas) ctx.method_25294(x, y + h - 2, x + w, y + h, NUIT);          // socle
        relief(ctx, x, fy, w, fh, e == Etat.SURVOL ? t[1] : t[0], t[2], t[3]);
        int lw = tr.method_27525(libelle);
        // An empty label stops here, after the face is drawn.
        if (lw == 0) return;
        // Example: a 120 px label in a 100 px button gets 84 / 120 = 0.7, then plafond caps it
        // further.
        float k = Math.min(plafond, echelle(tr, libelle, w - 16));
        ctx.method_51448().method_22903();
        // Centred on the face: 8 px of glyph height at scale k.
        ctx.method_51448().method_46416(x + (w - lw * k) / 2f, fy + (fh - 8 * k) / 2f, 0);
        ctx.method_51448().method_22905(k, k, 1f);
        ctx.method_51439(tr, libelle, 0, 0, t[4], false);
        ctx.method_51448().method_22909();
    }

    /** L'échelle (≤ 1) qui fait tenir le libellé dans la largeur. */
    public static float echelle(class_327 tr, class_2561 libelle, int largeur) {
        int lw = tr.method_27525(libelle);
        // A width of 0 or less gives scale 0, an invisible label, never a negative scale.
        return lw <= largeur ? 1f : Math.max(0, largeur) / (float) lw;
    }

    /** Le corps d'une carte : un trait d'encre autour d'un biseau sombre. */
    public static void panneau(class_332 ctx, int x, int y, int w, int h) {
        ctx.method_25294(x, y, x + w, y + h, ENCRE);
        // A 1 px ink border shows around the bevel drawn inside it.
        relief(ctx, x + 1, y + 1, w - 2, h - 2, FACE, LISERE, 0xFF1C191F);
    }

    /** La plaque des bannières : un panneau souligné d'or. */
    public static void plaque(class_332 ctx, int x, int y, int w, int h) {
        panneau(ctx, x, y, w, h);
        ctx.method_25294(x + 1, y + h - 3, x + w - 1, y + h - 2, OR_SOMBRE);
    }

    /** Une règle fine de 2 px : une ligne claire sur son ombre. */
    public static void separateur(class_332 ctx, int x, int y, int w) {
        ctx.method_25294(x, y, x + w, y + 1, LISERE);
        ctx.method_25294(x, y + 1, x + w, y + 2, NUIT);
    }

    public static void jauge(class_332 ctx, int x, int y, int w, int h, double part) {
        jauge(ctx, x, y, w, h, part, OR);
    }

    /** Une jauge : piste en creux, remplissage borné à 0..1 (NaN = vide), reflet d'un pixel. */
    public static void jauge(class_332 ctx, int x, int y, int w, int h, double part, int couleur) {
        creux(ctx, x, y, w, h, NUIT);
        // NaN and negatives fail part > 0 and give an empty fill. Example: w = 52 and part 0.5
        // fill 25 px. Below 3 px of height there is no room inside the track.
        double p = part > 0 ? Math.min(1, part) : 0;
        int plein = (int) Math.round((w - 2) * p);
        if (plein <= 0 || h < 3) return;
        ctx.method_25294(x + 1, y + 1, x + 1 + plein, y + h - 1, couleur);
        // A translucent 1 px highlight on the fill's top row.
        ctx.method_25294(x + 1, y + 1, x + 1 + plein, y + 2, 0x50FFFFFF);
    }

    /** Une rangée de liste : {@code clair} l'éclaircit (zébrure, survol), {@code actif} la marque d'or. */
    public static void rangee(class_332 ctx, int x, int y, int w, int h, boolean clair, boolean actif) {
        // actif wins over clair.
        ctx.method_25294(x, y, x + w, y + h, actif ? 0xFF3A3020 : clair ? 0xFF2C2832 : 0xFF211E25);
        if (actif) ctx.method_25294(x, y, x + 2, y + h, OR);
    }

    /**
     * Un sélecteur à segments : pas = w / n, le dernier prend le reste (le découpage que les
     * appelants testent au clic). {@code actif} −1 = aucun allumé.
     */
    public static void segments(class_332 ctx, class_327 tr, int x, int y, int w, int h, class_2561[] libelles,
            int actif, int survole) {
        int n = libelles.length;
        if (n == 0) return;
        creux(ctx, x, y, w, h, NUIT);
        // Example: w = 100 and n = 3 give pas = 33 and segments of 33, 33 and 34 px.
        int pas = w / n;
        for (int i = 0; i < n; i++) {
            int sx = x + i * pas, sw = i == n - 1 ? w - i * pas : pas;
            if (i == actif) relief(ctx, sx + 1, y + 1, sw - 2, h - 2, OR, CREME, OR_SOMBRE);
            else if (i == survole) ctx.method_25294(sx + 1, y + 1, sx + sw - 1, y + h - 1, LISERE);
            // A divider at the left edge of segment i, left out when segment i or its left
            // neighbour is lit.
            if (i > 0 && i != actif && i - 1 != actif) ctx.method_25294(sx, y + 3, sx + 1, y + h - 3, BRUME);
            // Each label is scaled to fit sw − 8, centred, and coloured by its state.
            float k = echelle(tr, libelles[i], sw - 8);
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(sx + (sw - tr.method_27525(libelles[i]) * k) / 2f, y + (h - 8 * k) / 2f, 0);
            ctx.method_51448().method_22905(k, k, 1f);
            ctx.method_51439(tr, libelles[i], 0, 0, i == actif ? ENCRE : i == survole ? CREME : LILAS, false);
            ctx.method_51448().method_22909();
        }
    }

    /** Le fond d'un champ de saisie ; l'appelant écrit à x + 6, y + 5. Liseré d'or au focus. */
    public static void champ(class_332 ctx, int x, int y, int w, int h, boolean focus) {
        ctx.method_25294(x, y, x + w, y + h, focus ? OR : BRUME);
        ctx.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, NUIT);
    }

    /** Un logement en creux, pour une icône ou un objet. */
    public static void logement(class_332 ctx, int x, int y, int w, int h) {
        creux(ctx, x, y, w, h, 0xFF1F1C23);
    }

    /** Un relief : lumière en haut à gauche, ombre en bas à droite, la face au milieu. */
    public static void relief(class_332 ctx, int x, int y, int w, int h, int face, int clair, int sombre) {
        // Three overlapping fills: dark over the whole rectangle, light over w−1 by h−1, then the
        // face inset by 1 px. This leaves a light top and left edge and a dark bottom and right
        // edge; the top-right and bottom-left corner pixels stay dark.
        ctx.method_25294(x, y, x + w, y + h, sombre);
        ctx.method_25294(x, y, x + w - 1, y + h - 1, clair);
        ctx.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, face);
    }

    /** Un creux : le relief inversé. */
    public static void creux(class_332 ctx, int x, int y, int w, int h, int fond) {
        // NUIT becomes the top and left edge and BRUME the bottom and right, the reverse of a
        // raised bevel.
        relief(ctx, x, y, w, h, fond, NUIT, BRUME);
    }

    /**
     * Forces the alpha byte to 0xFF and keeps the rgb bits.
     */
    public static int opaque(int rgb) { return 0xFF000000 | rgb; }

    /** Une pastille d'or de max(15, texte + 10) px de large (la largeur que mesurent les appelants). */
    public static void badge(class_332 ctx, class_327 tr, int x, int y, class_2561 texte) {
        // Example: 20 px of text gives w = 30; any text under 5 px still gives 15.
        int lt = tr.method_27525(texte), w = Math.max(15, lt + 10), h = 12;
        // Corners cut by one pixel make it a pill.
        ctx.method_25294(x + 1, y, x + w - 1, y + h, OR);
        ctx.method_25294(x, y + 1, x + w, y + h - 1, OR);
        // A darker bottom row, then the text centred horizontally at y + 2.
        ctx.method_25294(x + 1, y + h - 1, x + w - 1, y + h, OR_SOMBRE);
        ctx.method_51439(tr, texte, x + (w - lt) / 2, y + 2, ENCRE, false);
    }
}
