/*
 * Client-side sale counter for a pile of items. The left card shows one grid cell per item, with
 * its count and unit price. The right card shows the remaining purse, a gauge and a sell-all
 * button. The public static fields are filled from outside and read on every frame. Rendering
 * records the hovered cell and the sell-all button's rectangle, and the mouse-release handler uses
 * that recorded state to send an ActionButin packet: code 5 with an empty id for the whole pile,
 * or code 4 with the item id for one item. So a click acts on whatever the last frame drew.
 */
package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonEconomy;
import gg.solvenor.peon.PeonNet;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_7923;

/** Comptoir de vente : vend piece par piece, ou tout le tas d'un coup. */
@Environment(EnvType.CLIENT)
public class PeonTrocScreen extends class_437 {
    /** Contenu du tas : id, nombre et prix unitaire de chaque piece. */
    public static String[] ids = new String[0];
    /**
     * Parallel to ids: the loop reads n[i] and mana[i] for every i below ids.length, so both
     * arrays must be at least that long.
     */
    public static int[] n = new int[0];
    public static double[] mana = new double[0];
    /** Bourse restante, et secondes restantes au moment de la reception. */
    public static double bourse = 0;
    /**
     * Together with recuA, this lets reste() count down without new packets.
     */
    public static int secondes = 0;
    /** Moment de reception, pour decompter localement. */
    public static long recuA = 0;

    private static final int COLONNES = 5;
    private static final int CASE = 30;
    /**
     * Set on a left press and cleared on the left release; it only feeds the button's visual
     * state.
     */
    private boolean presse = false;
    /**
     * Index of the full cell under the cursor, or -1; it is reset to -1 at the start of every
     * frame.
     */
    private int survole = -1;
    private int gx, gy;

    public PeonTrocScreen() {
        super(class_2561.method_43471("peon.troc.titre"));
    }

    @Override public boolean method_25421() { return false; }
    @Override public void method_25420(class_332 ctx, int mx, int my, float delta) {}

