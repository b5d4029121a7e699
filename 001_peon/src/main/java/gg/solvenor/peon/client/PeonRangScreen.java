package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonEconomy;
import gg.solvenor.peon.PeonNet;
import gg.solvenor.peon.PeonPioches;
import gg.solvenor.peon.PeonRangs;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_490;
import net.minecraft.class_745;

/**
 * Grille des rangs du peon ({@link PeonCadre}) : chaque case montre le rang, teinté
 * de sa couleur, ses avantages et, pour le rang suivant, le bouton d'achat payé en
 * mana.
 */
@Environment(EnvType.CLIENT)
public class PeonRangScreen extends class_437 {
    /**
     * Left button held; only dims the payable buy button while the cursor is over it.
     */
    private boolean presse = false;

    /** Zone d'achat du rang suivant (x, y, w, h), relue au clic ; w = 0 si rien. */
    private final int[] zoneAchat = new int[4];
    /** Index du rang survolé, pour la fiche. */
    private int survole = -1;
    /** Mannequin du joueur, qui tient la pioche du palier de chaque case. */
    private class_745 mannequin;

    /** Teinte du mana. */
    public static final int MANA = 0x3F8FE0;
    /** Même en clair. */
    public static final int MANA_CLAIR_RGB = 0x6FB4FF;
    /** Teinte claire opaque des fiches. */
    public static final int MANA_CLAIR = 0xFF9ED0FF;

    private static final int COLONNES = 5, RANGEES = 4;

    public PeonRangScreen() {
        super(class_2561.method_43471("peon.rang.titre"));
    }

