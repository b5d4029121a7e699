package gg.solvenor.peon.client;

import com.mojang.blaze3d.systems.RenderSystem;

import gg.solvenor.peon.PeonTuto;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5481;
import net.minecraft.class_7833;

/**
 * Fiche du tuto, dessinee au HUD, avec la revelation au centre de l'ecran
 * et la fleche vers la cible.
 */
@Environment(EnvType.CLIENT)
public final class PeonTutoHud {

    private PeonTutoHud() {}

    /** -1 = pas de tuto en cours. */
    public static int etape = -1, fait = 0, combien = 0;
    /** Position visee (BlockPos compacte), MIN_VALUE = pas de fleche. */
    public static long cible = Long.MIN_VALUE;

    public static boolean actif() { return etape >= 0 && etape < PeonTuto.NB; }

    /** Revelation du tuto, affichee au centre de l'ecran. */
    private static String revelCle = null;
    private static String revelAvant = "", revelApres = "";
    private static boolean revelBride = false;
    private static long revelA = 0L;
    private static final long DUREE = 5_000L;

    public static void revelation(String cle, String avant, String apres, boolean bride) {
        revelCle = cle; revelAvant = avant; revelApres = apres; revelBride = bride;
        revelA = System.currentTimeMillis();
    }

    public static void oublie() { revelCle = null; }

    public static void rendre(class_332 ctx, class_310 mc) {
        bascule(ctx, mc);
        if (!actif()) return;
        PeonTuto.Etape tuto = PeonTuto.ETAPES[etape];

        // Le panneau est dessine d'abord mais prend la hauteur du texte, mesuree avant.
        int w = 200, util = (int) ((w - 14) / 0.85f);
        // Text is drawn at 0.85 scale, so it wraps at (200 - 14) / 0.85 = 218 units to fill 186
        // pixels.
        var comment = mc.field_1772.method_1728(class_2561.method_43471("peon.tuto." + tuto.cle() + "_d"), util);
        var pourquoi = mc.field_1772.method_1728(class_2561.method_43471("peon.tuto." + tuto.cle() + "_w"), util);
        int lignes = comment.size() + pourquoi.size();
        // Height is the header plus 9 per line plus the footer. Four lines give 34 + 36 + 20 = 90.
        int h = 34 + lignes * 9 + 20;
        int x = ctx.method_51421() - w - 6, y = 6;
        PeonSobre.panneau(ctx, x, y, w, h);
        PeonCadre.equerres(ctx, x, y, w, h, 0xFFF7BD57);

        // Une case par etape : passee pleine, courante pulsante, a venir creuse.
        long maintenantIcone = System.currentTimeMillis();
        // A new step restarts the picture animation. etapeVue starts at -2, so the first active
        // step always counts as new.
        if (etape != etapeVue) { etapeVue = etape; vueA = maintenantIcone; }
        // Step boxes are 5 pixels wide on a 7-pixel pitch and aligned right. With NB = 6 they
        // start at x + w - 47.
        int px0 = x + w - 7 - PeonTuto.NB * 7 + 2;
        for (int k = 0; k < PeonTuto.NB; k++) {
            int cx = px0 + k * 7, cy = y + 7;
            // The current step blinks, switching colour every 350 ms.
            int c = k < etape ? 0xFFF7BD57
                  : k == etape ? ((maintenantIcone / 350) % 2 == 0 ? 0xFFFFD98A : 0xFFB8862E)
                  : 0xFF4A4458;
            ctx.method_25294(cx, cy, cx + 5, cy + 5, c);
        }
        PeonCadre.losange(ctx, x + 7, y + 7, 0xFFF7BD57);
        ctx.method_51439(mc.field_1772, PeonUi.bold(class_2561.method_43471("peon.tuto." + tuto.cle())),
            x + 17, y + 6, 0xFFFFD98A, false);
        int ly = y + 20;
        for (var l : comment) { ligne(ctx, mc, l, x + 7, ly, 0xFFFFEDBD); ly += 9; }
        ly += 2;
        for (var l : pourquoi) { ligne(ctx, mc, l, x + 7, ly, 0xFF9A8FB0); ly += 9; }
        // Jauge d'avancement, et le compte au coin quand l'etape en demande plusieurs.
        double part = combien > 1 ? (double) fait / combien : 0;
        PeonSobre.jauge(ctx, x + 7, y + h - 21, w - 14, 4, part);
        if (combien > 1) {
            class_2561 nb = class_2561.method_43470(fait + " / " + combien);
            petit(ctx, mc, nb, x + w - 7 - (int) (mc.field_1772.method_27525(nb) * 0.8f), y + h - 14, 0.8f, 0xFFF7BD57);
        }
        petit(ctx, mc, class_2561.method_43471("peon.tuto." + tuto.cle() + "_p"),
            x + 7, y + h - 14, 0.8f, 0xFFB8862E);
        bas = y + h;
        dessin(ctx, tuto.cle(), x, y, maintenantIcone - vueA);
        fleche(ctx, mc);
    }

    /** Bas de la carte du tuto, pour basCarte(). */
    private static int etapeVue = -2, bas;
    private static long vueA;

