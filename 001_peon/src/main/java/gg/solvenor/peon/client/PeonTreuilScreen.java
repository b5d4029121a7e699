/*
 * Draws the elevator winch panel each frame from PeonClientState and turns left clicks into ops 19
 * (mode), 20 (collier) and 21 (descend), all sent through PeonScreen.envoie. The left card shows
 * the cabin load, the rates, the mode segments and two buttons. The right card lists the open
 * galleries with their ore gauges. Drawing stores each hit rectangle in zones, and the press
 * handler tests against those same rectangles, so a click always matches the layout of the last
 * frame drawn.
 */
package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonEconomy;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Le treuil de l'ascenseur : son mode (op 19), le coup de collier (op 20), la descente (op 21),
 * et à droite les étages qu'il dessert avec leur stock. Les débits suivent PeonTreuil.
 */
@Environment(EnvType.CLIENT)
public class PeonTreuilScreen extends class_437 {
    /** Zones (x, y, w, h) relevées au rendu : 0-2 les modes, 3 le collier, 4 la descente. */
    private final int[][] zones = new int[5][4];
    /**
     * True from a left press until its release; it is passed to PeonSobre.etat when each button is
     * drawn.
     */
    private boolean presse;

    public PeonTreuilScreen() { super(class_2561.method_43471("peon.treuil.titre")); }

    @Override public boolean method_25421() { return false; }
    @Override public void method_25420(class_332 ctx, int mx, int my, float delta) {}

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        // predict runs before anything is read, so every figure on this frame comes after it.
        PeonClientState.predict();
        int corps = PeonCadre.page(ctx, field_22793, field_22789, field_22790,
                class_2561.method_43471("peon.treuil.titre"), class_2561.method_43471("peon.treuil.sous"),
                PeonClientState.cash, class_2561.method_43471("peon.treuil.aide"));
        // The two cards each get gw = (w - 4) / 2. For example, w = 300 gives gw = 148, sx = x +
        // 10 and sw = 128.
        int w = PeonCadre.largeur(field_22789, 300, 560), x = (field_22789 - w) / 2;
        int h = field_22790 - corps - 14 - 8, gw = (w - 4) / 2, sx = x + 10, sw = gw - 20;
        int y = PeonCadre.carte(ctx, field_22793, x, corps, gw, h, class_2561.method_43471("peon.treuil.section"));
        int mode = PeonClientState.treuilMode, niv = PeonClientState.elevatorLvl;
        long now = System.currentTimeMillis();
        // Le collier double débit et vente tant qu'il dure ; la cadence (mode 1) rend +25 % de
        // débit pour une cabine moitié moindre.
        double k = now < PeonClientState.effortFin ? 2 : 1;
        // Example: with elevatorSpeed at 10 in mode 1 and the collier running, the rate shown is
        // 10 × 1.25 × 2 = 25/s.
        double cap = PeonEconomy.elevatorCap(niv) * (mode == 1 ? 0.5 : 1), charge = PeonClientState.elevatorBuffer;
        stat(ctx, sx, y + 4, sw, "peon.treuil.cabine", PeonEconomy.fmt(charge) + " / " + PeonEconomy.fmt(cap));
        // The cap > 0 check means a level with no capacity shows an empty gauge instead of
        // dividing by zero.
        PeonSobre.jauge(ctx, sx, y + 15, sw, 5, cap > 0 ? charge / cap : 0);
        stat(ctx, sx, y + 26, sw, "peon.treuil.debit",
                "+" + PeonEconomy.fmt(PeonEconomy.elevatorSpeed(niv) * (mode == 1 ? 1.25 : 1) * k) + "/s");
        stat(ctx, sx, y + 38, sw, "peon.treuil.vente",
                "+" + PeonEconomy.fmt(PeonEconomy.warehouseSpeed(PeonClientState.warehouseLvl) * k) + "/s");
        y += 56;
        ctx.method_51439(field_22793, class_2561.method_43471("peon.treuil.mode"), sx, y, 0xFFB7A7C8, false);
        y += 12;
        // Les segments se partagent sw comme PeonSobre.segments : pas = sw / 3, le dernier prend le reste.
        class_2561[] modes = new class_2561[3];
        // Example: sw = 128 gives pas = 42, so segments start at sx, sx + 42 and sx + 84, and the
        // last one is 128 - 84 = 44 wide. survol stays -1 when no segment is under the mouse.
        int pas = sw / 3, survol = -1;
        for (int i = 0; i < 3; i++) {
            modes[i] = class_2561.method_43471("peon.treuil.mode" + i);
            zones[i] = new int[]{sx + i * pas, y, i == 2 ? sw - 2 * pas : pas, 18};
            if (dans(zones[i], mx, my)) survol = i;
        }
        PeonSobre.segments(ctx, field_22793, sx, y, sw, 18, modes, mode, survol);
        y += 22;
        // floorMod keeps the description key within 0 to 2 even if treuilMode holds a value
        // outside that range, including a negative one.
        petit(ctx, class_2561.method_43471("peon.treuil.mode" + Math.floorMod(mode, 3) + "_d"), sx, y);
        y += 16;
        // Le collier : actif (secondes restantes), en recharge (mm:ss), ou prêt.
        long fin = (PeonClientState.effortFin - now) / 1000, pret = (PeonClientState.effortPret - now + 999) / 1000;
        class_2561 collier = fin > 0 ? class_2561.method_43469("peon.treuil.collier_actif", fin)
                : pret > 0 ? class_2561.method_43469("peon.treuil.recharge",
                        String.format("%d:%02d", pret / 60, pret % 60))
                : class_2561.method_43471("peon.treuil.collier_bouton");
        // While a recharge is pending the button is drawn INACTIF, which bouton records with a
        // negative width. The press handler still finds it but only plays the inactive sound.
        bouton(ctx, 3, sx, y, sw, 22, collier, pret > 0 ? PeonSobre.Genre.INACTIF : PeonSobre.Genre.PRIMAIRE, mx, my);
        y += 28;
        bouton(ctx, 4, sx, y, sw, 20, class_2561.method_43471("peon.treuil.descendre"), PeonSobre.Genre.SECONDAIRE,
                mx, my);

