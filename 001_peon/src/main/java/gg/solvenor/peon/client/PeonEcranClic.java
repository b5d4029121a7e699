/*
 * Handles right-clicks on screens on the client. A block-use callback first asks PeonEcranMonde
 * whether the player's gaze hits a zone of the world panel. Failing that, it checks whether the
 * clicked block is a screen block, rebuilds that block's page at the reduced grid size and maps
 * the hit point to a zone. A matched zone's op and arg go to the server as a PeonNet.Action, and a
 * click sound plays locally.
 */
package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonEcran;
import gg.solvenor.peon.PeonNet;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1269;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3965;

/**
 * Détection des clics droits sur les écrans : panneau du portique (visé au
 * regard) et bloc d'écran. Le clic envoie l'action de la zone au serveur.
 */
@Environment(EnvType.CLIENT)
public final class PeonEcranClic {

    private PeonEcranClic() {}

    /**
     * Zone (indice de page.zones()) sous le point impact, ou -1 si aucune.
     */
    public static int zoneA(PeonEcran.Grille g, class_2350 facing, class_243 impact, PeonEcranPage.Page page) {
        int[] coord = PeonEcran.uvGrille(g, facing, impact);
        if (coord == null) {
            return -1;
        }
        int facteur = PeonEcran.facteur(g);
        // Dividing by facteur turns grid pixels into page cells, matching a page built at
        // largeur/facteur; with facteur 2, grid point (30, 10) becomes cell (15, 5).
        coord[0] /= facteur;
        coord[1] /= facteur;
        for (int i = 0; i < page.zones().size(); i++) {
            PeonEcranPage.Zone z = page.zones().get(i);
            // Bounds are half-open, so a zone at x=10 with w=4 covers columns 10 to 13; the first
            // matching zone in list order wins.
            if (coord[0] >= z.x() && coord[0] < z.x() + z.w()
                && coord[1] >= z.y() && coord[1] < z.y() + z.h()) {
                return i;
            }
        }
        return -1;
    }

    /** Branche le clic droit sur les écrans. */
    public static void init() {
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            if (!world.method_8608()) return class_1269.field_5811;
            class_310 client = class_310.method_1551();

            // Portique : zone visée sur le panneau monde.
            if (client.field_1724 != null) {
                // The panel is tested before the clicked block, so a gaze on the panel takes the
                // click even when the ray also hits a screen block.
                int zp = PeonEcranMonde.zoneVisee(client.field_1724.method_33571(),
                    client.field_1724.method_5828(1f));
                if (zp >= 0) {
                    PeonEcranPage.Zone z = PeonEcranMonde.page().zones().get(zp);
                    ClientPlayNetworking.send(new PeonNet.Action(z.op(), z.arg()));
                    client.field_1724.method_5783(class_3417.field_15015.comp_349(), 0.5f, 1.4f);
                    return class_1269.field_5812;
                }
            }

            // Bloc d'écran visé.
            if (!((Object) hit instanceof class_3965 resultat)) return class_1269.field_5811;
            class_2338 pos = resultat.method_17777();
            if (!world.method_8320(pos).method_27852(PeonEcran.BLOC)) return class_1269.field_5811;

            class_2350 facing = world.method_8320(pos).method_28500(PeonEcran.FACING).orElse(class_2350.field_11043);
            PeonEcran.Grille g = PeonEcran.grille(world, pos, facing);
            int facteur = PeonEcran.facteur(g);
            // The page is rebuilt on every click with the same reduced size the grid implies, so
            // zone indices line up with what the screen shows.
            PeonEcranPage.Page page = PeonEcranPage.construire(g.largeur() / facteur, g.hauteur() / facteur);
            int i = zoneA(g, facing, resultat.method_17784(), page);
            // Clicking the screen outside any zone returns the same result as a handled click but
            // sends nothing.
            if (i < 0) return class_1269.field_5812; // écran visé mais hors zone
            PeonEcranPage.Zone z = page.zones().get(i);
            // Retour sonore local instantané, le serveur reste autoritaire.
            ClientPlayNetworking.send(new PeonNet.Action(z.op(), z.arg()));
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 != null) {
                mc.field_1724.method_5783(class_3417.field_15015.comp_349(), 0.5f, 1.4f);
            }
            return class_1269.field_5812;
        });

    }
}
