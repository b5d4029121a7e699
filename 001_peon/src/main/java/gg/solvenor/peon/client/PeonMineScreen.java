/*
 * Draws the mine cross-section from PeonClientState and turns clicks into server ops. Each render
 * first zeroes the widths in achats and fiches, then redraws and records every clickable rectangle
 * again, so method_25402 can only hit what the last frame drew. The limiting link from
 * PeonEconomy.maillon (0 shafts, 1 elevator, 2 warehouse) is painted red only when etranglement is
 * above 0.05. Hovering a shaft card shows its tooltip, and clicking the card outside its buy
 * button opens PeonWorkerScreen for that shaft.
 */
package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonEconomy;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * La coupe de la mine (touche C) : en surface l'entrepôt (op 4) et l'ascenseur (op 3), puis le puits et ses
 * galeries, une fiche par galerie avec son bouton MONTER (op 1, argument = la galerie) et, sous la dernière,
 * le nouveau puits (op 2). Le goulot de la chaîne est en rouge. Le lot d'achat se règle dans l'en-tête (op 23).
 * Un clic sur une fiche, hors de son bouton, ouvre l'ouvrier de la galerie.
 */
@Environment(EnvType.CLIENT)
public class PeonMineScreen extends class_437 {
    private static final int ROUGE = 0xFFE77E66, CREME = 0xFFFFEDBD, LILAS = 0xFFB7A7C8;
    /** La roche des galeries, de plus en plus sombre et chaude avec la profondeur. */
    private static final int[] ROCHE = {0xFF8A7A62, 0xFF7C6A55, 0xFF6E5A4A, 0xFF62503F, 0xFF5A4436, 0xFF523A30, 0xFF4A302A, 0xFF422824};
    /**
     * Batch sizes on offer. A segment is highlighted only if it equals PeonClientState.lot.
     */
    private static final int[] LOTS = {1, 10, 100};
    /** Zones d'achat (x, y, w, h, payable) : 0..7 galeries, 8 nouveau puits, 9 ascenseur, 10 entrepôt. */
    private final int[][] achats = new int[11][5];
    /** Fiches des galeries (x, y, w, h), pour le survol et l'ouvrier. */
    private final int[][] fiches = new int[8][4];
    /**
     * Rectangle (x, y, w, h) of the batch selector, recorded on every render.
     */
    private final int[] zoneLots = new int[4];
    /**
     * Set by a left press and cleared on the release of any button; it only changes how the
     * buttons look.
     */
    private boolean presse;

    public PeonMineScreen() { super(class_2561.method_43471("peon.coupe.titre")); }

    @Override public boolean method_25421() { return false; }
    @Override public void method_25420(class_332 ctx, int mx, int my, float delta) {}

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        PeonClientState.predict();
        int[] sh = PeonClientState.shafts, pk = PeonClientState.pickTier, sp = PeonClientState.speedLvl;
        int ev = PeonClientState.elevatorLvl, wv = PeonClientState.warehouseLvl, pr = PeonClientState.prestige;
        // maillon picks which link limits the chain. bride ignores a slowdown of 5 % or less, so a
        // link that barely limits is not painted red.
        int maillon = PeonEconomy.maillon(sh, pk, sp, ev, wv, pr);
        boolean bride = PeonEconomy.etranglement(sh, pk, sp, ev, wv, pr) > 0.05;
        int corps = PeonCadre.page(ctx, field_22793, field_22789, field_22790, field_22785,
                class_2561.method_43469("peon.coupe.sous", PeonEconomy.fmt(PeonClientState.cashPerSec())),
                PeonClientState.cash, class_2561.method_43471("peon.coupe.aide"));
        int w = PeonCadre.largeur(field_22789, 320, 640), x0 = (field_22789 - w) / 2, bas = field_22790 - 20;
        // Zeroing the widths stops rectangles from an earlier, larger layout from still taking
        // clicks.
        for (int[] z : achats) z[2] = 0;
        for (int[] f : fiches) f[2] = 0;

