/*
 * Draws one worker's upgrade card from PeonClientState and sends the purchase op for the row
 * clicked. A negative galerie selects the liftier view, with elevator and warehouse rows.
 * Otherwise an open gallery shows its production, ore gauge, pick row and cadence row, while a
 * closed gallery shows only a notice. Each frame PeonScreen.ligne fills in the two row rectangles,
 * which the press handler then reads back.
 */
package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonEconomy;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * L'ouvrier d'une galerie, ouvert en lui parlant : sa pioche (op 6) et sa cadence (op 7). Le liftier
 * (galerie -1) tient l'ascenseur (op 3) et l'entrepôt (op 4).
 */
@Environment(EnvType.CLIENT)
public class PeonWorkerScreen extends class_437 {
    /**
     * Gallery index from the constructor; a value below 0 means the liftier and also selects the
     * liftier title key.
     */
    private final int galerie;
    /** Zones des deux rangées : x, y, w, h, payable. */
    private final int[][] zones = new int[2][5];
    private boolean presse;

    public PeonWorkerScreen(int galerie) {
        super(class_2561.method_43471(galerie < 0 ? "peon.liftier.titre" : "peon.mineur.titre"));
        this.galerie = galerie;
    }

    @Override public boolean method_25421() { return false; }
    @Override public void method_25420(class_332 ctx, int mx, int my, float delta) {}

    /** Vrai si la galerie existe et qu'elle est ouverte. */
    private boolean ouverte() {
        // The range is checked before indexing, so the array read cannot go out of bounds. Any
        // gallery at index 8 or above counts as closed even if the array is longer.
        return galerie >= 0 && galerie < 8 && galerie < PeonClientState.shafts.length && PeonClientState.shafts[galerie] > 0;
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        PeonClientState.predict();
        boolean liftier = galerie < 0;
        int corps = PeonCadre.page(ctx, field_22793, field_22789, field_22790, field_22785,
                liftier ? class_2561.method_43471("peon.liftier.sous") : class_2561.method_43469("peon.mineur.sous", galerie + 1),
                PeonClientState.cash, class_2561.method_43471("peon.mineur.aide"));
        int w = PeonCadre.largeur(field_22789, 260, 420), x0 = (field_22789 - w) / 2;
        // The card is the smaller of 128 pixels and the space below corps minus 22, so it shrinks
        // on short windows.
        int h = Math.min(field_22790 - corps - 22, 128);
        int y = PeonCadre.carte(ctx, field_22793, x0, corps, w, h, liftier
                ? class_2561.method_43471("peon.liftier.section") : class_2561.method_43469("peon.mineur.section", galerie + 1));
        int sx = x0 + 10, sw = w - 20;
        // Widths are zeroed every frame so that when a closed gallery draws no rows, the previous
        // frame's rectangles cannot catch a click.
        zones[0][2] = zones[1][2] = 0;
        if (liftier) {
            int ev = PeonClientState.elevatorLvl, wv = PeonClientState.warehouseLvl;
            // La charge de la cage : le minerai qui attend l'entrepôt.
            double cap = PeonEconomy.elevatorCap(ev);
            PeonCadre.stat(ctx, field_22793, sx, y, sw, class_2561.method_43471("peon.liftier.charge"),
                    class_2561.method_43470(PeonEconomy.fmt(PeonClientState.elevatorBuffer) + " / " + PeonEconomy.fmt(cap)), false);
            PeonSobre.jauge(ctx, sx, y + 11, sw, 5, cap > 0 ? PeonClientState.elevatorBuffer / cap : 0);
            y += 22;
            // Each upgrade row shows the current rate and the next level's rate: detail(3, a, b)
            // reads "N3  a/s  →  b/s", with both rates formatted by PeonEconomy.fmt.
            double ce = PeonEconomy.elevatorUpCost(ev), cw = PeonEconomy.warehouseUpCost(wv);
            PeonScreen.ligne(ctx, field_22793, sx, y, sw, 32, false, class_2561.method_43471("peon.hud.maillon.ascenseur"),
                    detail(ev, PeonEconomy.elevatorSpeed(ev), PeonEconomy.elevatorSpeed(ev + 1)), prix(ce),
                    PeonScreen.achat(false, ce), mx, my, presse, zones[0]);
            PeonScreen.ligne(ctx, field_22793, sx, y + 34, sw, 32, true, class_2561.method_43471("peon.hud.maillon.entrepot"),
                    detail(wv, PeonEconomy.warehouseSpeed(wv), PeonEconomy.warehouseSpeed(wv + 1)), prix(cw),
                    PeonScreen.achat(false, cw), mx, my, presse, zones[1]);
        } else if (!ouverte()) {
            ctx.method_51439(field_22793, class_2561.method_43471("peon.mineur.fermee"), sx, y + 4, 0xFFE77E66, false);
        } else {
            int g = galerie, lv = PeonClientState.shafts[g], pt = PeonClientState.pickTier[g], sp = PeonClientState.speedLvl[g];
            // The production shown includes the prestige multiplier, but the gauge below divides
            // by shaftCap alone.
            double prod = PeonEconomy.fullProd(g, lv, pt, sp) * PeonEconomy.prestigeMult(PeonClientState.prestige);
            PeonCadre.stat(ctx, field_22793, sx, y, sw, class_2561.method_43469("peon.mineur.niveau", lv),
                    class_2561.method_43470("+" + PeonEconomy.fmt(prod) + "/s"), true);
            // The length check makes a shorter shaftOre array read as 0 ore instead of failing.
            double cap = PeonEconomy.shaftCap(g, lv), ore = g < PeonClientState.shaftOre.length ? PeonClientState.shaftOre[g] : 0;
            PeonSobre.jauge(ctx, sx, y + 11, sw, 5, cap > 0 ? ore / cap : 0);
            y += 22;
            // At MAX_PICK the arrow and next multiplier are dropped, the price cell shows the max
            // label, and achat is given max as well.
            boolean max = pt >= PeonEconomy.MAX_PICK;
            double cp = PeonEconomy.pickCost(g, pt), cs = PeonEconomy.speedCost(g, sp);
            // The pick's translated name is copied before the multiplier text is appended, so the
            // translatable text itself is left unchanged.
            class_2561 pioche = class_2561.method_43471("peon.pick." + pt).method_27661().method_27693("  x" + PeonEconomy.fmt(PeonEconomy.pickMult(pt))
                    + (max ? "" : "  \u2192  x" + PeonEconomy.fmt(PeonEconomy.pickMult(pt + 1))));
            PeonScreen.ligne(ctx, field_22793, sx, y, sw, 32, false, class_2561.method_43471("peon.mineur.pioche"), pioche,
                    max ? class_2561.method_43471("peon.shop.max") : prix(cp), PeonScreen.achat(max, cp), mx, my, presse, zones[0]);
            PeonScreen.ligne(ctx, field_22793, sx, y + 34, sw, 32, true, class_2561.method_43471("peon.mineur.cadence"),
                    class_2561.method_43470("N" + sp + "  x" + PeonEconomy.fmt(PeonEconomy.speedMult(sp))
                            + "  \u2192  x" + PeonEconomy.fmt(PeonEconomy.speedMult(sp + 1))),
                    prix(cs), PeonScreen.achat(false, cs), mx, my, presse, zones[1]);
        }
        super.method_25394(ctx, mx, my, delta);
    }

