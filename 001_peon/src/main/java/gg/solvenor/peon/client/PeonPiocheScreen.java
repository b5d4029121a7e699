/*
 * Draws the screen where the player pays to raise their pickaxe by one tier, and handles its
 * clicks. Each frame, the render method first calls PeonClientState.predict(), then reads the tier
 * and cash from it. It lays out the current and next tool models, the multiplier gain, a ladder of
 * every tier, a buy button and a button to the arsenal. The button rectangles and the hover flags
 * that render stores in fields are the only link to the mouse handlers. A click therefore acts on
 * what was hovered in the last drawn frame.
 */
package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonEconomy;
import gg.solvenor.peon.PeonNet;
import gg.solvenor.peon.PeonOutils;
import gg.solvenor.peon.PeonPioches;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * La forge de pioche — un seul geste se paie ici, monter d'un cran. La
 * pioche tenue à gauche, la suivante à droite, le gain du coup et l'échelle
 * des crans comme progression visible.
 */
@Environment(EnvType.CLIENT)
public class PeonPiocheScreen extends class_437 {

    public PeonPiocheScreen() {
        super(class_2561.method_43471("peon.pioche.titre"));
    }

    /**
     * Returning false keeps the game from treating this screen as a pausing one.
     */
    @Override
    public boolean method_25421() {
        return false;
    }

    /** Pas de second fond gris : le champ 3D reste vivant derrière la forge. */
    @Override
    public void method_25420(class_332 ctx, int mx, int my, float delta) {
    }

    // Échap ferme la forge.
    @Override
    public boolean method_25404(int code, int scan, int mods) {
        // 256 is the Escape key code, as the comment above states; any other key goes to the
        // default handling.
        if (code == 256) {
            method_25419();
            return true;
        }
        return super.method_25404(code, scan, mods);
    }

    /**
     * Set by a left press and cleared on release, and passed to PeonSobre.etat so the buttons can
     * show their pressed look.
     */
    private boolean presse = false;
    private boolean survole = false;
    /** Tracé pendant le rendu, lu par le clic qui suit. */
    private int bx, by, bw, bh, croixX, croixY, ax, ay, aw, ah;
    private boolean survoleArsenal;

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        // Prediction runs before any read so that the tier, cash and price shown come from the
        // same refreshed state.
        PeonClientState.predict();
        int t = PeonClientState.pioche;
        // At the last player tier there is no next model, gain or price to show, and the buy
        // button is disabled.
        boolean max = t >= PeonEconomy.MAX_PIOCHE_JOUEUR;
        double prix = PeonEconomy.piocheJoueurCost(t);

        int corps = PeonCadre.page(ctx, field_22793, field_22789, field_22790,
                class_2561.method_43471("peon.pioche.titre"),
                class_2561.method_43469("peon.pioche.sous", t + 1, PeonPioches.NB),
                PeonClientState.cash,
                class_2561.method_43471("peon.pioche.aide"));

        // --- L'atelier : la pioche tenue à gauche, la suivante à droite ---
        int L = PeonCadre.largeur(field_22789, 300, 460);
        int x0 = (field_22789 - L) / 2;
        int y0 = corps;
        // The panel fills the body down to 22 pixels above the bottom edge: 14 plus an 8-pixel
        // margin.
        int h = field_22790 - corps - 14 - 8;
        // Le panneau de l'atelier.
        PeonSobre.panneau(ctx, x0, y0, L, h);

        int taille = 64;
        // Both 64-pixel slots sit 34 pixels either side of the centre line, which leaves room for
        // the chevron drawn at the centre.
        int gx = x0 + L / 2 - taille - 34;
        int dx = x0 + L / 2 + 34;
        int py = y0 + 22;

        // La pioche qu'on porte, et celle qu'elle devient : le mesurage se fait avec les yeux.
        PeonCadre.logement(ctx, gx, py, taille, 0, true);
        // Model and name follow the active tool family, so for a secondary tool the slot shows
        // that tool's equivalent tier instead of a pickaxe.
        grosItem(ctx, modele(t), gx, py, taille);
        class_2561 nomA = PeonUi.bold(class_2561.method_43471(nom(t)));
        ctx.method_51439(field_22793, nomA, gx + (taille - field_22793.method_27525(nomA)) / 2, py + taille + 5,
                0xFFFFEDBD, false);
        petit(ctx, class_2561.method_43471("peon.pioche.tenue"), gx, py - 10, 0xFF9A8FB0);

