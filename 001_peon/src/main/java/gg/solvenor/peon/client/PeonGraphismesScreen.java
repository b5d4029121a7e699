/*
 * Builds a client screen for graphics settings: a four-step quality slider, a list of Non/Oui
 * toggles per effect in one or two columns, then an FPS counter and warnings. Each render pass
 * clears and refills `zones` with clickable rectangles tagged by a code, and the click handler
 * searches that list, so clicks always use the layout of the last frame drawn. All settings are
 * static fields of `PeonPrefs`, and every click that hits a zone saves them.
 */
package gg.solvenor.peon.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_437;

/**
 * Les effets un par un. Le niveau donne un réglage par défaut ; chaque ligne
 * se surcharge. On voit tout de suite le coût de chacun.
 */
@Environment(EnvType.CLIENT)
public class PeonGraphismesScreen extends class_437 {

    /**
     * Pairs a translation-key suffix and a cost key with a getter and a setter on `PeonPrefs`, so
     * one table drives both the drawing and the clicks.
     */
    @Environment(EnvType.CLIENT)
    private record Effet(String cle, String cout,
                         Supplier<Boolean> lit,
                         Consumer<Boolean> ecrit) {}

    /**
     * The array index sets both a row's place in the grid and its click code, 10 + 2 × index +
     * value.
     */
    private static final Effet[] EFFETS = {
            new Effet("toon", "gratuit", () -> PeonPrefs.toon, v -> PeonPrefs.toon = v),
            new Effet("fxmine", "gratuit", () -> PeonPrefs.fxMine, v -> PeonPrefs.fxMine = v),
            new Effet("image", "moyen", () -> PeonPrefs.image, v -> {
                // Turning the image off also clears the three effects that depend on it, while
                // their own setters below turn the image back on.
                PeonPrefs.image = v; if (!v) { PeonPrefs.rayons = false; PeonPrefs.flou = false; PeonPrefs.contour = false; }
            }),
            new Effet("rayons", "lourd", () -> PeonPrefs.rayons, v -> { PeonPrefs.rayons = v; if (v) PeonPrefs.image = true; }),
            new Effet("flou", "moyen", () -> PeonPrefs.flou, v -> { PeonPrefs.flou = v; if (v) PeonPrefs.image = true; }),
            new Effet("ombres", "leger", () -> PeonPrefs.ombres, v -> PeonPrefs.ombres = v),
            new Effet("flaques", "leger", () -> PeonPrefs.flaques, v -> PeonPrefs.flaques = v),
            new Effet("feuilles", "leger", () -> PeonPrefs.feuilles, v -> PeonPrefs.feuilles = v),
            new Effet("herbe", "leger", () -> PeonPrefs.herbe, v -> PeonPrefs.herbe = v),
            new Effet("penche", "gratuit", () -> PeonPrefs.penche, v -> PeonPrefs.penche = v),
            new Effet("main", "gratuit", () -> PeonPrefs.main, v -> PeonPrefs.main = v),
            // Le Contour a besoin de l'image : l'allumer l'allume aussi.
            new Effet("contour", "moyen", () -> PeonPrefs.contour, v -> { PeonPrefs.contour = v; if (v) PeonPrefs.image = true; }),
    };
    /**
     * Row height, gap between rows, and the width of the toggle, whose two halves are 35 px each.
     */
    private static final int RANG_H = 24, ECART = 4, SEG_L = 70;

    private final class_437 parent;
    /**
     * Codes are 0–3 for quality steps, 9 for the rendering pack, and 10 and up for effect toggles.
     */
    private final List<int[]> zones = new ArrayList<>(); // x,y,w,h,code

