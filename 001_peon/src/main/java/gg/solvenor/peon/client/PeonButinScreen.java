/*
 * Draws the bag screen from PeonClientState (butinIds, butinN, butinValeur, rang, coffres, cash)
 * and turns clicks into PeonNet.ActionButin packets; clicks change no local state. Each frame
 * recomputes the sale total and lays out a five-column slot grid on the left, with the sell-all
 * and open-chest buttons on the right. While drawing, it records the hovered slot and the button
 * hit boxes that method_25402 then reads. presse is set on mouse down and cleared on release, and
 * it feeds the pressed look of the buttons.
 */
package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonEconomy;
import gg.solvenor.peon.PeonNet;
import gg.solvenor.peon.PeonRangs;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_7923;

/**
 * Le sac (touche B), jumeau du comptoir de troc ({@link PeonTrocScreen}) : la même grille de logements.
 * Une case de minerai se vend (tout son tas, ActionButin 0), une case d'objet s'utilise (2) ; à droite,
 * tout vendre (1) et ouvrir un coffre (3).
 */
@Environment(EnvType.CLIENT)
public class PeonButinScreen extends class_437 {
    private static final int COLONNES = 5, CASE = 30;
    /**
     * Hit boxes (x, y, w, h) are refilled every frame by bouton, with width 0 while the button is
     * inactive.
     */
    private final int[] zoneTout = new int[4], zoneCoffre = new int[4];
    /**
     * Index into butinIds of the slot under the mouse in the last frame, or -1 when there is none.
     */
    private int survole = -1;
    private boolean presse;

    public PeonButinScreen() { super(class_2561.method_43471("peon.butin.titre")); }

    @Override public boolean method_25421() { return false; }
    @Override public void method_25420(class_332 ctx, int mx, int my, float delta) {}

    /** Valeur d'une pièce de la case i (0 = un objet, qui s'utilise). */
    private static double valeur(int i) { return i < PeonClientState.butinValeur.length ? PeonClientState.butinValeur[i] : 0; }

    /**
     * The count and value arrays may be shorter than butinIds; missing entries read as 0, so such
     * a slot shows x0 and is treated as an item.
     */
    private static int nombre(int i) { return i < PeonClientState.butinN.length ? PeonClientState.butinN[i] : 0; }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        PeonClientState.predict();
        survole = -1;
        String[] ids = PeonClientState.butinIds;
        // La prime de rang s'ajoute à la vente, comme côté serveur.
        double prime = PeonRangs.primeVente(PeonClientState.rang), total = 0;
        int pieces = 0;
        // Each slot adds count × unit value × rank bonus; e.g. 12 pieces at 3.5 with a 1.1 bonus
        // add 46.2. Items have value 0, so they add nothing to the total but still count in
        // pieces.
        for (int i = 0; i < ids.length; i++) { total += nombre(i) * valeur(i) * prime; pieces += nombre(i); }
        int y = PeonCadre.page(ctx, field_22793, field_22789, field_22790, field_22785,
                class_2561.method_43469("peon.butin.sous", pieces), PeonClientState.cash, class_2561.method_43471("peon.butin.aide"));
        int w = PeonCadre.largeur(field_22789, 320, 560), x0 = (field_22789 - w) / 2, h = field_22790 - y - 22;

        // --- Le sac : grille des pièces et des objets. ---
        int gw = 182, gx = x0 + 8;
        int gy = PeonCadre.carte(ctx, field_22793, x0, y, gw, h, class_2561.method_43471("peon.butin.section")) + 2;
        // At least three rows, otherwise as many 34 px rows (slot plus 4 px gap) as fit in the
        // card height minus 30 px.
        int lignes = Math.max(3, (h - 30) / (CASE + 4));
        for (int i = 0; i < COLONNES * lignes; i++) {
            int cx = gx + i % COLONNES * (CASE + 4), cy = gy + i / COLONNES * (CASE + 4);
            // Stops at the first slot that would cross the card's bottom edge, so with a short
            // card any slots beyond it are not drawn or hoverable.
            if (cy + CASE > y + h - 6) break;
            boolean plein = i < ids.length;
            // Les objets portent le liseré rare ; les minerais n'en ont pas.
            PeonCadre.logement(ctx, cx, cy, CASE, plein && valeur(i) <= 0 ? PeonCadre.RARE : 0, plein);
            if (!plein) continue;
            if (mx >= cx && mx < cx + CASE && my >= cy && my < cy + CASE) survole = i;
            // The icon comes from the id peon:<id>.
            ctx.method_51427(new class_1799(class_7923.field_41178.method_10223(class_2960.method_60655("peon", ids[i]))), cx + 7, cy + 7);
            class_2561 nb = class_2561.method_43470("x" + nombre(i));
            // The count is right-aligned 4 px inside the slot's lower corner.
            ctx.method_51439(field_22793, nb, cx + CASE - 4 - field_22793.method_27525(nb), cy + CASE - 11, 0xFFFFEDBD, false);
        }
        if (ids.length == 0)
            ctx.method_51439(field_22793, class_2561.method_43471("peon.butin.vide"), gx + 4, gy + 6, 0xFFB7A7C8, false);

