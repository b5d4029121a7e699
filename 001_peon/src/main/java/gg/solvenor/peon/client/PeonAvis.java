/*
 * Keeps a short queue of notification cards built from PeonNet.Avis payloads and draws it at the
 * top right of the HUD. recois appends a card and drops the oldest once there are more than four.
 * tick counts every card down from DUREE and removes it at zero. render walks the list newest
 * first, starting below PeonTutoHud.basCarte(). The list is shared static state, so the lifetime
 * only holds if tick runs once per client tick.
 */
package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonNet;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Les avis : de petites cartes empilées en haut à droite, sous la fiche du tuto, qui s'en vont
 * seules après 4,5 s. Genre 1 = une fête (or, équerres), 3 = un refus (corail), sinon neutre.
 */
@Environment(EnvType.CLIENT)
public final class PeonAvis {
    private PeonAvis() {}

    @Environment(EnvType.CLIENT)
    private static final class Avis {
        final int genre;
        final class_2561 titre, sous;
        int restant = DUREE;

        Avis(int genre, class_2561 titre, class_2561 sous) { this.genre = genre; this.titre = titre; this.sous = sous; }
    }

    private static final int DUREE = 90, MAX = 4, LARGEUR_MAX = 240;
    /** Du plus ancien au plus récent. */
    private static final List<Avis> LISTE = new ArrayList<>();

    public static void recois(PeonNet.Avis a) {
        // An empty sousCle gives a one-line card, which render draws 20 px high instead of 31.
        class_2561 sous = a.sousCle().isEmpty() ? null : texte(a.sousCle(), a.sousArg());
        LISTE.add(new Avis(a.genre(), PeonUi.bold(texte(a.titreCle(), a.titreArg())), sous));
        // A single removal is enough because each call adds exactly one card; index 0 is the
        // oldest.
        if (LISTE.size() > MAX) LISTE.remove(0);
    }

    /** La clé, avec son argument : vide, il remplit quand même le %s de la clé. */
    private static class_2561 texte(String cle, String arg) {
        return class_2561.method_43469(cle, arg);
    }

    public static void tick() {
        // Pre-decrement: a card that starts at 90 is removed on the 90th tick call.
        LISTE.removeIf(a -> --a.restant <= 0);
    }

    public static void render(class_332 ctx, class_310 mc) {
        if (LISTE.isEmpty() || mc.field_1724 == null || mc.field_1690.field_1842) return;
        class_327 tr = mc.field_1772;
        // Cards stack down from the bottom of the tutorial card but never start above y = 6.
        int y = Math.max(6, PeonTutoHud.basCarte());
        for (int i = LISTE.size() - 1; i >= 0; i--) {          // le plus récent en haut
            Avis a = LISTE.get(i);
            // The subtitle is measured at the 0.85 scale it is drawn at, so the card fits the text
            // as it appears.
            int lt = tr.method_27525(a.titre), ls = a.sous == null ? 0 : (int) (tr.method_27525(a.sous) * 0.85f);
            // Width is the wider line plus 20 px, clamped to 120..240; e.g. a 150 px title gives
            // 170, a 60 px one gives 120. At restant 4 the slide below moves the card (8 - 4) * (w
            // + 6) / 8, half its width plus margin.
            int w = Math.min(LARGEUR_MAX, Math.max(120, Math.max(lt, ls) + 20)), h = a.sous == null ? 20 : 31;
            // The last 8 ticks slide the card out to the right.
            int x = ctx.method_51421() - w - 6 + (a.restant < 8 ? (8 - a.restant) * (w + 6) / 8 : 0);
            int teinte = a.genre == 1 ? 0xFFF7BD57 : a.genre == 3 ? 0xFFE77E66 : 0xFFB7A7C8;
            PeonSobre.panneau(ctx, x, y, w, h);
            ctx.method_25294(x + 1, y + 1, x + 4, y + h - 1, teinte);
            if (a.genre == 1) PeonCadre.equerres(ctx, x, y, w, h, teinte);
            ctx.method_51439(tr, a.titre, x + 10, y + 6, a.genre == 0 ? 0xFFFFEDBD : teinte, false);
            if (a.sous != null) {
                ctx.method_51448().method_22903();
                ctx.method_51448().method_46416(x + 10, y + 18, 0);
                ctx.method_51448().method_22905(0.85f, 0.85f, 1f);
                ctx.method_51439(tr, a.sous, 0, 0, 0xFFB7A7C8, false);
                ctx.method_51448().method_22909();
            }
            y += h + 4;
        }
    }
}
