/*
 * Shows a chest opening as a three-reel slot animation, timed in wall-clock milliseconds since
 * construction, then shows the purse and two buttons. Each frame derives from the elapsed time how
 * many reels have stopped and plays a click when that count rises. Stopped reels show the server's
 * lots and spinning ones show ribbon ids. The buttons and their hit boxes exist only once all
 * three reels have stopped. A click during the spin moves debut back, so the next frame sees every
 * reel stopped. After that, clicks either request another chest (ActionButin 3) or switch to
 * PeonButinScreen.
 */
package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonEconomy;
import gg.solvenor.peon.PeonNet;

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
 * La roulette du coffre (payload Coffre) : trois rouleaux tournent et s'arrêtent l'un après
 * l'autre sur les deux minerais et l'objet tirés par le serveur, puis la bourse s'affiche. Un clic
 * pendant la roulette la termine ; ensuite, ouvrir le coffre suivant (ActionButin 3) ou le sac.
 */
@Environment(EnvType.CLIENT)
public class PeonCoffreScreen extends class_437 {
    /** Ce qui défile sur les rouleaux. */
    private static final String[] RUBAN = {"charbon", "cuivre", "fer", "redstone", "lapis", "or", "diamant", "emeraude"};
    /** Le premier rouleau s'arrête à ARRET ms, chacun des suivants PAS ms plus tard. */
    private static final long ARRET = 900, PAS = 450;
    private static final int CASE = 44;
    private final String[] lots;
    private final double bourse;
    /**
     * Not final because method_25402 moves it back to skip the animation.
     */
    private long debut;
    /** Rouleaux arrêtés au dernier rendu (pour le déclic de chaque arrêt). */
    private int arretes;
    private boolean presse;
    /** Zones (x, y, w, h) : 0 le coffre suivant, 1 le sac ; w < 0 inactif, 0 absent. */
    private final int[][] zones = new int[2][4];

    public PeonCoffreScreen(String a, String b, String c, double bourse) {
        super(class_2561.method_43471("peon.coffre.titre"));
        this.lots = new String[]{a, b, c};
        this.bourse = bourse;
        this.debut = System.currentTimeMillis();
    }