        // --- Le comptoir : tout vendre, puis les coffres. ---
        int bx = x0 + gw + 4, bw = x0 + w - bx, sx = bx + 10, sw = bw - 20;
        int by = PeonCadre.carte(ctx, field_22793, bx, y, bw, h, null) + 2;
        PeonCadre.stat(ctx, field_22793, sx, by, sw, class_2561.method_43471("peon.butin.valeur"),
                class_2561.method_43470(PeonEconomy.fmt(total)), true);
        by += 14;
        // Sell-all is inactive at a total of 0, which also gives it a zero-width hit box.
        bouton(ctx, sx, by, sw, class_2561.method_43469("peon.butin.tout", PeonEconomy.fmt(total)), total > 0, mx, my, zoneTout);
        by += 32;
        PeonCadre.regle(ctx, sx, by, sw);
        by += 8;
        PeonCadre.stat(ctx, field_22793, sx, by, sw, class_2561.method_43471("peon.butin.coffres"),
                class_2561.method_43470(String.valueOf(PeonClientState.coffres)), false);
        by += 14;
        bouton(ctx, sx, by, sw, class_2561.method_43471("peon.butin.ouvrir"), PeonClientState.coffres > 0, mx, my, zoneCoffre);

        // The tooltip shows the unit and stack price with the rank bonus, or the use hint for
        // zero-value slots.
        if (survole >= 0) {
            double v = valeur(survole) * prime;
            ctx.method_51434(field_22793, List.of(class_2561.method_43471("item.peon." + ids[survole]), v > 0
                    ? class_2561.method_43469("peon.butin.piece", PeonEconomy.fmt(v), PeonEconomy.fmt(v * nombre(survole)))
                    : class_2561.method_43471("peon.butin.utiliser")), mx, my);
        }
        super.method_25394(ctx, mx, my, delta);
    }

    private void bouton(class_332 ctx, int x, int y, int w, class_2561 lib, boolean actif, int mx, int my, int[] z) {
        PeonSobre.bouton(ctx, field_22793, x, y, w, 22, lib, actif ? PeonSobre.Genre.PRIMAIRE : PeonSobre.Genre.INACTIF,
                PeonSobre.etat(mx, my, x, y, w, 22, presse));
        PeonScreen.zone(z, x, y, actif ? w : 0, 22);
    }

    @Override
    public boolean method_25402(double mx, double my, int bouton) {
        if (bouton != 0) return super.method_25402(mx, my, bouton);
        presse = true;
        String[] ids = PeonClientState.butinIds;
        // The buttons are checked before the grid. Sell-all sends op 1 and open-chest op 3. A slot
        // sends op 0 with its id when it has a value, otherwise op 2 to use it.
        PeonNet.ActionButin a = PeonScreen.dans(zoneTout, mx, my) ? new PeonNet.ActionButin(1, "")
                : PeonScreen.dans(zoneCoffre, mx, my) ? new PeonNet.ActionButin(3, "")
                // survole vient de la dernière image ; le sac a pu changer depuis.
                : survole >= 0 && survole < ids.length ? new PeonNet.ActionButin(valeur(survole) > 0 ? 0 : 2, ids[survole]) : null;
        // A click on nothing falls back to the default handling.
        if (a == null) return super.method_25402(mx, my, bouton);
        // Using an item gets the plain click; selling and opening get the main click sound.
        if (a.op() == 2) PeonSonsUi.clic(); else PeonSonsUi.clicPrincipal();
        ClientPlayNetworking.send(a);
        return true;
    }

    @Override
    public boolean method_25406(double mx, double my, int bouton) {
        // Cleared on release of any button, while only a left click sets it.
        presse = false;
        return super.method_25406(mx, my, bouton);
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // Closing is handed to PeonScreen.ferme with the bag key before the default key handling.
        return PeonScreen.ferme(this, key, scan, PeonClient.toucheButin) || super.method_25404(key, scan, mods);
    }
}
