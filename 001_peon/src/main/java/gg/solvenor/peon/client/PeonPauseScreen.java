/*
 * Pause screen drawn as a two-card page. The left card shows cash, income rate, prestige, opened
 * shafts and progress on the current vein from PeonClientState. The right card is a grid of
 * buttons that open other screens, send actions or quit. Each render clears zones and sets survole
 * through bouton to the hovered button; the release handler then dispatches on survole, so a click
 * acts on whatever the last drawn frame marked as hovered. presse is true between a left press and
 * its release and feeds the button state.
 */
package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonEconomy;
import gg.solvenor.peon.PeonFilon;
import gg.solvenor.peon.PeonNet;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_429;
import net.minecraft.class_437;
import net.minecraft.class_442;

@Environment(EnvType.CLIENT)
public class PeonPauseScreen extends class_437 {

    public PeonPauseScreen() { super(class_2561.method_43471("peon.pause.titre")); }

    @Override public boolean method_25421() { return true; }

    // Pas de fond : la page dessine son propre cadre
    @Override public void method_25420(class_332 ctx, int mx, int my, float delta) {}

    /** Bouton gauche enfonce. */
    private boolean presse = false;

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        // Predicted values are refreshed before any of them are read for this frame.
        PeonClientState.predict();
        // Reset each frame so that only buttons drawn in this pass can mark themselves hovered.
        survole = -1;
        int corps = PeonCadre.page(ctx, field_22793, field_22789, field_22790,
                class_2561.method_43471("peon.pause.titre"), class_2561.method_43471("peon.pause.sous"),
                PeonClientState.cash, class_2561.method_43471("peon.pause.aide"));
        // Card area at most 560 wide, with 8 pixels kept on each side on narrow windows.
        int w = Math.min(field_22789 - 16, 560);
        int x = (field_22789 - w) / 2;
        // Height left under the page header, less 22 pixels of bottom margin.
        int h = field_22790 - corps - 14 - 8;
        int gw = (w - 4) / 2;
        int cy = PeonCadre.carte(ctx, field_22793, x, corps, gw, h, class_2561.method_43471("peon.pause.mine"));
        double cps = PeonEconomy.cashPerSec(PeonClientState.shafts, PeonClientState.pickTier,
                PeonClientState.speedLvl, PeonClientState.elevatorLvl, PeonClientState.warehouseLvl,
                PeonClientState.prestige);
        // While the boost end time, in milliseconds, is still ahead, the displayed rate is
        // doubled.
        boolean doublon = PeonClientState.boostFin > System.currentTimeMillis();
        int sx = x + 10, sw = gw - 20;
        PeonCadre.stat(ctx, field_22793, sx, cy + 4, sw, class_2561.method_43471("peon.pause.caisse"),
                class_2561.method_43470(PeonEconomy.fmt(PeonClientState.cash)), true);
        PeonCadre.stat(ctx, field_22793, sx, cy + 16, sw, class_2561.method_43471("peon.pause.debit"),
                class_2561.method_43470("+" + PeonEconomy.fmt(cps * (doublon ? 2 : 1)) + "/s"), true);
        PeonCadre.stat(ctx, field_22793, sx, cy + 28, sw, class_2561.method_43471("peon.pause.prestige"),
                class_2561.method_43470(String.valueOf(PeonClientState.prestige)), false);
        int ouverts = 0;
        while (ouverts < PeonClientState.shafts.length && PeonClientState.shafts[ouverts] > 0) ouverts++;
        ctx.method_51439(field_22793, class_2561.method_43471("peon.pause.puits"), sx, cy + 48, -4741176, false);
        PeonCadre.piste(ctx, field_22793, sx, cy + 60, sw, 8, ouverts, null);

        // Filon en cours : nom, puis jauge ou mention "fait"
        int tier = PeonClientState.filonTier;
        if (tier >= 0) {
            int fy = cy + 84;
            PeonSobre.separateur(ctx, sx, fy, sw);
            fy += 8;
            // Tiers beyond the colour table reuse its last colour.
            PeonCadre.losange(ctx, sx, fy + 1, TEINTES[Math.min(TEINTES.length - 1, tier)]);
            ctx.method_51439(field_22793, class_2561.method_43471("peon.filon.titre"),
                    sx + 10, fy, -4741176, false);
            class_2561 nom = PeonUi.bold(class_2561.method_43471(PeonFilon.cle(tier)));
            ctx.method_51439(field_22793, nom, sx + sw - field_22793.method_27525(nom),
                    fy, TEINTES[Math.min(TEINTES.length - 1, tier)], false);
            fy += 14;
            if (PeonClientState.filonFait) {
                ctx.method_25294(sx, fy, sx + sw, fy + 4, 0xFFF7BD57);
                ctx.method_51439(field_22793, class_2561.method_43471("peon.filon.fait"),
                        sx, fy + 8, -4684242, false);
            } else {
                // Progress fraction, 0 when the target is not positive and capped at 1 for the
                // gauge.
                double part = PeonClientState.filonObjectif > 0
                        ? PeonClientState.filonCumul / PeonClientState.filonObjectif : 0;
                PeonSobre.jauge(ctx, sx, fy, sw, 4, Math.min(1.0, part));
                // Texte reduit pour tenir dans la largeur de la carte
                class_2561 aide = class_2561.method_43471("peon.filon.aide");
                // Shrinks the hint so it fits the card width but never enlarges it; Math.max(1,
                // ...) avoids dividing by zero on an empty string.
                float ech = Math.min(1.0f, (float) sw / Math.max(1,
                        field_22793.method_27525(aide)));
                // The transform is saved, moved and scaled for this text only, then restored so
                // the scale does not reach later drawing.
                ctx.method_51448().method_22903();
                ctx.method_51448().method_46416(sx, fy + 8, 0);
                ctx.method_51448().method_22905(ech, ech, 1f);
                ctx.method_51439(field_22793, aide, 0, 0, -4741176, false);
                ctx.method_51448().method_22909();
            }
        }