    public PeonGraphismesScreen(class_437 parent) {
        super(class_2561.method_43471("peon.gfx.titre"));
        this.parent = parent;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25420(class_332 ctx, int mx, int my, float delta) {
        // Pas de fond dessiné ici.
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        zones.clear();
        int corps = PeonCadre.page(ctx, field_22793, field_22789, field_22790,
                class_2561.method_43471("peon.gfx.titre"), class_2561.method_43471("peon.gfx.sous"),
                -1.0, class_2561.method_43471("peon.gfx.aide"));

        // Caps the width at 560 with 8 px margins: a 400-wide window gives L = 384 and x0 = 8.
        int L = Math.min(field_22789 - 16, 560);
        int x0 = (field_22789 - L) / 2;
        // The card fills from the body top down to 22 px above the screen's bottom.
        int H = field_22790 - corps - 14 - 8;
        int cy = PeonCadre.carte(ctx, field_22793, x0, corps, L, H,
                class_2561.method_43471("peon.gfx.section"));

        // 1. Le réglage d'ensemble, en curseur à crans.
        class_2561[] niveaux = {
                class_2561.method_43471("peon.gfx.q0"), class_2561.method_43471("peon.gfx.q1"),
                class_2561.method_43471("peon.gfx.q2"), class_2561.method_43471("peon.gfx.q3")
        };
        int qx = x0 + 10, qw = L - 20, qy = cy + 4, qh = 22;
        int survole = -1;
        // The last step takes the remainder so the widths sum to qw: qw = 381 gives 95, 95, 95,
        // 96.
        int pas = qw / niveaux.length;
        for (int i = 0; i < niveaux.length; i++) {
            int sx = qx + i * pas, sw = (i == niveaux.length - 1) ? (qw - i * pas) : pas;
            if (mx >= sx && mx < sx + sw && my >= qy && my < qy + qh) survole = i;
            zones.add(new int[]{sx, qy, sw, qh, i});
        }
        // Hors « rêve », le premier cran est allumé ; un réglage
        // personnalisé (au-delà de 3) n'en allume aucun.
        int actif = PeonPrefs.reve ? (PeonPrefs.qualite <= 3 ? PeonPrefs.qualite : -1) : 0;
        PeonSobre.segments(ctx, field_22793, qx, qy, qw, qh, niveaux, actif, survole);
        class_2561 etat = (PeonPrefs.qualite == 4 && PeonPrefs.reve)
                ? class_2561.method_43471("peon.gfx.perso")
                : class_2561.method_43471("peon.gfx.q_aide" + actif);
        petit(ctx, etat, qx, qy + qh + 5, 0xFFB7A7C8);

        // 2. La liste des effets, en une ou deux colonnes, avec leur coût.
        int dy = qy + qh + 20;
        // In two columns at L = 560, each column is (560 − 20 − 10) / 2 = 265 px.
        int colonnes = (L >= 460) ? 2 : 1;
        int cw = (L - 20 - (colonnes - 1) * 10) / colonnes;
        // Uses ceiling division and fills columns top to bottom: 12 effects in 2 columns gives 6
        // rows, so index 7 lands in column 1, row 1.
        int lignes = (EFFETS.length + colonnes - 1) / colonnes;
        for (int i = 0; i < EFFETS.length; i++) {
            Effet e = EFFETS[i];
            int col = i / lignes, lig = i % lignes;
            int rx = x0 + 10 + col * (cw + 10), ry = dy + lig * (RANG_H + ECART);
            // A skipped row adds no click zone either, so it cannot be toggled until the window is
            // tall enough.
            if (ry + RANG_H > corps + H - 26) continue; // ne déborde pas de la carte
            // With `reve` off, every toggle shows Non whatever value is stored.
            boolean on = PeonPrefs.reve && e.lit.get();

            PeonSobre.rangee(ctx, rx, ry, cw, RANG_H, lig % 2 == 1, on);
            ctx.method_51439(field_22793,
                    PeonUi.bold(class_2561.method_43471("peon.gfx." + e.cle)),
                    rx + 8, ry + 4, on ? 0xFFFFEDBD : 0xFFB7A7C8, false);

            petit(ctx, class_2561.method_43471("peon.gfx.cout_" + e.cout),
                    rx + 8, ry + 15, e.cout.equals("lourd") ? 0xFFF7BD57 : 0xFFB7A7C8);

            // Bascule Non/Oui tout à droite.
            int sw2 = SEG_L, sx = rx + cw - sw2 - 4, sy = ry + 3, sh = RANG_H - 6;
            int sv = -1;
            for (int v = 0; v < 2; v++) {
                int bx = sx + v * (sw2 / 2);
                if (mx >= bx && mx < bx + sw2 / 2 && my >= sy && my < sy + sh) sv = v;
                // Example: "rayons" (index 3) on Oui gets code 10 + 6 + 1 = 17.
                zones.add(new int[]{bx, sy, sw2 / 2, sh, 10 + i * 2 + v});
            }
            PeonSobre.segments(ctx, field_22793, sx, sy, sw2, sh,
                    new class_2561[]{class_2561.method_43471("peon.gfx.non"), class_2561.method_43471("peon.gfx.oui")},
                    on ? 1 : 0, sv);
        }

        // 3. Le compteur d'images par seconde.
        int by = corps + H - 20;
        // Shows 0 when `field_22787` is null; colour is light at 50 or more, amber from 30 to 49,
        // red below.
        int fps = field_22787 == null ? 0 : field_22787.method_47599();
        ctx.method_51439(field_22793,
                PeonUi.bold(class_2561.method_43469("peon.gfx.fps", fps)),
                x0 + 10, by, fps >= 50 ? 0xFFFFEDBD : fps >= 30 ? 0xFFF7BD57 : 0xFFE46A5A, false);

        // Pack de rendu coupé : un clic sur l'avertissement le réactive.
        if (!PeonPrefs.packRendu) {
            int nx = x0 + 90, ny = by - 12;
            petit(ctx, class_2561.method_43471("peon.gfx.pack_coupe"), nx, ny, 0xFFE46A5A);
            // The clickable area is a fixed 260×22 box around the warning, not the measured text
            // width.
            zones.add(new int[]{nx, ny - 2, 260, 22, 9}); // clic = réactive le pack, sans quitter
        }

        // Avertissement non bloquant si Iris (avec un pack) ou Sodium est présent.
        class_2561 note = PeonCompat.irisPack()
                ? class_2561.method_43471("peon.gfx.iris")
                : (FabricLoader.getInstance().isModLoaded("sodium")
                ? class_2561.method_43471("peon.gfx.sodium") : null);
        if (note != null) {
            petit(ctx, note, x0 + 90, by + 2, 0xFFF7BD57);
        }

        // The parent draw runs last, so its elements sit on top of this screen's drawing.
        super.method_25394(ctx, mx, my, delta);
    }

    /**
     * Draws text at 75% scale. It pushes the matrix, translates, then scales, so the position
     * stays in unscaled pixels; the pop keeps the scale from affecting later drawing.
     */
    private void petit(class_332 ctx, class_2561 texte, int x, int y, int couleur) {
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x, y, 0);
        ctx.method_51448().method_22905(0.75f, 0.75f, 1f);
        ctx.method_51439(field_22793, texte, 0, 0, couleur, false);
        ctx.method_51448().method_22909();
    }

