/*
 * A language picker. Render draws one button per CODES entry inside a card and records each
 * button's rectangle in zones. A left click inside a recorded rectangle sends op 13 with that
 * index, switches the client language if it differs, and closes the screen. Clicks use only the
 * rectangles from the latest render, so a row skipped for lack of room cannot be clicked. presse
 * follows the held left button and gives the buttons their pressed look.
 */
package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonNet;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Le choix de la langue : le client en change lui-même (comme l'écran des langues du jeu) et dit
 * son choix au serveur par l'op 13, avec l'indice de la langue.
 */
@Environment(EnvType.CLIENT)
public class PeonLangueScreen extends class_437 {
    /** Même ordre que PeonTraduction.LANGUES côté serveur : l'indice envoyé est celui-ci. */
    private static final String[] CODES = {"fr_fr", "en_us"};
    /** Chaque langue se nomme dans sa propre langue. */
    private static final String[] NOMS = {"Français", "English"};
    /**
     * Row height in pixels; rows are placed RANGEE + 4 apart.
     */
    private static final int RANGEE = 24;
    /** Zone de chaque langue (x, y, w, h) au dernier rendu ; w = 0 si non dessinée. */
    private final int[][] zones = new int[CODES.length][4];
    private boolean presse;

    public PeonLangueScreen() { super(class_2561.method_43471("peon.langue.titre")); }

    @Override public boolean method_25421() { return false; }
    @Override public void method_25420(class_332 ctx, int mx, int my, float delta) {}

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        int corps = PeonCadre.page(ctx, field_22793, field_22789, field_22790,
                class_2561.method_43471("peon.langue.titre"), class_2561.method_43471("peon.langue.sous"),
                -1, class_2561.method_43471("peon.langue.aide"));
        int w = Math.min(field_22789 - 16, 240), x = (field_22789 - w) / 2;
        // The card height is the room left under the header, capped at what the rows need: for two
        // languages that is 30 + 2 × 28 + 4 = 90 px.
        int h = Math.min(field_22790 - corps - 14 - 8, 30 + CODES.length * (RANGEE + 4) + 4);
        int y = PeonCadre.carte(ctx, field_22793, x, corps, w, h, class_2561.method_43471("peon.langue.section"));
        String actuelle = field_22787.method_1526().method_4669();
        for (int i = 0; i < CODES.length; i++) {
            int by = y + 2 + i * (RANGEE + 4), bx = x + 10, bw = w - 20;
            // The width is set to 0 before the overflow check, so a row drawn on an earlier,
            // taller frame becomes unclickable once it no longer fits.
            zones[i][2] = 0;
            // Comme la cage : une rangée qui déborderait la carte n'est ni dessinée ni cliquable.
            if (by + RANGEE > corps + h - 6) continue;
            PeonSobre.bouton(ctx, field_22793, bx, by, bw, RANGEE, class_2561.method_43470(NOMS[i]),
                    CODES[i].equals(actuelle) ? PeonSobre.Genre.PRIMAIRE : PeonSobre.Genre.SECONDAIRE,
                    PeonSobre.etat(mx, my, bx, by, bw, RANGEE, presse));
            // A new array replaces the row's entry and holds the exact rectangle the click handler
            // tests.
            zones[i] = new int[]{bx, by, bw, RANGEE};
        }
        super.method_25394(ctx, mx, my, delta);
    }

    @Override
    public boolean method_25402(double mx, double my, int b) {
        // Only button 0 is handled here; every other button goes to the default handling.
        if (b != 0) return super.method_25402(mx, my, b);
        presse = true;
        for (int i = 0; i < CODES.length; i++) {
            int[] z = zones[i];
            if (z[2] == 0 || mx < z[0] || mx >= z[0] + z[2] || my < z[1] || my >= z[1] + z[3]) continue;
            PeonSonsUi.clicPrincipal();
            // The index is sent even when that language is already active, so the server receives
            // the choice either way.
            ClientPlayNetworking.send(new PeonNet.Action(13, i));
            class_310 mc = field_22787;
            // Comme l'écran des langues du jeu : la langue, l'option, puis le rechargement des ressources.
            if (!CODES[i].equals(mc.method_1526().method_4669())) {
                mc.method_1526().method_4667(CODES[i]);
                mc.field_1690.field_1883 = CODES[i];
                mc.field_1690.method_1640();
                mc.method_1521();
            }
            // The screen closes after any accepted choice, whether or not the language changed.
            method_25419();
            return true;
        }
        return super.method_25402(mx, my, b);
    }

    @Override
    public boolean method_25406(double mx, double my, int b) {
        // Cleared only for button 0, the same button that sets it.
        if (b == 0) presse = false;
        return super.method_25406(mx, my, b);
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // No toggle key is passed to ferme (null), unlike the mine screen, which passes its own
        // key.
        return PeonScreen.ferme(this, key, scan, null) || super.method_25404(key, scan, mods);
    }
}