    private static class_2561 detail(int lv, double avant, double apres) {
        return class_2561.method_43470("N" + lv + "  " + PeonEconomy.fmt(avant) + "/s  \u2192  " + PeonEconomy.fmt(apres) + "/s");
    }

    private static class_2561 prix(double c) { return class_2561.method_43470(PeonEconomy.fmt(c)); }

    @Override
    public boolean method_25402(double mx, double my, int bouton) {
        if (bouton != 0) return super.method_25402(mx, my, bouton);
        presse = true;
        // Only the two row zones exist. PeonScreen.dans decides whether a zone is hit, and
        // PeonScreen.sonne chooses the sound from that zone, including its payable field. For
        // example, the cadence row of gallery 2 sends op 7 with argument 2.
        for (int i = 0; i < 2; i++) {
            if (!PeonScreen.dans(zones[i], mx, my)) continue;
            PeonScreen.sonne(zones[i]);
            // Liftier : ascenseur (3), entrepôt (4) ; ouvrier : pioche (6), cadence (7) de sa galerie.
            if (galerie < 0) PeonScreen.envoie(3 + i, 0);
            else PeonScreen.envoie(6 + i, galerie);
            return true;
        }
        return super.method_25402(mx, my, bouton);
    }

    @Override
    public boolean method_25406(double mx, double my, int bouton) {
        // presse is cleared when any button is released, not only the left one.
        presse = false;
        return super.method_25406(mx, my, bouton);
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        return PeonScreen.ferme(this, key, scan, null) || super.method_25404(key, scan, mods);
    }
}