    @Override
    public boolean method_25402(double mx, double my, int bouton) {
        // Only button 0 is handled here; any other button goes straight to the parent.
        if (bouton != 0) return super.method_25402(mx, my, bouton);
        // The first zone containing the point wins; zones never overlap as laid out above.
        for (int[] z : zones) {
            if (mx < z[0] || mx >= z[0] + z[2] || my < z[1] || my >= z[1] + z[3]) continue;
            int id = z[4];
            // Records the effective grass state before the change, to detect a real switch
            // afterwards.
            boolean herbeAvant = PeonPrefs.reve && PeonPrefs.herbe;
            if (id == 9) {
                PeonPrefs.packRendu = true;
            } else if (id < 10) {
                // Code 9 is caught above, so only the quality steps 0–3 reach here.
                PeonPrefs.niveau(id); // applique les défauts du cran
            } else {
                // Decodes the code back: 17 gives effect (17 − 10) / 2 = 3 and value Oui, since
                // the remainder is 1.
                Effet e = EFFETS[(id - 10) / 2];
                boolean v = (id - 10) % 2 == 1;
                // When `reve` is off, applies step 1 first, then layers the single effect on top.
                if (!PeonPrefs.reve) PeonPrefs.niveau(1);
                e.ecrit.accept(v);
                PeonPrefs.qualite = 4; // réglage fin → personnalisé
            }
            PeonPrefs.sauve();
            // Changer l'herbe impose de recharger le rendu du monde.
            if (herbeAvant != (PeonPrefs.reve && PeonPrefs.herbe) && field_22787 != null) {
                field_22787.field_1769.method_3279();
            }
            if (field_22787 != null && field_22787.field_1724 != null) {
                // Plays a click sound at volume 0.6 and pitch 1.5, but only when `field_1724` is
                // set.
                field_22787.field_1724.method_5783(class_3417.field_15015.comp_349(), 0.6f, 1.5f);
            }
            return true;
        }
        return super.method_25402(mx, my, bouton);
    }

    @Override
    public void method_25419() {
        // Closing hands control back to the screen that opened this one.
        if (this.field_22787 != null) this.field_22787.method_1507(parent);
    }
}
