/*
 * Lists cage destinations, a surface row followed by one row per open mine level, and sends the
 * chosen one to the server. Each frame, the render method refreshes client state through mesure,
 * lays out the rows and records the hovered one in survole. The click handler uses that value from
 * the last frame, and with nothing hovered the click goes to the default handling.
 */
package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonEconomy;
import gg.solvenor.peon.PeonMineBuilder;
import gg.solvenor.peon.PeonNet;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
/**
 * Écran de la cage : choix de l'étage de destination, surface comprise.
 */
public class PeonAscenseurScreen extends class_437 {
    private static final int RANGEE = 26;
    private static final int ECART = 4;
    private static final int LARGEUR = 240;

    private int x0, y0;
    /**
     * -2 means no row is hovered, -1 means the surface row, and 0 or more is a mine level index.
     */
    private int survole = -2;
    private int ouverts;
    private int courant = -1;

    public PeonAscenseurScreen() {
        super(class_2561.method_43471("peon.cage.titre"));
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /** Compte les étages ouverts et repère celui où se trouve le joueur (-1 sinon). */
    private void mesure() {
        ouverts = 0;
        while (ouverts < 8 && PeonClientState.shafts[ouverts] > 0) ouverts++;
        courant = -1;
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || PeonClientState.minePos == 0) return;
        class_2338 origine = class_2338.method_10092(PeonClientState.minePos);
        int relY = client.field_1724.method_24515().method_10264() - origine.method_10264();
        for (int i = 0; i < ouverts; i++) {
            // The player is at a level when its gallery Y is within one block of the player's
            // height relative to the mine origin. If several levels match, the last one wins.
            if (Math.abs(relY - PeonMineBuilder.galleryY(i)) <= 1) courant = i;
        }
    }

    /** Étage associé à la ligne index — la première ligne est la surface (-1). */
    private int etageDe(int index) {
        return index - 1;
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        mesure();
        int corps = PeonCadre.page(ctx, field_22793, field_22789, field_22790,
                class_2561.method_43471("peon.cage.titre"), class_2561.method_43471("peon.cage.sous"),
                PeonClientState.cash, class_2561.method_43471("peon.cage.aide"));
        // Un cran de plus que les étages ouverts : la surface s'ajoute toujours.
        int nombre = ouverts + 1;
        int largeur = Math.min(LARGEUR, field_22789 - 16);
        x0 = (field_22789 - largeur) / 2;
        y0 = corps;
        // The card grows with the row count but is capped by the screen. With 3 open levels there
        // are 4 rows, so it asks for 30 + 4 × 30 + 4 = 154.
        int hauteur = Math.min(field_22790 - corps - 14 - 8, 30 + nombre * (RANGEE + ECART) + ECART);
        int cy = PeonCadre.carte(ctx, field_22793, x0, y0, largeur, hauteur,
                class_2561.method_43471("peon.cage.section"));
        // When the player is on no level, the deepest open level is drawn as primary. Otherwise
        // loin is -1, which matches the surface row, so the surface is drawn as primary.
        int loin = courant < 0 ? ouverts - 1 : -1;
        survole = -2;
        for (int k = 0; k < nombre; k++) {
            int etage = etageDe(k);
            int bx = x0 + 10, by = cy + 2 + k * (RANGEE + ECART), bw = largeur - 20;
            if (by + RANGEE > y0 + hauteur - 6) break;
            boolean ici = etage == courant;
            // The player's own level is never marked as hovered, so it can't be chosen.
            boolean hov = !ici && mx >= bx && mx < bx + bw && my >= by && my < by + RANGEE;
            if (hov) survole = etage;
            class_2561 nom = etage < 0 ? class_2561.method_43471("peon.treuil.surface")
                    : class_2561.method_43469("peon.treuil.etage", String.format("%02d", etage + 1));
            PeonSobre.Genre genre = ici ? PeonSobre.Genre.INACTIF
                    : etage == loin ? PeonSobre.Genre.PRIMAIRE : PeonSobre.Genre.SECONDAIRE;
            PeonSobre.bouton(ctx, field_22793, bx, by, bw, RANGEE, nom, genre,
                    hov ? PeonSobre.Etat.SURVOL : PeonSobre.Etat.REPOS);
            // Texte à droite : étage courant, décharge en surface, ou production de l'étage.
            class_2561 droite = ici ? class_2561.method_43471("peon.cage.ici")
                    : etage < 0 ? class_2561.method_43471("peon.treuil.decharge")
                    : class_2561.method_43470(PeonEconomy.fmt(PeonEconomy.shaftProd(etage,
                            PeonClientState.shafts[etage])) + " / s");
            ctx.method_51448().method_22903();
            // The right-hand text is drawn at 0.8 scale, so its width is scaled the same way to
            // right-align it 8 pixels from the button edge.
            ctx.method_51448().method_46416(bx + bw - 8 - field_22793.method_27525(droite) * 0.8f, by + RACK - 4, 0);
            ctx.method_51448().method_22905(0.8f, 0.8f, 1f);
            ctx.method_51439(field_22793, droite, 0, 0, ici ? 0xFF2E2E34 : 0xFFE9E5F2, false);
            ctx.method_51448().method_22909();
        }
        super.method_25394(ctx, mx, my, delta);
    }

    private static final int RACK = 13;

    @Override
    public boolean method_25402(double mx, double my, int bouton) {
        if (survole == -2) return super.method_25402(mx, my, bouton);
        // Action 25 carries the level plus one, so the surface sends 0 and level index 2 sends 3.
        // The screen then plays a sound and closes.
        ClientPlayNetworking.send(new PeonNet.Action(25, survole + 1));
        if (this.field_22787 != null) {
            this.field_22787.field_1724.method_5783(class_3417.field_15015.comp_349(), 0.6f, 1.4f);
            this.field_22787.method_1507(null);
        }
        return true;
    }

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {}
}
