/*
 * Draws the main HUD each frame. Nothing is drawn when there is no player or when field_1842 is
 * set. The cash plate is drawn only when field_1755 is null, and the tutorial HUD is drawn after
 * it in every case.
 */
package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonEconomy;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Le HUD principal, dessiné avant les autres : la caisse en haut à gauche (hors écrans, qui
 * l'affichent eux-mêmes), puis la fiche du tuto et sa révélation.
 */
@Environment(EnvType.CLIENT)
public final class PeonHud {
    private PeonHud() {}

    public static void render(class_332 ctx, class_310 mc) {
        if (mc.field_1724 == null || mc.field_1690.field_1842) return;
        if (mc.field_1755 == null) caisse(ctx, mc.field_1772);
        PeonTutoHud.rendre(ctx, mc);
    }

    /** La somme extrapolée et le débit, sur une plaque. */
    private static void caisse(class_332 ctx, class_327 tr) {
        // predict runs first, so the sum shown is extrapolated up to this frame instead of the
        // last received value.
        PeonClientState.predict();
        class_2561 somme = PeonUi.bold(class_2561.method_43470(PeonEconomy.fmt(PeonClientState.cash)));
        class_2561 debit = class_2561.method_43470("+" + PeonEconomy.fmt(PeonClientState.cashPerSec()) + "/s");
        int x = 6, y = 6;
        // The plate is 28 px for padding and the diamond, plus the wider of the two texts, with
        // the rate measured at its 0.8 drawing scale. Example: a 60 px sum and a 50 px rate give
        // 28 + max(60, 40) = 88.
        int w = 28 + Math.max(tr.method_27525(somme), (int) (tr.method_27525(debit) * 0.8f));
        PeonSobre.plaque(ctx, x, y, w, 30);
        PeonCadre.losange(ctx, x + 8, y + 8, 0xFFF7BD57);
        ctx.method_51439(tr, somme, x + 18, y + 6, 0xFFF7BD57, false);
        // The scale is applied inside a push/pop pair, so the 0.8 factor does not carry into later
        // HUD drawing.
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x + 18, y + 17, 0);
        ctx.method_51448().method_22905(0.8f, 0.8f, 1f);
        ctx.method_51439(tr, debit, 0, 0, 0xFFB7A7C8, false);
        ctx.method_51448().method_22909();
    }
}