    /**
     * basCarte gives the card bottom plus a 4-pixel margin, or 0 when no card is shown.
     */
    public static int basCarte() { return actif() && bas > 0 ? bas + 4 : 0; }

    private static final long GRAND = 5200L, VOL = 380L;
    private static final float ECH = 0.85f;
    private static final int PAS = 9;

    /**
     * L'image de l'etape : d'abord grande a gauche de la fiche, puis elle vole
     * vers sa vignette et y reste.
     */
    private static void dessin(class_332 ctx, String cle, int x, int y, long age) {
        class_2960 id = class_2960.method_60655("peon",
            "textures/gui/dessin/" + cle + ".png");
        // The large picture uses the space left of the card, capped at 150 wide, in a 4:3 ratio.
        // Under 90 wide, or if negative, the reveal is skipped.
        int gw = Math.min(150, x - 8 - 124), gh = gw * 3 / 4;
        int pw = 60, ph = 45;
        float gx = x - 8 - gw, gy = y, px = x - 4 - pw, py = y + 3;

        float cx, cy, dw, dh, ang;
        // After 5200 + 380 = 5580 ms the picture stays on its thumbnail.
        if (gw < 90 || age >= GRAND + VOL) {
            // Trop petit pour reveler, ou deja passe : posee sur la vignette.
            cx = px + pw / 2f; cy = py + ph / 2f; dw = pw; dh = ph; ang = -4;
        } else if (age < GRAND) {
            // Apparition en grand, avec un rebond.
            double k = saut(age / 1000.0);
            cx = gx + gw / 2f; cy = gy + gh / 2f; dw = (float) (gw * k); dh = (float) (gh * k); ang = -3;
        } else {
            // Vol vers la vignette, adouci (smoothstep).
            float u = (age - GRAND) / (float) VOL;
            // Smoothstep keeps u in [0, 1] and eases both ends of the flight.
            u = u * u * (3 - 2 * u);
            cx = gx + gw / 2f + (px + pw / 2f - gx - gw / 2f) * u;
            cy = gy + gh / 2f + (py + ph / 2f - gy - gh / 2f) * u;
            dw = gw + (pw - gw) * u; dh = gh + (ph - gh) * u; ang = -3 - u;
        }

        // Pivot au centre, legere inclinaison ; l'ombre portee suit le cadre.
        ctx.method_51448().method_22903();
        // A z of 10 lifts the picture above the card drawn before it.
        ctx.method_51448().method_46416(cx, cy, 10.0f);
        ctx.method_51448().method_22907(class_7833.field_40718.rotationDegrees(ang));
        ctx.method_25294((int) (-dw / 2 + 3), (int) (-dh / 2 + 3), (int) (dw / 2 + 3), (int) (dh / 2 + 3), 0x55000000);
        RenderSystem.enableBlend();
        // The 384 by 288 texture is scaled to dw by dh. It is drawn from -192, -144 so the
        // rotation pivots on its centre.
        ctx.method_51448().method_22905(dw / 384f, dh / 288f, 1f);
        ctx.method_25290(id, -192, -144, 0f, 0f, 384, 288, 384, 288);
        ctx.method_51448().method_22909();
    }

    /** Rebond d'apparition : echelle de 0.6 a 1 avec un leger depassement (easeOutBack). */
    private static double saut(double depuis) {
        // The bounce lasts 0.34 s. At u = 0, t = -1 gives 0.6, and it ends exactly at 1.
        double u = Math.max(0, Math.min(1, depuis / 0.34));
        if (u >= 1) return 1;
        double c = 2.382212, t = u - 1;
        return 0.6 + 0.4 * (1 + (c + 1) * t * t * t + c * t * t);
    }

