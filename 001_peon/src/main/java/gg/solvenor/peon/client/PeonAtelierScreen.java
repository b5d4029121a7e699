/*
 * Draws the workshop screen on the client and sends a purchase request when a row is clicked. Each
 * frame it predicts the client state, lays out the eight stations in one or two columns based on
 * the screen width, and draws each row with its current and next effect and its price. Each row's
 * hit box is written into zones. A mouse click looks up which box it fell in and sends op 17 with
 * that station's index; the server decides whether the purchase goes through.
 */
package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonAtelier;
import gg.solvenor.peon.PeonEconomy;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * L'atelier (touche V) : huit postes, dix niveaux chacun, achetés au cash (op 17, argument = le poste).
 * Chaque rangée dit l'effet du poste avant et après le prochain niveau, sa piste de niveaux et son prix.
 */
@Environment(EnvType.CLIENT)
public class PeonAtelierScreen extends class_437 {
    /** Effet d'un poste : base + pas × niveau (unités dans la clé peon.atelier.effet.N). */
    private static final double[] BASE = {0, 0, 0, 1, 2, 0, 0, 0}, PAS = {10, 10, 0.25, 0.2, 1, 1, 2, 8};
    /**
     * One hit box per station, filled by PeonScreen.ligne while drawing and read by dans and sonne
     * when a click arrives.
     */
    private final int[][] zones = new int[PeonAtelier.NB][5];
    /**
     * True while the left button is held; each row receives it to draw its pressed look.
     */
    private boolean presse;

    public PeonAtelierScreen() { super(class_2561.method_43471("peon.atelier.titre")); }

    @Override public boolean method_25421() { return false; }
    @Override public void method_25420(class_332 ctx, int mx, int my, float delta) {}

    private static int niveau(int p) {
        int[] a = PeonClientState.atelier;
        // Levels are clamped to 0..MAX, and a station missing from the received array counts as
        // level 0.
        return p < a.length ? Math.max(0, Math.min(PeonAtelier.MAX, a[p])) : 0;
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        PeonClientState.predict();
        int corps = PeonCadre.page(ctx, field_22793, field_22789, field_22790, field_22785,
                class_2561.method_43471("peon.atelier.sous"), PeonClientState.cash, class_2561.method_43471("peon.atelier.aide"));
        int w = PeonCadre.largeur(field_22789, 300, 680), x0 = (field_22789 - w) / 2, h = field_22790 - corps - 22;
        int y = PeonCadre.carte(ctx, field_22793, x0, corps, w, h, class_2561.method_43471("peon.atelier.section"));
        // Two columns only when the card is at least 480 wide; eight stations in two columns make
        // four rows.
        int cols = w >= 480 ? 2 : 1, rangs = (PeonAtelier.NB + cols - 1) / cols;
        // The 16 is the card's inner margin and 4 is the gap between columns. Example: w = 500
        // gives columns 240 wide.
        int cw = (w - 16 - (cols - 1) * 4) / cols;
        // The available height is split evenly among the rows, with each row kept between 14 and
        // 40 pixels.
        int rh = Math.max(14, Math.min(40, (corps + h - 6 - y) / rangs - 2));
        for (int p = 0; p < PeonAtelier.NB; p++) {
            int n = niveau(p), rx = x0 + 8 + p % cols * (cw + 4), ry = y + p / cols * (rh + 2);
            double c = PeonAtelier.prix(p, niveau(p));
            // The next level is capped at MAX, so a finished station shows the same value before
            // and after. Example: station 3 at level 2 shows 1.4 then 1.6.
            String avant = PeonEconomy.fmt(BASE[p] + PAS[p] * n), apres = PeonEconomy.fmt(BASE[p] + PAS[p] * Math.min(PeonAtelier.MAX, n + 1));
            // Rows are shaded on alternating lines, by row index rather than by station.
            PeonScreen.ligne(ctx, field_22793, rx, ry, cw, rh, p / cols % 2 == 1,
                    class_2561.method_43471("peon.atelier.poste." + p).method_27661().method_27693("  " + n + "/" + PeonAtelier.MAX),
                    class_2561.method_43469("peon.atelier.effet." + p, avant, apres),
                    n >= PeonAtelier.MAX ? class_2561.method_43471("peon.shop.max") : class_2561.method_43470(PeonEconomy.fmt(c)), PeonScreen.achat(n >= PeonAtelier.MAX, c), mx, my, presse, zones[p]);
        }
        super.method_25394(ctx, mx, my, delta);
    }

    @Override
    public boolean method_25402(double mx, double my, int bouton) {
        // Only the left button buys; other buttons go to the default handling.
        if (bouton != 0) return super.method_25402(mx, my, bouton);
        presse = true;
        for (int p = 0; p < zones.length; p++) {
            if (!PeonScreen.dans(zones[p], mx, my)) continue;
            PeonScreen.sonne(zones[p]);
            // The click is sent as op 17 with the station's index, and the reply from the server
            // updates the state that the next frame draws.
            PeonScreen.envoie(17, p);
            return true;
        }
        return super.method_25402(mx, my, bouton);
    }

    @Override
    public boolean method_25406(double mx, double my, int bouton) {
        // Releasing any button clears the pressed look.
        presse = false;
        return super.method_25406(mx, my, bouton);
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        return PeonScreen.ferme(this, key, scan, PeonClient.toucheAtelier) || super.method_25404(key, scan, mods);
    }
}
