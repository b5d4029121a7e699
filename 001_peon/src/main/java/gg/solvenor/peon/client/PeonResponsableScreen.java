/*
 * One screen for three managers, chosen by quel: 0 sales, 1 elevator, 2 drill. Render zeroes the
 * zone widths, draws the stats and rows for that manager, and records each button in zones, with a
 * negative width when the action cannot be taken. Clicks test those zones: a negative width plays
 * the inactive sound, slot 0 buys, slot 1 cycles auto-sale or opens the winch screen, and slots
 * 2–4 send a batch size.
 */
package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonEconomy;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Les trois responsables de la guérite : 0 Maurice aux ventes (entrepôt op 4, vente auto op 24,
 * lot op 23), 1 Basile à l'ascenseur (op 3, et le treuil), 2 Oscar à la foreuse (op 36).
 */
@Environment(EnvType.CLIENT)
public class PeonResponsableScreen extends class_437 {
    /** Les tailles de lot proposées (le serveur borne à 1 … 100). */
    private static final int[] LOTS = {1, 10, 100};
    private final int quel;
    /** Zones (x, y, w, h) du dernier rendu : 0 l'achat, 1 l'action seconde, 2-4 les lots ; w < 0 inactif. */
    private final int[][] zones = new int[5][4];
    /**
     * Set by a left press and cleared by a left release; it only changes how the buttons look.
     */
    private boolean presse;
    /** Bord gauche et largeur utile de la carte, pour les rangées. */
    private int sx, sw;

    public PeonResponsableScreen(int quel) {
        super(class_2561.method_43471("peon.resp." + quel + ".titre"));
        // floorMod maps any int to 0..2, so -1 becomes 2, the drill.
        this.quel = Math.floorMod(quel, 3);
    }