    @Override public boolean method_25421() { return false; }
    @Override public void method_25420(class_332 ctx, int mx, int my, float delta) {}

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        long t = System.currentTimeMillis() - debut;
        // Reels stopped: 0 before 900 ms, then one more every 450 ms, capped at 3; e.g. t = 1500
        // gives 1 + 600 / 450 = 2.
        int n = t < ARRET ? 0 : (int) Math.min(3, 1 + (t - ARRET) / PAS);
        if (n > arretes) {
            // The last stop gets the main click and earlier ones the plain click; if several stops
            // fall between two frames, only one sound plays.
            if (n == 3) PeonSonsUi.clicPrincipal(); else PeonSonsUi.clic();
            arretes = n;
        }
        int corps = PeonCadre.page(ctx, field_22793, field_22789, field_22790,
                class_2561.method_43471("peon.coffre.titre"), class_2561.method_43471("peon.coffre.sous"),
                PeonClientState.cash, class_2561.method_43471("peon.coffre.aide"));
        int w = Math.min(field_22789 - 16, 260), x = (field_22789 - w) / 2;
        int y = PeonCadre.carte(ctx, field_22793, x, corps, w, 140, null);
        // Slots are 60 px apart, and the trailing 16 px gap is removed before centring, so three
        // 44 px slots span 164 px.
        int pas = CASE + 16, gx = x + (w - 3 * pas + 16) / 2;
        for (int i = 0; i < 3; i++) {
            int cx = gx + i * pas;
            // The ribbon advances one id every 70 ms and the i * 3 offset keeps the reels out of
            // step; e.g. at t = 700, reel 1 shows RUBAN[(10 + 3) % 8], index 5.
            boolean arret = i < n;
            // En rotation, chaque rouleau a son propre décalage sur le ruban.
            String id = arret ? lots[i] : RUBAN[(int) ((t / 70 + i * 3) % RUBAN.length)];
            PeonCadre.logement(ctx, cx, y, CASE, 0, arret);
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(cx + 6, y + 6, 0);
            // The item is drawn at double scale, offset 6 px into the slot.
            ctx.method_51448().method_22905(2f, 2f, 1f);
            ctx.method_51427(new class_1799(class_7923.field_41178.method_10223(class_2960.method_60655("peon", id))), 0, 0);
            ctx.method_51448().method_22909();
            class_2561 nom = arret ? class_2561.method_43471("item.peon." + id) : class_2561.method_43470("?");
            // The label takes the scale PeonSobre.echelle gives for pas - 4 and reduces it by a
            // further 0.8. The scaled width is then used to centre it under the slot.
            float k = PeonSobre.echelle(field_22793, nom, pas - 4) * 0.8f;
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(cx + (CASE - field_22793.method_27525(nom) * k) / 2f, y + CASE + 5, 0);
            ctx.method_51448().method_22905(k, k, 1f);
            ctx.method_51439(field_22793, nom, 0, 0, arret ? 0xFFFFEDBD : 0xFFB7A7C8, false);
            ctx.method_51448().method_22909();
        }
        y += CASE + 20;
        // Widths reset every frame, so before all three reels stop both boxes are absent and
        // clicks fall through.
        zones[0][2] = zones[1][2] = 0;
        if (n == 3) {
            class_2561 somme = class_2561.method_43469("peon.coffre.bourse", PeonEconomy.fmt(bourse));
            // The badge is centred on its text width plus 10, with a minimum of 15.
            PeonSobre.badge(ctx, field_22793, x + (w - Math.max(15, field_22793.method_27525(somme) + 10)) / 2, y, somme);
            y += 22;
            int bw = (w - 24) / 2, bx = x + 10;
            // Another chest is offered only while PeonClientState.coffres > 0; otherwise the
            // button is drawn inactive.
            boolean encore = PeonClientState.coffres > 0;
            bouton(ctx, 0, bx, y, bw, class_2561.method_43469("peon.coffre.encore", PeonClientState.coffres),
                    encore ? PeonSobre.Genre.PRIMAIRE : PeonSobre.Genre.INACTIF, mx, my);
            bouton(ctx, 1, bx + bw + 4, y, bw, class_2561.method_43471("peon.coffre.sac"), PeonSobre.Genre.SECONDAIRE, mx, my);
        }
        super.method_25394(ctx, mx, my, delta);
    }

    private void bouton(class_332 ctx, int i, int x, int y, int w, class_2561 lib, PeonSobre.Genre g, int mx, int my) {
        PeonSobre.bouton(ctx, field_22793, x, y, w, 22, lib, g, PeonSobre.etat(mx, my, x, y, w, 22, presse));
        // Inactive buttons store a negative width, so the click handler can tell them from absent
        // ones (0) and play the inactive sound.
        zones[i] = new int[]{x, y, g == PeonSobre.Genre.INACTIF ? -w : w, 22};
    }

    @Override
    public boolean method_25402(double mx, double my, int b) {
        if (b != 0) return super.method_25402(mx, my, b);
        presse = true;
        // Roulette en cours : le clic la termine.
        if (arretes < 3) { debut = System.currentTimeMillis() - ARRET - 3 * PAS; return true; }
        for (int i = 0; i < 2; i++) {
            int[] z = zones[i];
            int w = Math.abs(z[2]);
            // The absolute width makes inactive boxes hittable too.
            if (w == 0 || mx < z[0] || mx >= z[0] + w || my < z[1] || my >= z[1] + z[3]) continue;
            if (z[2] < 0) PeonSonsUi.inactif();
            else if (i == 0) { PeonSonsUi.clicPrincipal(); ClientPlayNetworking.send(new PeonNet.ActionButin(3, "")); }
            else { PeonSonsUi.clic(); field_22787.method_1507(new PeonButinScreen()); }
            return true;
        }
        return super.method_25402(mx, my, b);
    }

    @Override
    public boolean method_25406(double mx, double my, int b) {
        // Only the left button clears the pressed state, matching the only button that sets it.
        if (b == 0) presse = false;
        return super.method_25406(mx, my, b);
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        return PeonScreen.ferme(this, key, scan, null) || super.method_25404(key, scan, mods);
    }
}