    private static void ligne(class_332 ctx, class_310 mc, class_5481 l, int x, int y, int c) {
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x, y, 0.0f);
        ctx.method_51448().method_22905(ECH, ECH, 1.0f);
        ctx.method_51430(mc.field_1772, l, 0, 0, c, false);
        ctx.method_51448().method_22909();
    }

    private static void petit(class_332 ctx, class_310 mc, class_2561 t, int x, int y, float k, int c) {
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x, y, 0.0f);
        ctx.method_51448().method_22905(k, k, 1.0f);
        ctx.method_51439(mc.field_1772, t, 0, 0, c, false);
        ctx.method_51448().method_22909();
    }

    /**
     * Revelation au centre de l'ecran, sur panneau : 5 s, avec un fondu
     * d'entree et de sortie.
     */
    private static void bascule(class_332 ctx, class_310 mc) {
        if (revelCle == null) return;
        long age = System.currentTimeMillis() - revelA;
        // The reveal clears itself after 5 s, so no caller has to forget it.
        if (age > DUREE) { revelCle = null; return; }
        // Fade in over the first 250 ms and out over the last 500 ms. At 4800 ms, alpha is 200 /
        // 500 = 0.4.
        float alpha = Math.min(1, Math.min(age / 250f, (DUREE - age) / 500f));
        // The "fin" key uses a larger panel with three fixed lines in place of before and after.
        boolean fin = "fin".equals(revelCle);
        int w = fin ? 300 : 230, h = fin ? 84 : 66;
        int x = (ctx.method_51421() - w) / 2, y = ctx.method_51443() / 3 - h / 2;
        // Alpha goes in the top byte and is ORed into each RGB colour below.
        int op = ((int) (alpha * 255)) << 24;
        PeonSobre.panneau(ctx, x, y, w, h);
        PeonCadre.equerres(ctx, x, y, w, h, op | 0xF7BD57);
        class_2561 titre = class_2561.method_43471("peon.revel." + revelCle);
        int lt = (int) (mc.field_1772.method_27525(titre) * 1.3f);
        grand(ctx, mc, PeonUi.bold(titre), x + (w - lt) / 2, y + 8, 1.3f, op | 0xFFD98A);
        if (fin) {
            for (int i = 0; i < 3; i++)
                petit(ctx, mc, class_2561.method_43471("peon.revel.fin." + (i + 1)),
                    x + 14, y + 32 + i * 14, 0.95f, op | (i == 2 ? 0xF7BD57 : 0xFFEDBD));
        } else {
            int ya = y + 30;
            int la = (int) (mc.field_1772.method_1727(revelAvant) * 1.0f);
            int lb = (int) (mc.field_1772.method_1727(revelApres) * 2.0f);
            // Before is measured at scale 1 and after at scale 2, with a 22-pixel gap for the
            // arrow. The row is centred on that total.
            int total = la + 22 + lb;
            int xa = x + (w - total) / 2;
            grand(ctx, mc, class_2561.method_43470(revelAvant), xa, ya + 7, 1.0f, op | 0x9A8FB0);
            // La fleche entre avant et apres est dessinee, pas ecrite.
            pointe(ctx, xa + la + 8, ya + 4, op | 0xB8862E);
            grand(ctx, mc, PeonUi.bold(class_2561.method_43470(revelApres)), xa + la + 22, ya, 2.0f, op | 0xF7BD57);
            // With bride set, a red bride line replaces the key's own sub line.
            petit(ctx, mc, class_2561.method_43471("peon.revel." + (revelBride ? "bride" : revelCle + ".sous")),
                x + 14, y + h - 16, 0.9f, op | (revelBride ? 0xE77E66 : 0xFFEDBD));
        }
    }

    /** Pointe de fleche dessinee pixel par pixel. */
    private static void pointe(class_332 ctx, int x, int y, int c) {
        // Each column i runs from y + i to y + 10 - i, so 5 columns narrow into a point.
        for (int i = 0; i < 5; i++) ctx.method_25294(x + i, y + i, x + i + 1, y + 10 - i, c);
    }

    private static void grand(class_332 ctx, class_310 mc, class_2561 t, int x, int y, float k, int c) {
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x, y, 0.0f);
        ctx.method_51448().method_22905(k, k, 1.0f);
        ctx.method_51439(mc.field_1772, t, 0, 0, c, false);
        ctx.method_51448().method_22909();
    }

    /**
     * Fleche-boussole : pointe du cote de la cible quand elle sort du champ de
     * vision.
     */
    private static void fleche(class_332 ctx, class_310 mc) {
        // Long.MIN_VALUE means no target. Without a player there is nothing to measure from.
        if (cible == Long.MIN_VALUE || mc.field_1724 == null) return;
        class_2338 centre = class_2338.method_10092(cible);
        class_243 moi = mc.field_1724.method_19538();
        double dx = centre.method_10263() + 0.5 - moi.field_1352, dz = centre.method_10260() + 0.5 - moi.field_1350;
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < 3.5) return;               // deja dessus : rien a pointer
        // Cap vers la cible en yaw Minecraft, moins le regard.
        double capCible = Math.toDegrees(Math.atan2(dz, dx)) - 90;
        double delta = Math.toRadians(capCible - mc.field_1724.method_36454());
        // The difference is folded into 0 to 180 degrees whatever the sign or number of turns.
        double ecart = Math.abs(Math.toDegrees(delta)) % 360;
        if (ecart > 180) ecart = 360 - ecart;
        if (ecart < 15) return;               // devant : pas besoin de fleche
        int cx = ctx.method_51421() / 2, cy = ctx.method_51443() / 2;
        int r = 42;
        // A delta of 0 is straight up, and positive angles go clockwise, on a 42-pixel circle
        // around the screen centre.
        int fx = cx + (int) (Math.sin(delta) * r), fy = cy - (int) (Math.cos(delta) * r);
        // Losange de points, plus grand quand la cible est loin.
        int t = dist > 30 ? 2 : 1;
        for (int i = -t; i <= t; i++)
            for (int j = -t; j <= t; j++)
                if (Math.abs(i) + Math.abs(j) <= t)
                    ctx.method_25294(fx + i * 3 - 1, fy + j * 3 - 1, fx + i * 3 + 2, fy + j * 3 + 2, 0xFFF7BD57);
        ctx.method_25294(fx - 1, fy - 1, fx + 2, fy + 2, 0xFFFFD98A);
    }
}