    /** Secondes restantes, decomptees localement depuis la reception. */
    private int reste() {
        // Whole elapsed seconds are subtracted and the result is clamped at zero. For example,
        // secondes=90 with 30500 ms elapsed gives 90-30=60, which the subtitle shows as 1 and 0
        // through r/60 and r%60.
        return Math.max(0, secondes - (int) ((System.currentTimeMillis() - recuA) / 1000));
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        PeonClientState.predict();
        survole = -1;
        int r = reste();
        int y = PeonCadre.page(ctx, field_22793, field_22789, field_22790,
                class_2561.method_43471("peon.troc.titre"),
                class_2561.method_43469("peon.troc.sous", r / 60, r % 60),
                PeonClientState.cash,
                class_2561.method_43471("peon.troc.aide"));
        int w = PeonCadre.largeur(field_22789, 320, 560);
        int mx0 = (field_22789 - w) / 2;
        // Height left for both cards below the page header, after a 14 and an 8 pixel margin.
        int h = field_22790 - y - 14 - 8;

        // --- Sac a gauche : grille des pieces, avec leur nombre et leur prix. ---
        int gw = 182;
        int zy = PeonCadre.carte(ctx, field_22793, mx0, y, gw, h,
                class_2561.method_43471("peon.troc.section"));
        gx = mx0 + 8;
        gy = zy + 2;
        // At least 3 rows; for example, h=200 gives (200-30)/34=5 rows, or 25 cells. The break
        // below still drops rows that would cross the card's bottom edge.
        int lignes = Math.max(3, (h - 30) / (CASE + 4));
        double total = 0;
        for (int i = 0; i < COLONNES * lignes; i++) {
            int col = i % COLONNES, lig = i / COLONNES;
            int cx = gx + col * (CASE + 4), cy = gy + lig * (CASE + 4);
            if (cy + CASE > y + h - 6) break;
            boolean plein = i < ids.length;
            boolean hov = mx >= cx && mx < cx + CASE && my >= cy && my < cy + CASE;
            PeonCadre.logement(ctx, cx, cy, CASE, plein ? 0x3F8FE0 : 0, plein);
            if (plein) {
                if (hov) survole = i;
                // Only cells that are actually drawn add to the total, so items cut off by the
                // break above are not counted in the sell-all amount.
                total += mana[i] * n[i];
                // Items are resolved in the "peon" namespace from the id string.
                class_1792 it = class_7923.field_41178.method_10223(class_2960.method_60655("peon", ids[i]));
                ctx.method_51427(new class_1799(it), cx + 10, cy + 8);
                class_2561 nb = class_2561.method_43470("x" + n[i]);
                ctx.method_51439(field_22793, nb, cx + CASE - 4 - field_22793.method_27525(nb), cy + CASE - 11,
                        0xFFFFEDBD, false);
                // The unit price is drawn at 0.75 scale in the cell's top-left corner; the
                // push/pop pair keeps that scale off the rest of the frame.
                ctx.method_51448().method_22903();
                ctx.method_51448().method_46416(cx + 3, cy + 3, 0.0f);
                ctx.method_51448().method_22905(0.75f, 0.75f, 1.0f);
                ctx.method_51439(field_22793, class_2561.method_43470(PeonEconomy.fmt(mana[i])), 0, 0, 0xFF9ED0FF,
                        false);
                ctx.method_51448().method_22909();
            }
        }

        // --- Comptoir a droite : la bourse, le gros bouton, le temps restant. ---
        int bx = mx0 + gw + 4;
        int bw = mx0 + w - bx;
        int cy = PeonCadre.carte(ctx, field_22793, bx, y, bw, h, null);
        int by = cy + 4;

        class_2561 tx = PeonUi.bold(class_2561.method_43469("peon.troc.bourse", PeonEconomy.fmt(bourse)));
        int tw = field_22793.method_27525(tx) + 14;
        PeonKit.plaqueTeintee(ctx, bx + 10, by, Math.min(tw, bw - 20), 14, 0x3F8FE0, 1f);
        ctx.method_51439(field_22793, tx, bx + 17, by + 3, 0xFFF3FAFF, false);
        by += 18;
        // The gauge fraction is bourse/60, so a purse of 30 fills half of it.
        PeonSobre.jauge(ctx, bx + 10, by, bw - 20, 5, bourse / 60.0);
        by += 10;
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(bx + 10, by, 0.0f);
        ctx.method_51448().method_22905(0.8f, 0.8f, 1.0f);
        ctx.method_51439(field_22793, class_2561.method_43471("peon.troc.bourse_explique"), 0, 0, 0xFFB7A7C8, false);
        ctx.method_51448().method_22909();
        by += 16;

        // Le gros bouton : ce tas, tout d'un coup, dans la limite de la bourse.
        double payable = Math.min(total, bourse);
        // Disabled when nothing is payable or when the countdown has reached zero.
        boolean peut = payable > 0 && r > 0;
        int bb = 22, bbw = bw - 20, bbx = bx + 10;
        PeonSobre.Etat etat = PeonSobre.etat(mx, my, bbx, by, bbw, bb, presse);
        PeonSobre.bouton(ctx, field_22793, bbx, by, bbw, bb,
                class_2561.method_43469("peon.troc.tout", PeonEconomy.fmt(payable)),
                peut ? PeonSobre.Genre.PRIMAIRE : PeonSobre.Genre.INACTIF, peut ? etat : PeonSobre.Etat.REPOS);
        // A disabled button stores width 0, and the release handler requires a width above 0, so
        // clicking it sends nothing.
        zoneTout[0] = bbx; zoneTout[1] = by; zoneTout[2] = peut ? bbw : 0; zoneTout[3] = bb;
        by += bb + 10;

        if (r == 0) {
            ctx.method_51439(field_22793, class_2561.method_43471("peon.troc.parti"), bx + 10, by, 0xFFE77E66, false);
        }

        if (ids.length == 0) {
            class_2561 vide = class_2561.method_43471("peon.troc.vide");
            int vw = field_22793.method_27525(vide) + 28, vh = 26;
            // Centres the empty-pile notice over the whole grid area, not just the drawn cells.
            int ex = gx + (COLONNES * (CASE + 4) - 4 - vw) / 2, ey = gy + (lignes * (CASE + 4) - 4 - vh) / 2;
            PeonKit.carte(ctx, "encre", ex, ey, vw, vh);
            ctx.method_51439(field_22793, vide, ex + 14, ey + 9, 0xFFFFEDBD, false);
        }

        if (survole >= 0 && survole < ids.length) {
            List<class_2561> tip = new ArrayList<>();
            tip.add(class_2561.method_43471("item.peon." + ids[survole]));
            tip.add(class_2561.method_43469("peon.troc.piece",
                    PeonEconomy.fmt(mana[survole]), PeonEconomy.fmt(mana[survole] * n[survole]))
                    .method_27661().method_27694(s -> s.method_36139(0xFF9ED0FF)));
            ctx.method_51434(field_22793, tip, mx, my);
        }
        super.method_25394(ctx, mx, my, delta);
    }

    private final int[] zoneTout = new int[4];

    @Override
    public boolean method_25402(double mx, double my, int button) {
        if (button == 0) presse = true;
        return super.method_25402(mx, my, button);
    }

    @Override
    public boolean method_25406(double mx, double my, int button) {
        if (button != 0) return super.method_25406(mx, my, button);
        presse = false;
        // The sell-all rectangle is tested before the hovered cell.
        if (zoneTout[2] > 0 && mx >= zoneTout[0] && mx < zoneTout[0] + zoneTout[2]
                && my >= zoneTout[1] && my < zoneTout[1] + zoneTout[3]) {
            ClientPlayNetworking.send(new PeonNet.ActionButin(5, ""));
            return true;
        }
        // Clic sur une case pleine : vend cette piece.
        if (survole >= 0) {
            // The arrays may have been replaced since the last frame, so the index is checked
            // again before it is read.
            if (survole < ids.length) {
                ClientPlayNetworking.send(new PeonNet.ActionButin(4, ids[survole]));
                return true;
            }
        }
        return super.method_25406(mx, my, button);
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // Key 256 is GLFW's Escape; pressing the mod's open key also closes the screen.
        if (key == 256 || (PeonClient.openKey != null && PeonClient.openKey.method_1417(key, scan))) {
            method_25419();
            return true;
        }
        return super.method_25404(key, scan, mods);
    }
}