        // La flèche du forgeron : un chevron simple.
        int ax = x0 + L / 2, ay = py + taille / 2;
        // Nine one-pixel columns, each 2k+1 pixels tall (from 1 up to 17), drawn with local ax and
        // ay that shadow the arsenal fields of the same names.
        for (int k = 0; k < 9; k++)
            ctx.method_25294(ax - 12 + k, ay - k, ax - 11 + k, ay + k + 1, 0xFFF7BD57);

        if (!max) {
            PeonCadre.logement(ctx, dx, py, taille, 0xFFFF55FF, true);
            grosItem(ctx, modele(t + 1), dx, py, taille);
            class_2561 nomB = PeonUi.bold(class_2561.method_43471(nom(t + 1)));
            ctx.method_51439(field_22793, nomB, dx + (taille - field_22793.method_27525(nomB)) / 2, py + taille + 5,
                    0xFFFFD98A, false);
            petit(ctx, class_2561.method_43471("peon.pioche.suivante"), dx, py - 10, 0xFFB8862E);
        } else {
            petit(ctx, class_2561.method_43471("peon.shop.max"), dx, py + taille / 2, 0xFFF7BD57);
        }

        // --- Le gain : ce que le cran ajoute, en gros, en chiffres de travail -----
        int cy = py + taille + 22;
        PeonKit.carte(ctx, "encre", x0 + 12, cy, L - 24, 30);
        String avant = String.format(Locale.ROOT, "x%.2f", PeonEconomy.piocheJoueurMult(t));
        class_2561 lib = class_2561.method_43471("peon.pioche.coup");
        petit(ctx, lib, x0 + 20, cy + 6, 0xFFB7A7C8);
        int vx = x0 + 20;
        ctx.method_51439(field_22793, class_2561.method_43470(avant), vx, cy + 16, 0xFF9A8FB0, false);
        if (!max) {
            vx += field_22793.method_1727(avant) + 6;
            // Une petite flèche tracée à la main.
            for (int k = 0; k < 4; k++) ctx.method_25294(vx + k, cy + 17 + k, vx + k + 1, cy + 24 - k, 0xFFB8862E);
            vx += 10;
            String apres = String.format(Locale.ROOT, "x%.2f", PeonEconomy.piocheJoueurMult(t + 1));
            ctx.method_51439(field_22793, PeonUi.bold(class_2561.method_43470(apres)), vx, cy + 16, 0xFFF7BD57, false);
            // Gain is the ratio of the two multipliers minus one, in percent: going from x1.50 to
            // x1.65 gives 1.1, so "+10 %".
            class_2561 gainT = class_2561.method_43470("+" + Math.round(
                    (PeonEconomy.piocheJoueurMult(t + 1) / PeonEconomy.piocheJoueurMult(t) - 1) * 100) + " %");
            ctx.method_51439(field_22793, gainT, x0 + L - 20 - field_22793.method_27525(gainT), cy + 16, 0xFF6FCB7F,
                    false);
        }

        // --- L'échelle : 25 cases par rangée, et on voit tout le chemin d'un coup d'œil ----
        int ey = cy + 42;
        int n = PeonPioches.NB;
        int cases = 25;
        // Square size for 25 cases with 2-pixel gaps: with L = 460, (460 - 24 - 48) / 25 = 15
        // pixels; tier i sits in column i % 25 and row i / 25.
        int cw = (L - 24 - (cases - 1) * 2) / cases;
        petit(ctx, class_2561.method_43469("peon.pioche.echelle", t + 1, n), x0 + 12, ey, 0xFFB7A7C8);
        for (int i = 0; i < n; i++) {
            int rx = x0 + 12 + (i % cases) * (cw + 2);
            int ry = ey + 12 + (i / cases) * (cw + 2);
            // Tiers already passed, the current one, the next one and the rest each get their own
            // colour.
            int col = i < t ? 0xFFB8862E : i == t ? 0xFFF7BD57 : i == t + 1 ? 0xFFFFD98A : 0xFF2A2C36;
            ctx.method_25294(rx, ry, rx + cw, ry + cw, col);
            // Painting the inner square dark again leaves only a 1-pixel frame around the next
            // tier.
            if (i == t + 1) ctx.method_25294(rx + 1, ry + 1, rx + cw - 1, ry + cw - 1, 0xFF2A2C36);
        }