        // --- La surface : l'entrepôt et l'ascenseur, côte à côte. ---
        int mw = (w - 4) / 2;
        // The warehouse is red only when bride holds and maillon is 2; the elevator follows the
        // same rule with 1.
        machine(ctx, x0, corps, mw, "peon.hud.maillon.entrepot", wv, PeonEconomy.warehouseSpeed(wv),
                PeonEconomy.warehouseUpCost(wv), bride && maillon == 2, mx, my, achats[10]);
        machine(ctx, x0 + mw + 4, corps, w - mw - 4, "peon.hud.maillon.ascenseur", ev, PeonEconomy.elevatorSpeed(ev),
                PeonEconomy.elevatorUpCost(ev), bride && maillon == 1, mx, my, achats[9]);
        double cap = PeonEconomy.elevatorCap(ev);
        // Elevator fill gauge. A capacity of 0 shows an empty gauge instead of dividing by zero.
        PeonSobre.jauge(ctx, x0 + mw + 10, corps + 34, w - mw - 24, 3, cap > 0 ? PeonClientState.elevatorBuffer / cap : 0);

        // --- La coupe : le puits à gauche, une fiche par galerie ouverte. ---
        int ouverts = 0;
        while (ouverts < 8 && ouverts < sh.length && sh[ouverts] > 0) ouverts++;
        // Open shafts are counted from the top up to the first level 0, stopping at 8 or at the
        // array length. The card holds one row per open shaft plus one for the new shaft.
        int cy = corps + 44, ch = Math.min(bas - cy, 30 + (ouverts + 1) * 28);
        int y = PeonCadre.carte(ctx, field_22793, x0, cy, w, ch, class_2561.method_43471("peon.ecran.galeries"));
        boolean goulot = bride && maillon == 0;
        if (goulot) PeonCadre.equerres(ctx, x0, cy, w, ch, ROUGE);
        // Rangées de 10 à 26 px pour loger toutes les galeries et le nouveau puits ; celles qui dépassent ne sont pas dessinées.
        int fond = cy + ch - 4, ecart = (fond - y) / (ouverts + 1) >= 18 ? 2 : 1;
        // The row height is the free height split over ouverts + 1 rows, minus the gap, clamped to
        // 10–26 px. Example: 150 px for 4 open shafts gives 30 per row, so the gap is 2 and rh =
        // min(26, 28) = 26.
        int rh = Math.max(10, Math.min(26, (fond - y) / (ouverts + 1) - ecart));
        int fx = x0 + 22, fw = w - 30;
        // The dark shaft column ends at the card floor or at the last row, whichever comes first.
        ctx.method_25294(x0 + 8, y - 4, x0 + 18, Math.min(fond, y + (ouverts + 1) * (rh + ecart)), 0xFF0E0C0B);   // le puits
        // The loop stops as soon as a row would pass fond, so deeper shafts are neither drawn nor
        // clickable.
        for (int i = 0; i < ouverts && y + rh <= fond; i++, y += rh + ecart) {
            int lv = sh[i];
            ctx.method_25294(x0 + 18, y + rh / 2 - 1, fx, y + rh / 2 + 1, ROCHE[i]);          // la traverse
            PeonSobre.rangee(ctx, fx, y, fw, rh, i % 2 == 1, false);
            ctx.method_25294(fx, y, fx + 3, y + rh, ROCHE[i]);
            // The card rectangle is recorded for hovering and for opening the worker. Its buy
            // button is tested first on click.
            PeonScreen.zone(fiches[i], fx, y, fw, rh);
            int ty = y + (rh - 8) / 2;
            ctx.method_51439(field_22793, PeonUi.bold(class_2561.method_43470("P" + (i + 1) + "  N" + lv)), fx + 8, ty, goulot ? ROUGE : CREME, false);
            // The rate shown is the shaft's full production multiplied by the prestige multiplier.
            double prod = PeonEconomy.fullProd(i, lv, pk[i], sp[i]) * PeonEconomy.prestigeMult(pr);
            ctx.method_51439(field_22793, class_2561.method_43470("+" + PeonEconomy.fmt(prod) + "/s"), fx + 60, ty, LILAS, false);
            double c = PeonEconomy.shaftUpCost(i, lv), capG = PeonEconomy.shaftCap(i, lv);
            // Fill ratio of the ore waiting against the shaft capacity. It is 0 when the capacity
            // is 0 or when shaftOre has fewer entries than there are shafts.
            double part = capG > 0 && i < PeonClientState.shaftOre.length ? PeonClientState.shaftOre[i] / capG : 0;
            int bw = 96, bx = fx + fw - bw - 4, jx = fx + 120, bh = Math.max(8, rh - 4);
            // The gauge is drawn only if more than 8 px separate its start from the button. It is
            // red above 95 %, takes the next colour above 60 %, and the last colour otherwise.
            if (bx - 8 > jx) PeonSobre.jauge(ctx, jx, y + rh / 2 - 2, bx - 8 - jx, 5, part, part > 0.95 ? ROUGE : part > 0.6 ? 0xFFF7BD57 : 0xFF7FB069);
            // Shaft i writes its rectangle and payable state into achats[i], the slot the click
            // handler maps to op 1 with argument i.
            bouton(ctx, bx, y + (rh - bh) / 2, bw, bh, class_2561.method_43470("N" + (lv + 1) + "  " + PeonEconomy.fmt(c)), PeonScreen.achat(false, c), mx, my, achats[i]);
        }
        // The dig row appears only while fewer than 8 shafts are open and one more row fits.
        if (ouverts < 8 && y + rh <= fond) {
            double c = PeonEconomy.newShaftCost(ouverts);
            PeonSobre.rangee(ctx, fx, y, fw, rh, false, false);
            bouton(ctx, fx + 4, y + (rh - Math.max(8, rh - 4)) / 2, fw - 8, Math.max(8, rh - 4), class_2561.method_43471("peon.ecran.creuser").method_27661()
                    .method_27693("  " + PeonEconomy.fmt(c)), PeonScreen.achat(false, c), mx, my, achats[8]);
        }