    @Override public boolean method_25421() { return false; }
    @Override public void method_25420(class_332 ctx, int mx, int my, float delta) {
        // Pas de fond de menu : le cadre est dessiné dans le rendu.
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Created once, and only with a world and a player; without it, portraits are skipped in
        // render.
        if (field_22787 != null && field_22787.field_1687 != null && field_22787.field_1724 != null && mannequin == null)
            mannequin = new class_745(field_22787.field_1687, field_22787.field_1724.method_7334());
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        // Run before rang, mana and cash are read below.
        PeonClientState.predict();
        survole = -1;

        int corps = PeonCadre.page(ctx, field_22793, field_22789, field_22790,
                class_2561.method_43471("peon.rang.titre"),
                class_2561.method_43471("peon.rang.aide"),
                PeonClientState.cash, class_2561.method_43471("peon.rang.sous"));

        // Width is capped at 680, with at least 8 px left on each side.
        int l = Math.min(field_22789 - 16, 680);
        int x0 = (field_22789 - l) / 2;
        int rang = PeonClientState.rang;
        double mana = PeonClientState.mana;

        // Solde de mana, en haut à droite.
        class_2561 solde = PeonUi.bold(class_2561.method_43469("peon.rang.solde", PeonEconomy.fmt(mana)));
        int sw = field_22793.method_27525(solde) + 14;
        PeonKit.plaqueTeintee(ctx, x0 + l - sw, corps, sw, 14, MANA, 1f);
        ctx.method_51439(field_22793, solde, x0 + l - sw + 7, corps + 3, 0xFFF3FAFF, false);

        // Grille 5×4 dans l'aire libre ; y0 part sous la plaque du solde.
        int haut = field_22790 - corps - 14 - 22;
        int gout = 4;
        int cw = (l - (COLONNES - 1) * gout) / COLONNES;
        // Cell height is clamped to 44..96, e.g. haut = 300 → (300 − 12) / 4 = 72. With l = 680,
        // cw = (680 − 16) / 5 = 132.
        int ch = Math.max(44, Math.min(96, (haut - (RANGEES - 1) * gout) / RANGEES));
        int y0 = corps + 18;

        // Cleared every frame, so a click only hits a button drawn in the last frame. It stays 0
        // when no next rank is shown.
        zoneAchat[2] = 0;
        for (int i = 0; i < PeonRangs.NB; i++) {
            int col = i % COLONNES, row = i / COLONNES;
            int x = x0 + col * (cw + gout), y = y0 + row * (ch + gout);
            // "Taken" includes the current rank.
            boolean pris = i <= rang;
            boolean courant = i == rang;
            boolean suivant = i == rang + 1;
            boolean hov = mx >= x && mx < x + cw && my >= y && my < y + ch;
            if (hov) survole = i;
            int teinte = PeonRangs.teinte(i);

            // Case sobre ; filet de teinte au bord : dessus si atteint, flanc si à venir.
            PeonSobre.logement(ctx, x, y, cw, ch);
            if (pris) ctx.method_25294(x + 1, y + 1, x + cw - 1, y + 3, PeonSobre.opaque(teinte));
            else ctx.method_25294(x + 1, y + 1, x + 3, y + ch - 1, PeonSobre.opaque(teinte));
            if (courant) PeonCadre.equerres(ctx, x - 1, y - 1, cw + 2, ch + 2, 0xFFF7BD57);

            // Mannequin tenant la pioche du palier de la case ; rang pris : il suit la
            // souris. Sous 24 px de haut, pas de portrait.
            int px = x + 3, pw = Math.min(30, cw / 3), ph = ch - 22;
            if (mannequin != null && ph > 24) {
                int pal = PeonPioches.EQUIPE_ITEMS.length;
                // Ranks are spread across the pickaxes; the last rank always gets the last one.
                // E.g. with 20 ranks and 5 pickaxes, rank 10 → floor(40 / 19) = 2.
                int tier = Math.min(pal - 1, (int) Math.floor((double) (i * (pal - 1)) / (PeonRangs.NB - 1)));
                // One shared mannequin is re-equipped for each cell before it is drawn.
                mannequin.method_5673(class_1304.field_6173, new class_1799(PeonPioches.EQUIPE_ITEMS[tier]));
                class_490.method_2486(ctx, px, y + 4, px + pw, y + 4 + ph, (int) (ph * 0.42f), 0.0625f,
                        pris ? mx : px + pw / 2f, y + ph / 2f, mannequin);
                // À venir : voile sombre. Suivant : voile léger.
                if (!pris) ctx.method_25294(px, y + 4, px + pw, y + 4 + ph, suivant ? 0x40000000 : 0x90000000);
            }

            // Titre du rang, réduit (0,5 à 0,7) pour tenir dans la place restante.
            int place = cw - pw - 8;
            class_2561 nom = class_2561.method_43471("peon.rang." + PeonRangs.CLES[i]);
            // The scale is clamped to 0.5..0.7, e.g. place 80 and text width 100 → 72/100 = 0.72 →
            // 0.7. Math.max(1, …) guards an empty width.
            float ech = Math.max(0.5f, Math.min(0.7f,
                    (float) (place - 8) / Math.max(1, field_22793.method_27525(courant ? PeonUi.bold(nom) : nom))));
            int nw = Math.min(place, (int) (field_22793.method_27525(courant ? PeonUi.bold(nom) : nom) * ech) + 8);
            int nx = x + pw + 5, ny = y + 5;
            if (pris) PeonKit.plaqueTeintee(ctx, nx, ny, nw, 10, teinte, courant ? 1f : 0.75f);
            else PeonKit.etiquette(ctx, nx, ny, nw, 10);
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(nx + 4, ny + 2, 0);
            ctx.method_51448().method_22905(ech, ech, 1f);
            ctx.method_51439(field_22793, courant ? PeonUi.bold(nom) : nom, 0, 0,
                    pris ? 0xFFF7FBFF : suivant ? 0xFFFFEDBD : 0xFFC4BCD4, false);
            ctx.method_51448().method_22909();

            List<class_2561> av = PeonRangs.avantages(i);
            int ay = ny + 13;
            // Text is drawn at 0.6 scale, so 70 px of room wraps at 70 / 0.6 = 116 unscaled px.
            int maxL = (int) ((cw - pw - 8) / 0.6f); // largeur wrap en px NON-scalés
            for (class_2561 a : av) {
                if (ay + 6 > y + ch - 12) break; // la place du bouton Acheter passe avant
                String s = a.getString();
                String court = field_22793.method_27523(s, maxL);
                // When a line was cut, it is cut again with room for the ellipsis, so the ellipsis
                // fits inside maxL.
                if (court.length() < s.length())
                    court = field_22793.method_27523(s, maxL - field_22793.method_1727("\u2026")) + "\u2026";
                ctx.method_51448().method_22903();
                ctx.method_51448().method_46416(nx, ay, 0);
                ctx.method_51448().method_22905(0.6f, 0.6f, 1f);
                ctx.method_51439(field_22793, class_2561.method_43470(court), 0, 0,
                        pris ? 0xFFFFEDBD : 0xFFB3ABC4, false);
                ctx.method_51448().method_22909();
                ay += 7;
            }

            // Pied de case ; le rang suivant porte son prix + le bouton Acheter, tout
            // au bas.
            if (!pris) {
                class_2561 prix = class_2561.method_43469("peon.rang.prix", PeonEconomy.fmt(PeonRangs.cout(i)));
                if (suivant) {
                    int bw = cw - pw - 8, bh = 12, bx = nx, by = y + ch - bh - 3;
                    // The 1e-9 tolerance lets mana equal to the cost, after rounding, still count
                    // as payable.
                    boolean peut = mana + 1e-9 >= PeonRangs.cout(i);
                    boolean hb = mx >= bx && mx < bx + bw && my >= by && my < by + bh;
                    // Bouton Acheter : teinte mana si payable, grisé sinon.
                    if (peut) PeonKit.plaqueTeintee(ctx, bx, by, bw, bh,
                            hb ? MANA_CLAIR_RGB : MANA, presse && hb ? 0.8f : 1f);
                    else PeonKit.bouton(ctx, "or", "disabled", bx, by, bw, bh);
                    class_2561 a = PeonUi.bold(class_2561.method_43469("peon.rang.acheter_prix",
                            PeonEconomy.fmt(PeonRangs.cout(i))));
                    ctx.method_51448().method_22903();
                    // Centered using the scaled width. 5.2 is 8 × 0.65, so the scaled line sits
                    // mid-height.
                    ctx.method_51448().method_46416(bx + (bw - field_22793.method_27525(a) * 0.65f) / 2f,
                            by + (bh - 5.2f) / 2f, 0);
                    ctx.method_51448().method_22905(0.65f, 0.65f, 1f);
                    ctx.method_51439(field_22793, a, 0, 0, peut ? 0xFFF3FAFF : 0xFF2A2A30, false);
                    ctx.method_51448().method_22909();
                    zoneAchat[0] = bx;
                    zoneAchat[1] = by;
                    zoneAchat[2] = peut ? bw : 0; // grisé = pas cliquable
                    zoneAchat[3] = bh;
                } else {
                    ctx.method_51448().method_22903();
                    ctx.method_51448().method_46416(nx, y + ch - 10, 0);
                    ctx.method_51448().method_22905(0.65f, 0.65f, 1f);
                    ctx.method_51439(field_22793, prix, 0, 0, 0xFF9A8FB0, false);
                    ctx.method_51448().method_22909();
                }
            } else if (courant) {
                ctx.method_51448().method_22903();
                ctx.method_51448().method_46416(nx, y + ch - 10, 0);
                ctx.method_51448().method_22905(0.65f, 0.65f, 1f);
                ctx.method_51439(field_22793, PeonUi.bold(class_2561.method_43471("peon.rang.actuel")), 0, 0, 0xFFF7BD57, false);
                ctx.method_51448().method_22909();
            }
        }

        // Dernier rang atteint : mention du sommet.
        if (rang >= PeonRangs.NB - 1)
            ctx.method_51439(field_22793, class_2561.method_43471("peon.rang.sommet"),
                    x0, field_22790 - 14 - 12, 0xFFF7BD57, false);

        // Fiche du rang survolé : nom teinté en tête, avantages, prix s'il est à venir.
        if (survole >= 0) {
            List<class_2561> tip = new ArrayList<>();
            tip.add(class_2561.method_43471("peon.rang." + PeonRangs.CLES[survole]).method_27661()
                    .method_27694(s -> s.method_36139(PeonRangs.teinte(survole)).method_10982(true)));
            for (class_2561 a : PeonRangs.avantages(survole))
                tip.add(a.method_27661().method_27694(s -> s.method_36139(0xFFFFEDBD)));
            // The price is shown only for ranks not yet reached.
            if (survole > rang)
                tip.add(class_2561.method_43469("peon.rang.prix", PeonEconomy.fmt(PeonRangs.cout(survole)))
                        .method_27661().method_27694(s -> s.method_36139(MANA_CLAIR)));
            ctx.method_51434(field_22793, tip, mx, my);
        }
        // Called last, so the screen's own children draw over the grid.
        super.method_25394(ctx, mx, my, delta);
    }

    @Override
    public boolean method_25402(double mx, double my, int b) {
        if (b == 0) presse = true;
        return super.method_25402(mx, my, b);
    }

    @Override
    public boolean method_25406(double mx, double my, int b) {
        // Any button release clears the pressed state.
        presse = false;
        // The hit test uses the zone from the last render, so payability was already checked
        // there.
        if (b == 0 && zoneAchat[2] > 0
                && mx >= zoneAchat[0] && mx < zoneAchat[0] + zoneAchat[2]
                && my >= zoneAchat[1] && my < zoneAchat[1] + zoneAchat[3]) {
            // Achat du rang suivant.
            ClientPlayNetworking.send(new PeonNet.Action(27, PeonClientState.rang + 1));
            return true;
        }
        return super.method_25406(mx, my, b);
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        if (key == 256 // Échap
                || (PeonClient.openKey != null && PeonClient.openKey.method_1417(key, scan))) {
            method_25419();
            return true;
        }
        return super.method_25404(key, scan, mods);
    }
}