        // --- L'action, et la borne vers l'arsenal -------------------------------
        bw = 200; bh = 30;
        bx = (field_22789 - bw) / 2;
        by = y0 + h - 12 - bh;
        // cash is the client-side predicted value; the button only arms when it covers the price
        // and a tier remains.
        boolean ok = !max && PeonClientState.cash >= prix;
        PeonSobre.Etat e = PeonSobre.etat(mx, my, bx, by, bw, bh, presse);
        // Hover counts only when the purchase is possible, so a release over a disabled button
        // sends nothing.
        survole = ok && e != PeonSobre.Etat.REPOS;
        PeonSobre.bouton(ctx, field_22793, bx, by, bw, bh,
                max ? class_2561.method_43471("peon.shop.max")
                : class_2561.method_43469("peon.pioche.acheter", PeonEconomy.fmt(prix)),
                ok ? PeonSobre.Genre.PRIMAIRE : PeonSobre.Genre.INACTIF,
                ok ? e : PeonSobre.Etat.REPOS);

        // Le bouton vers l'arsenal, juste au-dessus.
        aw = 200; ah = 18;
        ax = (field_22789 - aw) / 2;
        // The arsenal button is 18 pixels tall and sits 6 pixels above the buy button.
        ay = by - ah - 6;
        PeonSobre.Etat ea = PeonSobre.etat(mx, my, ax, ay, aw, ah, presse);
        survoleArsenal = ea != PeonSobre.Etat.REPOS;
        PeonSobre.bouton(ctx, field_22793, ax, ay, aw, ah,
                class_2561.method_43471("peon.pioche.arsenal"), PeonSobre.Genre.SECONDAIRE, ea);

        // The close hit box on release spans croixX - 4 to croixX + 20: with a width of 480, x
        // runs from 452 to 475 and y from 4 to 27.
        croixX = field_22789 - 8 - 16; croixY = 8;
    }

    /** Famille d'outil active (0 = pioche), si elle est débloquée. Lu de l'état synchronisé. */
    private static int famille() {
        int f = PeonClientState.outil;
        // A family counts only if it lies in 1 to 4 and its bit is set in the mask: outil 2 with
        // familles 0b0100 gives 2, while 0b0010 falls back to 0.
        boolean ok = f > 0 && f < 5 && (PeonClientState.familles & (1 << f)) != 0;
        return ok ? f : 0;
    }

    /** Modèle affiché : la pioche OU le palier équivalent de l'outil secondaire. */
    private static class_1792 modele(int tier) {
        int f = famille();
        return PeonOutils.MODELES[f][PeonOutils.indiceModele(f, tier)];
    }

    private static String nom(int tier) {
        // The pickaxe has its own name key per tier; other families use the model item's
        // translation key.
        return famille() == 0 ? PeonPioches.cle(tier) : modele(tier).method_7876();
    }

    private void grosItem(class_332 ctx, class_1792 it, int x, int y, int taille) {
        ctx.method_51448().method_22903();
        // At scale 3 the 16-pixel item becomes 48 pixels, and the 8-pixel offset centres it in the
        // 64-pixel slot (8 + 48 + 8).
        ctx.method_51448().method_46416(x + 8, y + 8, 0);
        ctx.method_51448().method_22905(3f, 3f, 1);
        ctx.method_51427(new class_1799(it), 0, 0);
        ctx.method_51448().method_22909();
    }

    private void petit(class_332 ctx, class_2561 t, int x, int y, int couleur) {
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x, y, 0);
        ctx.method_51448().method_22905(0.85f, 0.85f, 1);
        ctx.method_51439(field_22793, t, 0, 0, couleur, false);
        ctx.method_51448().method_22909();
    }

    @Override
    public boolean method_25402(double mx, double my, int bouton) {
        if (bouton == 0) presse = true;
        return super.method_25402(mx, my, bouton);
    }

    @Override
    public boolean method_25406(double mx, double my, int bouton) {
        if (bouton == 0) {
            presse = false;
            // Checked in this order: arsenal, then buy, then the close box; each uses flags or
            // rectangles from the last render.
            if (survoleArsenal) {
                PeonSonsUi.clic();
                field_22787.method_1507(new PeonArsenalScreen());
                return true;
            }
            if (survole) {
                // Only the action is sent; the new tier and cash come back through the
                // synchronised client state.
                ClientPlayNetworking.send(new PeonNet.Action(8, 0));
                PeonSonsUi.clicPrincipal();
                return true;
            }
            if (mx >= croixX - 4 && mx < croixX + 20 && my >= croixY - 4 && my < croixY + 20) {
                PeonSonsUi.clic();
                method_25419();
                return true;
            }
        }
        return super.method_25406(mx, my, bouton);
    }
}