        // --- Le lot d'achat, dans l'en-tête de la coupe. ---
        int sw = Math.min(150, w / 3), lx = x0 + w - sw - 8, ly = cy + 6;
        class_2561 titreLot = class_2561.method_43471("peon.compagnie.lot");
        ctx.method_51439(field_22793, titreLot, lx - 6 - field_22793.method_27525(titreLot), ly + 4, LILAS, false);
        class_2561[] libs = new class_2561[LOTS.length];
        // Stays -1 when lot matches none of LOTS, so no segment is highlighted.
        int actif = -1;
        for (int i = 0; i < LOTS.length; i++) {
            libs[i] = class_2561.method_43470("x" + LOTS[i]);
            if (LOTS[i] == PeonClientState.lot) actif = i;
        }
        PeonScreen.zone(zoneLots, lx, ly, sw, 16);
        // The hovered segment comes from lot(mx), and only while the mouse is inside the selector.
        PeonSobre.segments(ctx, field_22793, lx, ly, sw, 16, libs, actif, PeonScreen.dans(zoneLots, mx, my) ? lot(mx) : -1);

        // La fiche survolée : pioche et cadence de l'ouvrier, minerai en attente.
        for (int i = 0; i < ouverts; i++) {
            // The tooltip shows only over the card and not over its buy button.
            if (!PeonScreen.dans(fiches[i], mx, my) || PeonScreen.dans(achats[i], mx, my)) continue;
            double ore = i < PeonClientState.shaftOre.length ? PeonClientState.shaftOre[i] : 0;
            ctx.method_51434(field_22793, List.of(PeonUi.bold(class_2561.method_43469("peon.mineur.section", i + 1)),
                    class_2561.method_43471("peon.pick." + pk[i]).method_27661().method_27693("  x" + PeonEconomy.fmt(PeonEconomy.pickMult(pk[i]))),
                    class_2561.method_43469("peon.coupe.cadence", sp[i], PeonEconomy.fmt(PeonEconomy.speedMult(sp[i]))),
                    class_2561.method_43469("peon.coupe.minerai", PeonEconomy.fmt(ore), PeonEconomy.fmt(PeonEconomy.shaftCap(i, sh[i])))), mx, my);
        }
        super.method_25394(ctx, mx, my, delta);
    }

    /** Une machine de surface : son nom, son niveau et son débit, son bouton d'amélioration ; en rouge si elle étrangle. */
    private void machine(class_332 ctx, int x, int y, int w, String cle, int lv, double debit, double cout, boolean goulot,
            int mx, int my, int[] z) {
        int cy = PeonCadre.carte(ctx, field_22793, x, y, w, 40, class_2561.method_43471(cle));
        if (goulot) PeonCadre.equerres(ctx, x, y, w, 40, ROUGE);
        ctx.method_51439(field_22793, class_2561.method_43470("N" + lv + "  " + PeonEconomy.fmt(debit) + "/s"), x + 10, cy - 3,
                goulot ? ROUGE : 0xFFF7BD57, false);
        // The button is at most 96 px wide and never wider than half the card minus 8.
        int bw = Math.min(96, w / 2 - 8);
        bouton(ctx, x + w - bw - 8, y + 6, bw, 20, class_2561.method_43470("N" + (lv + 1) + "  " + PeonEconomy.fmt(cout)),
                PeonScreen.achat(false, cout), mx, my, z);
    }

    private void bouton(class_332 ctx, int x, int y, int w, int h, class_2561 lib, int etat, int mx, int my, int[] z) {
        PeonSobre.bouton(ctx, field_22793, x, y, w, h, lib, etat == PeonScreen.PAYABLE ? PeonSobre.Genre.PRIMAIRE : PeonSobre.Genre.INACTIF,
                PeonSobre.etat(mx, my, x, y, w, h, presse));
        PeonScreen.zone(z, x, y, w, h);
        // Slot 4 keeps the state returned by PeonScreen.achat; the click handler passes the whole
        // zone to PeonScreen.sonne.
        z[4] = etat;
    }

    /** Segment du lot sous la souris (pas = w / n, le dernier prend le reste). */
    private int lot(double mx) {
        // The step is the width divided by 3 in integer arithmetic. Example: a 150 px width gives
        // 50 px steps, so mx 130 px into the selector gives segment 2. Math.min sends the leftover
        // pixels past the last full step to segment 2.
        return Math.min(LOTS.length - 1, (int) ((mx - zoneLots[0]) / (zoneLots[2] / LOTS.length)));
    }

    @Override
    public boolean method_25402(double mx, double my, int bouton) {
        if (bouton != 0) return super.method_25402(mx, my, bouton);
        presse = true;
        for (int i = 0; i < achats.length; i++) {
            // Buy zones are tested before the selector and the cards, so a button inside a card
            // sends its purchase and does not open the worker screen.
            if (!PeonScreen.dans(achats[i], mx, my)) continue;
            PeonScreen.sonne(achats[i]);
            // Galerie i : op 1 ; nouveau puits : 2 ; ascenseur : 3 ; entrepôt : 4.
            if (i < 8) PeonScreen.envoie(1, i); else PeonScreen.envoie(i - 6, 0);
            return true;
        }
        if (PeonScreen.dans(zoneLots, mx, my)) {
            PeonSonsUi.clic();
            // Op 23 carries the batch size itself (1, 10 or 100), not the segment index.
            PeonScreen.envoie(23, LOTS[lot(mx)]);
            return true;
        }
        for (int i = 0; i < fiches.length; i++) {
            if (!PeonScreen.dans(fiches[i], mx, my)) continue;
            PeonSonsUi.clic();
            // The card index becomes the shaft index of the worker screen that opens.
            field_22787.method_1507(new PeonWorkerScreen(i));
            return true;
        }
        return super.method_25402(mx, my, bouton);
    }

    @Override
    public boolean method_25406(double mx, double my, int bouton) {
        // Cleared on the release of any button, unlike the language screen, which checks for
        // button 0.
        presse = false;
        return super.method_25406(mx, my, bouton);
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // The toggle key toucheCoupe is passed to ferme along with the key and scan codes.
        return PeonScreen.ferme(this, key, scan, PeonClient.toucheCoupe) || super.method_25404(key, scan, mods);
    }
}