        // Carte de droite : actions
        int dx = x + gw + 4;
        int dy = PeonCadre.carte(ctx, field_22793, dx, corps, gw, h, class_2561.method_43471("peon.pause.actions"));
        // Rebuilt from scratch by the bouton calls that follow.
        zones.clear();
        int bx = dx + 10, bw = gw - 20, by = dy + 4;
        bouton(ctx, 0, bx, by, bw, 22, mx, my, PeonSobre.Genre.PRIMAIRE);
        by += 30;
        int cw = (bw - 4) / 2;
        // Hauteur des boutons de la grille : ce qui reste une fois les rangees fixes placees
        final int espace = 4;
        // Fixed rows add up to 106 pixels. The three grid rows share what remains, each between 14
        // and 26 high: 60 pixels left gives 20, and 30 left gives 14.
        int fixe = 3 * espace + 4 + 18 + 4 + 36 + espace + 6 + 22;
        int reste = h - (by - corps) - 6 - fixe;
        int hg = Math.max(14, Math.min(26, reste / 3));
        // One shared scale for buttons 1 to 4 and 14, taken from their longest label, with 16
        // pixels kept free for the corner letter; it is reset to 1 once those buttons are drawn.
        PeonSobre.plafond = echelle(new int[]{1, 2, 3, 4, 14}, cw - 16);
        // Lettre de raccourci en petit dans le coin de chaque bouton
        String[] lettres = {"C", "V", "N", "B"};
        for (int i = 0; i < 4; i++) {
            // Buttons 1 to 4 fill a 2×2 grid in reading order.
            int cx2 = bx + (i % 2) * (cw + 4), cy2 = by + (i / 2) * (hg + 4);
            bouton(ctx, 1 + i, cx2, cy2, cw, hg, mx, my, PeonSobre.Genre.SECONDAIRE);
            class_2561 etiquette = class_2561.method_43470(lettres[i]);
            ctx.method_51448().method_22903();
            // Letter drawn at 0.7 scale, right-aligned 8 pixels from the button edge.
            ctx.method_51448().method_46416(cx2 + cw - 8 - field_22793.method_27525(etiquette) * 0.7f, cy2 + 3, 0);
            ctx.method_51448().method_22905(0.7f, 0.7f, 1f);
            ctx.method_51439(field_22793, etiquette, 0, 0, 0xFFF7BD57, false);
            ctx.method_51448().method_22909();
        }
        by += 2 * (hg + 4);
        // Button 14 spans the full width under the grid and shows the letter K.
        bouton(ctx, 14, bx, by, bw, hg, mx, my, PeonSobre.Genre.SECONDAIRE);
        class_2561 cle = class_2561.method_43470("K");
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(bx + bw - 8 - field_22793.method_27525(cle) * 0.7f, by + 3, 0);
        ctx.method_51448().method_22905(0.7f, 0.7f, 1f);
        ctx.method_51439(field_22793, cle, 0, 0, 0xFFF7BD57, false);
        ctx.method_51448().method_22909();
        PeonSobre.plafond = 1f;
        by += hg + 4 + 4;
        int[] rangee = {5, 6, 7};
        // Three equal widths with 4-pixel gaps, e.g. bw 200 gives tw 64.
        int tw = (bw - (rangee.length - 1) * 4) / rangee.length;
        PeonSobre.plafond = echelle(rangee, tw);
        for (int i = 0; i < rangee.length; i++)
            bouton(ctx, rangee[i], bx + i * (tw + 4), by, tw, 18, mx, my, PeonSobre.Genre.SECONDAIRE);
        PeonSobre.plafond = 1f;
        by += 22;
        int qw = (bw - 4) / 2;
        PeonSobre.plafond = echelle(new int[]{8, 9, 10, 11}, qw);
        for (int i = 0; i < 4; i++) // reglages, langue, ticket, graphismes
            bouton(ctx, 8 + i, bx + (i % 2) * (qw + 4), by + (i / 2) * 22, qw, 18, mx, my, PeonSobre.Genre.SECONDAIRE);
        PeonSobre.plafond = 1f;
        by += 22;
        by += 24;
        // Quitter
        bouton(ctx, 12, bx, by, bw, 22, mx, my, PeonSobre.Genre.DANGER);
    }

    /**
     * Vein colours indexed by filonTier.
     */
    private static final int[] TEINTES = {-6643536, -2520510, -2963782, -2083788, -12556072, -1524162, -13971854,
            -12592934};

    /** Index du bouton survole (-1 si aucun). */
    private int survole = -1;
    /** Indexs : 0 Continue, 1 Mine, 2 Atelier, 3 Compagnie, 4 Butin, etc. */
    private static final int NB = 14;
    /**
     * Entry i holds {x, y, w, h} of button i from the last render.
     */
    private final List<int[]> zones = new ArrayList<>();

    /** Dessine un bouton et memorise son index et sa zone. */
    private void bouton(class_332 ctx, int index, int x, int y, int w, int h, int mx, int my, PeonSobre.Genre genre) {
        // Any state other than REPOS claims the hover, so when buttons overlap, the one drawn last
        // wins.
        PeonSobre.Etat etat = PeonSobre.etat(mx, my, x, y, w, h, presse);
        if (etat != PeonSobre.Etat.REPOS) survole = index;
        PeonSobre.bouton(ctx, field_22793, x, y, w, h,
                libelle(index), genre, etat);
        while (zones.size() <= index) zones.add(new int[]{0, 0, 0, 0});
        zones.set(index, new int[]{x, y, w, h});
    }

    /**
     * Libelle d'un bouton. Celui des graphismes affiche la qualite reelle
     * (0 hors mode reve).
     */
    private static class_2561 libelle(int index) {
        // The graphics button shows the quality capped at 4, or 0 when PeonPrefs.reve is off.
        if (index == 11) return class_2561.method_43469(
                "peon.pause.gfx", class_2561.method_43471("peon.gfx.q"
                + (PeonPrefs.reve
                   ? Math.min(PeonPrefs.qualite, 4) : 0)));
        return class_2561.method_43471("peon.pause.b" + index);
    }

    /**
     * Echelle qui fait tenir tous les libelles de la rangee dans la largeur
     * donnee : on prend le pire cas.
     */
    private float echelle(int[] indices, int largeur) {
        // Starting at 1 means a row is shrunk when needed but never enlarged.
        float resultat = 1f;
        for (int i : indices) {
            resultat = Math.min(resultat,
                    PeonSobre.echelle(field_22793, libelle(i), largeur));
        }
        return resultat;
    }

    @Override
    public boolean method_25402(double mx, double my, int bouton) {
        // Only the left button is tracked; the event still goes to the parent.
        if (bouton == 0) presse = true;
        return super.method_25402(mx, my, bouton);
    }

    @Override
    public boolean method_25406(double mx, double my, int bouton) {
        // Non-left releases leave presse untouched.
        if (bouton != 0) return super.method_25406(mx, my, bouton);
        presse = false;
        // The Continue button gets its own sound, and any other hovered button the ordinary click.
        if (survole == 0) PeonSonsUi.clicPrincipal();
        else if (survole > 0) PeonSonsUi.clic();
        class_310 mc = class_310.method_1551();
        // survole is -1 when nothing is hovered, which falls to default and the parent handler.
        switch (survole) {
            case 0 -> method_25419(); // Continue
            case 1 -> mc.method_1507(new PeonMineScreen());
            case 2 -> mc.method_1507(new PeonAtelierScreen());
            case 3 -> mc.method_1507(new PeonCompagnieScreen());
            case 4 -> mc.method_1507(new PeonButinScreen());
            // Buttons 5 to 7 send actions 14 to 16 and then close the screen.
            case 5 -> { envoie(14); method_25419(); }
            case 6 -> { envoie(15); method_25419(); }
            case 7 -> { envoie(16); method_25419(); }
            case 8 -> mc.method_1507(new class_429(this, mc.field_1690)); // reglages
            case 9 -> mc.method_1507(new PeonLangueScreen());
            case 10 -> mc.method_1507(new PeonTicketScreen());
            case 11 -> mc.method_1507(new PeonGraphismesScreen(this));
            case 12 -> { // Quitter
                // Quit: the world call is made only when a world is loaded, then the client call,
                // then the title screen is opened.
                if (mc.field_1687 != null) mc.field_1687.method_8525();
                mc.method_18099();
                mc.method_1507(new class_442());
            }
            case 13 -> mc.method_1507(new PeonClanScreen());
            case 14 -> mc.method_1507(new PeonCatalogueScreen());
            default -> { return super.method_25406(mx, my, bouton); }
        }
        return true;
    }

    /**
     * Every action sent from this screen uses a second argument of 0.
     */
    private static void envoie(int op) {
        ClientPlayNetworking.send(
                new PeonNet.Action(op, 0));
    }

    // Echap -> Continue
    @Override public boolean method_25404(int code, int scan, int mods) {
        // Escape closes the screen directly, like the Continue button.
        if (code == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) { method_25419(); return true; }
        return super.method_25404(code, scan, mods);
    }

    /** Ouvre les options du jeu. */
    public void options() {
        // Opens the same options screen as button 8, with this screen as its parent.
        class_310 mc = class_310.method_1551();
        mc.method_1507(new class_429(this, mc.field_1690));
    }
}