    @Override public boolean method_25421() { return false; }
    @Override public void method_25420(class_332 ctx, int mx, int my, float delta) {}

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        PeonClientState.predict();
        // Zeroing every frame leaves any slot this manager does not draw dead, such as the batch
        // slots on the drill screen.
        for (int[] z : zones) z[2] = 0;
        String cle = "peon.resp." + quel;
        int corps = PeonCadre.page(ctx, field_22793, field_22789, field_22790,
                class_2561.method_43471(cle + ".titre"), class_2561.method_43471(cle + ".sous"),
                PeonClientState.cash, class_2561.method_43471("peon.resp.aide"));
        int w = PeonCadre.largeur(field_22789, 276, 440), x = (field_22789 - w) / 2;
        sx = x + 10;
        sw = w - 20;
        int h = Math.min(field_22790 - corps - 14 - 8, 200);
        int y = PeonCadre.carte(ctx, field_22793, x, corps, w, h, class_2561.method_43471(cle + ".nom")) + 4;
        double cash = PeonClientState.cash;
        int[] sh = PeonClientState.shafts, pk = PeonClientState.pickTier, sp = PeonClientState.speedLvl;
        int elev = PeonClientState.elevatorLvl, ware = PeonClientState.warehouseLvl, pr = PeonClientState.prestige;
        if (quel == 2) {
            // The drill's state, price and hopper come from static fields of PeonShopScreen.
            boolean posee = PeonShopScreen.foreusePosee;
            double prix = PeonShopScreen.foreusePrix;
            if (posee) {
                // The cap is raised to at least 1, so the fill ratio never divides by zero.
                int t = PeonShopScreen.foreuseTremie, p = Math.max(1, PeonShopScreen.foreusePlafond);
                stat(ctx, y, "peon.resp.tremie", t + " / " + p);
                PeonSobre.jauge(ctx, sx, y + 11, sw, 5, t / (double) p);
            } else stat(ctx, y, "peon.resp.prix", PeonEconomy.fmt(prix));
            y += 30;
            // Buying is enabled only when the drill is not placed, its price is positive and cash
            // covers it. Once placed, the button stays inactive.
            ligne(ctx, y, class_2561.method_43471("peon.shop.foreuse"), class_2561.method_43471(posee
                    ? "peon.resp.foreuse_posee" : "peon.shop.foreuse_sous"),
                    class_2561.method_43471(posee ? "peon.shop.foreuse_max" : "peon.shop.buy"), 0,
                    !posee && prix > 0 && cash >= prix, mx, my);
        } else {
            // Le maillon de la chaîne que ce responsable tient : l'entrepôt (2) ou l'ascenseur (1).
            boolean ventes = quel == 0;
            int niv = ventes ? ware : elev;
            double debit = ventes ? PeonEconomy.warehouseSpeed(ware) : PeonEconomy.elevatorSpeed(elev);
            double cout = ventes ? PeonEconomy.warehouseUpCost(ware) : PeonEconomy.elevatorUpCost(elev);
            stat(ctx, y, "peon.resp.niveau", String.valueOf(niv));
            stat(ctx, y + 12, "peon.resp.debit", "+" + PeonEconomy.fmt(debit) + "/s");
            stat(ctx, y + 24, "peon.resp.production",
                    "+" + PeonEconomy.fmt(PeonEconomy.prodBrute(sh, pk, sp, pr)) + "/s");
            // Here a link counts as the bottleneck whenever maillon points to it, with no
            // threshold on etranglement.
            boolean goulot = PeonEconomy.maillon(sh, pk, sp, elev, ware, pr) == (ventes ? 2 : 1);
            // The percentage is etranglement × 100, rounded: 0.237 shows 24.
            class_2561 etat = goulot ? class_2561.method_43469("peon.resp.goulot",
                    Math.round(100 * PeonEconomy.etranglement(sh, pk, sp, elev, ware, pr)))
                    : class_2561.method_43471("peon.resp.fluide");
            ctx.method_51439(field_22793, etat, sx, y + 38, goulot ? 0xFFE77E66 : 0xFFB7A7C8, false);
            y += 54;
            // The upgrade button is enabled when cash covers the cost of the next level.
            ligne(ctx, y, class_2561.method_43471(ventes ? "peon.up.warehouse" : "peon.up.elevator"),
                    class_2561.method_43469("peon.resp.prochain", niv + 1, PeonEconomy.fmt(cout)),
                    class_2561.method_43471("peon.shop.buy"), 0, cash >= cout, mx, my);
            y += 34;
            if (ventes) {
                // This action is always enabled; its detail shows the current autoVente setting.
                ligne(ctx, y, class_2561.method_43471("peon.resp.auto"),
                        class_2561.method_43471("peon.auto." + PeonClientState.autoVente),
                        class_2561.method_43471("peon.resp.changer"), 1, true, mx, my);
                y += 34;
                PeonSobre.rangee(ctx, sx, y, sw, 30, false, false);
                ctx.method_51439(field_22793, PeonUi.bold(class_2561.method_43471("peon.resp.lot")), sx + 8, y + 11,
                        -4675, false);
                // Trois segments : même découpage que PeonSobre.segments (pas = largeur / 3).
                int lw = Math.min(150, sw / 2), lx = sx + sw - lw - 6, pas = lw / 3, actif = -1, survol = -1;
                class_2561[] libs = new class_2561[LOTS.length];
                for (int i = 0; i < LOTS.length; i++) {
                    libs[i] = class_2561.method_43470("x" + LOTS[i]);
                    if (LOTS[i] == PeonClientState.lot) actif = i;
                    // Batch zones are recorded directly instead of through ligne, so they always
                    // have a positive width and are never inactive.
                    zones[2 + i] = new int[]{lx + i * pas, y + 5, i == 2 ? lw - 2 * pas : pas, 20};
                    if (dans(zones[2 + i], mx, my)) survol = i;
                }
                PeonSobre.segments(ctx, field_22793, lx, y + 5, lw, 20, libs, actif, survol);
            } else ligne(ctx, y, class_2561.method_43471("peon.treuil.titre"),
                    class_2561.method_43471("peon.treuil.mode" + Math.floorMod(PeonClientState.treuilMode, 3)),
                    class_2561.method_43471("peon.resp.ouvrir"), 1, true, mx, my);
        }
        super.method_25394(ctx, mx, my, delta);
    }

    private void stat(class_332 ctx, int y, String cle, String valeur) {
        PeonCadre.stat(ctx, field_22793, sx, y, sw, class_2561.method_43471(cle), class_2561.method_43470(valeur),
                true);
    }

    /** Une rangée : titre en gras, détail dessous, bouton à droite dont la zone prend l'index i. */
    private void ligne(class_332 ctx, int y, class_2561 titre, class_2561 detail, class_2561 action, int i,
            boolean peut, int mx, int my) {
        int bw = 76, bx = sx + sw - bw - 6, by = y + 4;
        PeonSobre.rangee(ctx, sx, y, sw, 30, i % 2 == 1, false);
        ctx.method_51439(field_22793, PeonUi.bold(titre), sx + 8, y + 5, -4675, false);
        ctx.method_51439(field_22793, detail, sx + 8, y + 17, -4741176, false);
        PeonSobre.Genre g = !peut ? PeonSobre.Genre.INACTIF : i == 0 ? PeonSobre.Genre.PRIMAIRE : PeonSobre.Genre.SECONDAIRE;
        PeonSobre.bouton(ctx, field_22793, bx, by, bw, 22, action, g, PeonSobre.etat(mx, my, bx, by, bw, 22, presse));
        // A negative width marks the button as disabled but keeps its area, so a click there is
        // still caught and answered with the inactive sound.
        zones[i] = new int[]{bx, by, peut ? bw : -bw, 22};
    }

    private static boolean dans(int[] z, double mx, double my) {
        // The absolute width lets disabled zones still be hit; a width of 0 means the zone was not
        // drawn.
        int w = Math.abs(z[2]);
        return w > 0 && mx >= z[0] && mx < z[0] + w && my >= z[1] && my < z[1] + z[3];
    }

    @Override
    public boolean method_25402(double mx, double my, int b) {
        if (b != 0) return super.method_25402(mx, my, b);
        presse = true;
        for (int i = 0; i < zones.length; i++) {
            if (!dans(zones[i], mx, my)) continue;
            if (zones[i][2] < 0) { PeonSonsUi.inactif(); return true; }
            // The buy op depends on the manager: 36 for the drill, 4 for the warehouse, 3 for the
            // elevator.
            if (i == 0) { PeonSonsUi.clicPrincipal(); PeonScreen.envoie(quel == 2 ? 36 : quel == 0 ? 4 : 3, 0); }
            else if (i >= 2) { PeonSonsUi.clic(); PeonScreen.envoie(23, LOTS[i - 2]); }
            else if (quel == 1) { PeonSonsUi.clic(); field_22787.method_1507(new PeonTreuilScreen()); }
            else {
                // Le serveur ne renvoie pas le réglage après l'op 24 : on suit son cycle 0 → 1 → 2.
                PeonSonsUi.clic();
                PeonScreen.envoie(24, 0);
                PeonClientState.autoVente = Math.floorMod(PeonClientState.autoVente + 1, 3);
            }
            return true;
        }
        return super.method_25402(mx, my, b);
    }

    @Override
    public boolean method_25406(double mx, double my, int b) {
        if (b == 0) presse = false;
        return super.method_25406(mx, my, b);
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // No toggle key is passed to ferme (null).
        return PeonScreen.ferme(this, key, scan, null) || super.method_25404(key, scan, mods);
    }
}