        // À droite, les paliers : la surface où la cabine décharge, puis chaque galerie ouverte et son stock.
        int dx = x + gw + 4, dw = gw - 20;
        int ry = PeonCadre.carte(ctx, field_22793, dx, corps, gw, h, class_2561.method_43471("peon.treuil.puits"));
        PeonSobre.rangee(ctx, dx + 10, ry, dw, 18, false, true);
        ctx.method_51439(field_22793, class_2561.method_43471("peon.treuil.surface"), dx + 16, ry + 5, 0xFFFFEDBD,
                false);
        class_2561 dech = class_2561.method_43471("peon.treuil.decharge");
        ctx.method_51439(field_22793, dech, dx + dw + 4 - field_22793.method_27525(dech), ry + 5, 0xFFB7A7C8, false);
        double mult = PeonEconomy.prestigeMult(PeonClientState.prestige);
        // The loop stops at the first gallery with level 0, so galleries after a closed one are
        // never listed. It also stops once a row's bottom (by + 18) would pass corps + h - 6.
        for (int i = 0; i < PeonClientState.shafts.length && PeonClientState.shafts[i] > 0; i++) {
            // Rows sit 20 pixels apart, starting one row below the surface row; gallery 0 is at ry
            // + 20.
            int by = ry + 20 * (i + 1);
            if (by + 18 > corps + h - 6) break;
            PeonSobre.rangee(ctx, dx + 10, by, dw, 18, i % 2 == 0, false);
            ctx.method_51439(field_22793, class_2561.method_43469("peon.treuil.etage", String.format("%02d", i + 1)),
                    dx + 16, by + 5, 0xFFFFEDBD, false);
            // Même plafond que PeonClientState.predict.
            double plafond = PeonEconomy.shaftCap(i, PeonClientState.shafts[i]) * mult
                    * PeonEconomy.pickMult(PeonClientState.pickTier[i]);
            // The gauge fills the right half of the row, and the plafond > 0 check avoids a
            // division by zero.
            PeonSobre.jauge(ctx, dx + dw / 2, by + 6, dw / 2 - 4, 6,
                    plafond > 0 ? PeonClientState.shaftOre[i] / plafond : 0, 0xFF9ED0FF);
        }
        super.method_25394(ctx, mx, my, delta);
    }

    private void stat(class_332 ctx, int x, int y, int w, String cle, String valeur) {
        PeonCadre.stat(ctx, field_22793, x, y, w, class_2561.method_43471(cle), class_2561.method_43470(valeur), false);
    }

    private void petit(class_332 ctx, class_2561 t, int x, int y) {
        // The text is moved to (x, y) before scaling, so the 0.8 factor shrinks it about its own
        // corner instead of shifting it. The pop afterwards keeps the scale from affecting later
        // drawing.
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x, y, 0);
        ctx.method_51448().method_22905(0.8f, 0.8f, 1f);
        ctx.method_51439(field_22793, t, 0, 0, 0xFFB7A7C8, false);
        ctx.method_51448().method_22909();
    }

    private void bouton(class_332 ctx, int i, int x, int y, int w, int h, class_2561 lib, PeonSobre.Genre g,
            int mx, int my) {
        PeonSobre.bouton(ctx, field_22793, x, y, w, h, lib, g, PeonSobre.etat(mx, my, x, y, w, h, presse));
        // The rectangle for slot i is rewritten every frame, and the sign of its width carries the
        // inactive flag.
        zones[i] = new int[]{x, y, g == PeonSobre.Genre.INACTIF ? -w : w, h};
    }

    /** Bornes semi-ouvertes ; une largeur négative marque un bouton inactif, touché quand même. */
    private static boolean dans(int[] z, double mx, double my) {
        // Taking the absolute value keeps inactive buttons hittable. w > 0 rejects zones that are
        // still all zero before the first frame has drawn them.
        int w = Math.abs(z[2]);
        return w > 0 && mx >= z[0] && mx < z[0] + w && my >= z[1] && my < z[1] + z[3];
    }

    @Override
    public boolean method_25402(double mx, double my, int b) {
        // Only the left button is handled here; other buttons, and left clicks that miss every
        // zone, go to the superclass.
        if (b != 0) return super.method_25402(mx, my, b);
        presse = true;
        for (int i = 0; i < zones.length; i++) {
            if (!dans(zones[i], mx, my)) continue;
            // An inactive button, or the mode already selected, takes the click with the inactive
            // sound and sends nothing. The i < 3 test stops the mode check from matching the
            // collier slot (3) or the descent slot (4).
            if (zones[i][2] < 0 || i == PeonClientState.treuilMode && i < 3) { PeonSonsUi.inactif(); return true; }
            if (i < 3) { PeonSonsUi.clic(); PeonScreen.envoie(19, i); }
            else if (i == 3) { PeonSonsUi.clicPrincipal(); PeonScreen.envoie(20, 0); }
            // La descente emmène la joueuse : l'écran se ferme derrière elle.
            else { PeonSonsUi.clic(); PeonScreen.envoie(21, 0); method_25419(); }
            return true;
        }
        return super.method_25402(mx, my, b);
    }

    @Override
    public boolean method_25406(double mx, double my, int b) {
        // presse is cleared only on a left release, matching the press handler, which sets it only
        // for the left button.
        if (b == 0) presse = false;
        return super.method_25406(mx, my, b);
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // PeonScreen.ferme is tried first; when it takes the key, the superclass never sees it.
        return PeonScreen.ferme(this, key, scan, null) || super.method_25404(key, scan, mods);
    }
}
