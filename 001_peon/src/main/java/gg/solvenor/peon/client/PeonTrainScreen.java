/*
 * Lists the train stops: three fixed ones, then one for each named plot that isn't the local
 * player's. A countdown, measured from when the screen was built, drives the label and the gauge,
 * and the screen closes itself once it runs out. Each render frame finds the row under the cursor.
 * A left-button release then sends an action with code 26 and that row's stop value, and closes
 * the screen.
 */
package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonGrades;
import gg.solvenor.peon.PeonNet;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Écran de choix de la destination du train, avec compte à rebours ;
 * se ferme à la fin du compte.
 */
@Environment(EnvType.CLIENT)
public class PeonTrainScreen extends class_437 {
    /** Un arrêt : quel (-1 = allée, -2 = podium, -3 = ma mine, sinon index de parcelle),
     *  son titre, son détail et sa teinte. */
    @Environment(EnvType.CLIENT)
    private record Arret(int quel, class_2561 titre, class_2561 detail, int teinte) {}

    /**
     * Rebuilt by method_25426, which is cleared first so that a repeated init does not add the
     * stops twice.
     */
    private final List<Arret> arrets = new ArrayList<>();
    /**
     * Reset to -1 and set again on every render; the release handler reads the value left by the
     * last frame.
     */
    private int survole = -1;
    private boolean presse = false;

    private int x0, y0, w, h;
    private static final int LIGNE = 26;
    /** Durée du compte à rebours (secondes). */
    private final int depart;
    private final long ouvertA = System.currentTimeMillis();

    public PeonTrainScreen(int secondes) {
        super(class_2561.method_43471("peon.train.titre"));
        // Clamped to at least one second so the gauge ratio s / depart never divides by zero.
        this.depart = Math.max(1, secondes);
    }

    public boolean method_25421() { return false; }

    @Override
    public void method_25420(class_332 ctx, int mx, int my, float delta) {
        // Pas de fond : le monde reste visible derrière.
    }

    @Override
    protected void method_25426() {
        arrets.clear();
        arrets.add(new Arret(-1, class_2561.method_43471("peon.train.allee"),
            class_2561.method_43471("peon.train.allee_d"), -541353));
        arrets.add(new Arret(-2, class_2561.method_43471("peon.train.podium"),
            class_2561.method_43471("peon.train.podium_d"), -541353));
        arrets.add(new Arret(-3, class_2561.method_43471("peon.train.ma_mine"),
            class_2561.method_43471("peon.train.ma_mine_d"), -8821343));
        // Empty when there is no client or player, so in that case only empty plot names are
        // skipped.
        String moi = field_22787 != null && field_22787.field_1724 != null
            ? field_22787.field_1724.method_5477().getString() : "";
        // The name and grade arrays may be shorter than plotIndex; a missing name skips the plot
        // and a missing grade counts as 0.
        for (int i = 0; i < PeonClientState.plotIndex.length; i++) {
            String nom = i < PeonClientState.plotNoms.length ? PeonClientState.plotNoms[i] : "";
            // The player's own plot is left out, since the fixed "ma mine" stop (-3) already
            // covers it.
            if (nom == null || nom.isEmpty() || nom.equals(moi)) continue;
            int grade = i < PeonClientState.plotGrades.length ? PeonClientState.plotGrades[i] : 0;
            arrets.add(new Arret(PeonClientState.plotIndex[i],
                class_2561.method_43470(nom),
                class_2561.method_43469("peon.train.parcelle", PeonClientState.plotIndex[i] + 1),
                PeonSobre.opaque(PeonGrades.teinte(Math.max(0, grade)))));
        }
        w = PeonCadre.largeur(field_22789, 260, 340);
        // Header, rows and bottom margin, capped 60 px below the screen height; for example 5
        // stops give 60 + 5*26 + 14 = 204.
        h = Math.min(field_22790 - 60,
            60 + arrets.size() * LIGNE + 14);
        x0 = (field_22789 - w) / 2;
        y0 = (field_22790 - h) / 2;
    }

    private int reste() {
        // Whole seconds left, truncated: with depart 10, after 9500 ms it gives 1, and at 10000 ms
        // it gives 0, which is reported as -1 so 0 is never shown.
        int s = depart - (int) ((System.currentTimeMillis() - ouvertA) / 1000L);
        return s <= 0 ? -1 : s;
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        int s = reste();
        if (s < 0) { // compte écoulé
            method_25419();
            return;
        }
        ctx.method_25294(0, 0, field_22789, field_22790, 0x90000000);
        PeonKit.modale(ctx, x0, y0, w, h);
        ctx.method_25294(x0 + 6, y0 + 4, x0 + w - 6, y0 + 6, -541353);
        // Titre
        class_2561 t = PeonUi.bold(class_2561.method_43471("peon.train.titre"));
        ctx.method_51448().method_22903();
        // The title is drawn at scale 1.5, so 0.75 times its unscaled width is half its drawn
        // width, which centres it.
        ctx.method_51448().method_46416(x0 + w / 2f - field_22793.method_27525(t) * 0.75f, y0 + 12, 0);
        ctx.method_51448().method_22905(1.5f, 1.5f, 1.0f);
        // A black copy offset by one pixel is drawn first as a shadow.
        ctx.method_51439(field_22793, t, 1, 1, -16777216, false);
        ctx.method_51439(field_22793, t, 0, 0, -9846, false);
        ctx.method_51448().method_22909();
        // Secondes restantes
        class_2561 c = class_2561.method_43469("peon.train.sous", s);
        // 0.45 is half of the 0.9 scale used by petit, which centres the label.
        petit(ctx, c, x0 + w / 2 - (int) (field_22793.method_27525(c) * 0.45f), y0 + 28,
            s <= 5 ? -1606042 : -6647888);
        // Jauge du temps restant
        int jl = w - 40;
        PeonSobre.jauge(ctx, x0 + 20, y0 + 38, jl, 3, Math.max(0.0, (double) s / depart),
            s <= 5 ? -1606042 : -541353);
        // Arrêts
        survole = -1;
        int y = y0 + 46;
        // Rows stop once the next one would cross the bottom margin, so stops beyond the capped
        // height are neither drawn nor hoverable.
        for (int i = 0; i < arrets.size() && y + LIGNE <= y0 + h - 6; i++, y += LIGNE) {
            Arret a = arrets.get(i);
            boolean sur = mx >= x0 + 10 && mx < x0 + w - 10
                && my >= y && my < y + LIGNE - 3;
            if (sur) survole = i;
            PeonKit.bouton(ctx, "bleu", sur ? "hover" : "normal",
                x0 + 10, y, w - 20, LIGNE - 3);
            ctx.method_25294(x0 + 13, y + 3, x0 + 16, y + LIGNE - 6, a.teinte());
            ctx.method_51439(field_22793, PeonUi.bold(a.titre()), x0 + 21, y + 4, -16777216, false);
            ctx.method_51439(field_22793, PeonUi.bold(a.titre()), x0 + 20, y + 3,
                sur ? -9846 : -3114, false);
            petit(ctx, a.detail(), x0 + 20, y + 14, -2699038);
        }
        // Only the fixed stops exist, so the "nobody" note goes just below them, at the y left by
        // the loop.
        if (arrets.size() == 3) {
            petit(ctx, class_2561.method_43471("peon.train.personne"),
                x0 + 20, y + 4, -4741176);
        }
    }

    /** Texte à l'échelle 0.9. */
    private void petit(class_332 ctx, class_2561 c, int x, int y, int col) {
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x, y, 0);
        ctx.method_51448().method_22905(0.9f, 0.9f, 1.0f);
        ctx.method_51439(field_22793, c, 0, 0, col, false);
        ctx.method_51448().method_22909();
    }

    @Override
    public boolean method_25402(double mx, double my, int bouton) {
        if (bouton == 0) presse = true;
        // Every press is consumed; the choice is acted on only when the button is released.
        return true;
    }

    @Override
    public boolean method_25406(double mx, double my, int bouton) {
        presse = false;
        // Uses the row hovered in the last frame, so a release outside every row does nothing.
        if (bouton == 0 && survole >= 0 && survole < arrets.size()) {
            ClientPlayNetworking.send(new PeonNet.Action(
                26, arrets.get(survole).quel()));
            PeonSonsUi.clicPrincipal();
            method_25419();
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25404(int code, int scan, int mods) {
        if (code == 256) { // Échap
            method_25419();
            return true;
        }
        return super.method_25404(code, scan, mods);
    }
}
