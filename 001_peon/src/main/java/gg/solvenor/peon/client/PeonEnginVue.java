package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonEnginEntity;
import gg.solvenor.peon.PeonEngins;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_5498;
import net.minecraft.class_9779;

/**
 * Vue pour qui pilote un engin.
 *
 * <p>Tant qu'on est monté, une vue imposée remplace celle du joueur, et on la lui rend en
 * descendant. Le recul de la caméra dépend du genre d'engin. À l'écran, un cadre et une plaque
 * rappellent l'engin monté et la touche pour en sortir.
 */
@Environment(EnvType.CLIENT)
public final class PeonEnginVue {

    /** L'engin monté, ou {@code null}. */
    private static PeonEnginEntity monture = null;

    /** La vue d'avant, restituée à la descente. */
    private static class_5498 avant = null;

    /** La vue que l'on a forcée nous-mêmes, pour ne pas confondre un choix du joueur et le nôtre. */
    private static class_5498 forcee = null;

    /** Le genre de l'engin monté, affiché sur la plaque. */
    private static int genreAffiche = 0;

    /** Le recul de caméra par genre d'engin. */
    private static final float[] RECUL = {2.1f, 2.0f, 2.1f, 2.5f, 3.1f};

    /** Le recul, lissé. */
    private static float facteur = 1f;

    /** L'opacité du cadre : il s'efface quand on n'est pas dedans. */
    private static float presence = 0f;

    private static long dernierePeinture = 0L;

    private static final int MARGE = 4, BRAS = 17, TRAIT = 2;
    private static final float ECH = 0.8f;

    private PeonEnginVue() {
    }

    /**
     * Le recul à appliquer ce tour-ci, lissé vers celui de l'engin monté (1 à pied).
     */
    public static float recul() {
        float cible = monture == null ? 1f : RECUL[class_3532.method_15340(monture.genre(), 0, RECUL.length - 1)];
        facteur = glisse(facteur, cible, ecart(), 6f);
        return facteur;
    }

    /**
     * L'intervalle entre deux images, en secondes.
     */
    private static float ecart() {
        long t = System.nanoTime();
        // On the first call there is no previous frame, so one 60 Hz frame is assumed.
        float dt = derniereImage == 0 ? 1f / 60f : (t - derniereImage) / 1_000_000_000f;
        derniereImage = t;
        // Intervalle absurde (fenêtre masquée puis revenue) : on repart sur 1/60 s.
        return dt <= 0 || dt > 0.25f ? 1f / 60f : dt;
    }

    /**
     * recul() and render() keep separate clocks. A shared one would let each call shorten the
     * other's interval to nearly zero.
     */
    private static long derniereImage = 0L;

    private static float glisse(float courant, float cible, float dt, float vitesse) {
        // The step fraction is capped at 1 so a long frame cannot overshoot. At 1/60 s and speed
        // 6, the value moves 10% of the gap.
        float suivant = courant + (cible - courant) * Math.min(1f, dt * vitesse);
        // Within 0.005 of the target the value snaps to it, so the target is reached exactly.
        return Math.abs(cible - suivant) < 0.005f ? cible : suivant;
    }

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(PeonEnginVue::tic);
        HudRenderCallback.EVENT.register(PeonEnginVue::dessineHud);
    }

    private static void tic(class_310 mc) {
        PeonEnginEntity sous = mc.field_1724 != null && mc.field_1724.method_5854() instanceof PeonEnginEntity eng
                ? eng : null;

        if (sous != null) {
            genreAffiche = class_3532.method_15340(sous.genre(), 0, 4);
            // The player's view is saved only when mounting from foot. Switching directly to
            // another engin keeps the first saved view.
            if (monture == null) monte(mc);
            monture = sous;
        } else if (monture != null) {
            descend(mc);
        }
    }

    /**
     * L'engin vient d'être monté. On mémorise la vue du joueur et on impose la nôtre, sauf si le
     * joueur y était déjà — auquel cas on ne touche à rien et on ne rendra rien non plus.
     */
    private static void monte(class_310 mc) {
        class_5498 courante = mc.field_1690.method_31044();
        // If the imposed view is already the current one, nothing is saved or forced, so
        // descending restores nothing.
        if (courante == class_5498.field_26665) {
            avant = null;
            forcee = null;
            return;
        }
        avant = courante;
        forcee = class_5498.field_26665;
        applique(mc, class_5498.field_26665);
    }

    /**
     * On descend. On ne rend la vue que si on l'a forcée et qu'elle est encore ce qu'on a posé —
     * sinon le joueur a choisi depuis, et c'est son choix que l'on respecte.
     */
    private static void descend(class_310 mc) {
        // The saved view is restored only if the current view is still the one forced here.
        boolean intact = forcee != null && mc.field_1690.method_31044() == forcee;
        class_5498 rendre = intact ? avant : null;

        // State is cleared before applying, so applique never sees a stale mount.
        monture = null;
        avant = null;
        forcee = null;

        if (rendre != null) applique(mc, rendre);
    }

    /**
     * Pose la vue, prévient le rendu quand on entre dans la première personne ou en sort, puis
     * planifie une mise à jour du rendu du monde.
     */
    private static void applique(class_310 mc, class_5498 vue) {
        class_5498 ancienne = mc.field_1690.method_31044();
        // Setting the same view again does nothing.
        if (ancienne == vue) return;

        mc.field_1690.method_31043(vue);

        // The renderer is told only when the first-person flag changes. It gets the camera entity
        // on entering first person and null on leaving it.
        if (ancienne.method_31034() != vue.method_31034()) {
            mc.field_1773.method_3167(vue.method_31034() ? mc.method_1560() : null);
        }
        // The world renderer update runs only while a world is loaded.
        if (mc.field_1687 != null) mc.field_1769.method_3292();
    }

    // --- Rendu ------------------------------------------------------------------------------

    private static void render(class_332 ctx, class_310 mc) {
        // Hidden when not mounted, with no player, or while field_1842 is set. The frame then
        // keeps fading out instead of vanishing at once.
        boolean dedans = monture != null && mc.field_1724 != null && !mc.field_1690.field_1842;

        long t = System.nanoTime();
        float dt = dernierePeinture == 0 ? 1f / 60f : (t - dernierePeinture) / 1_000_000_000f;
        dernierePeinture = t;
        if (dt <= 0 || dt > 0.25f) dt = 1f / 60f;
        presence = glisse(presence, dedans ? 1f : 0f, dt, 9f);
        // Once the presence fades under 0.02, nothing is drawn.
        if (presence <= 0.02f) return;

        int w = ctx.method_51421(), h = ctx.method_51443();
        equerres(ctx, w, h);
        plaque(ctx, mc, h);
    }

    /**
     * Quatre équerres aux coins de l'écran.
     */
    private static void equerres(class_332 ctx, int w, int h) {
        // The frame reaches at most 55% opacity.
        int couleur = teinte(-541353, presence * 0.55f);
        // Corners are inset 4 px; each bracket has two arms 17 px long and 2 px thick.
        int g = MARGE, d = w - MARGE, hh = MARGE, b = h - MARGE;

        // Haut-gauche, haut-droite, bas-gauche, bas-droite : deux branches chacun.
        ctx.method_25294(g, hh, g + BRAS, hh + TRAIT, couleur);
        ctx.method_25294(g, hh, g + TRAIT, hh + BRAS, couleur);

        ctx.method_25294(d - BRAS, hh, d, hh + TRAIT, couleur);
        ctx.method_25294(d - TRAIT, hh, d, hh + BRAS, couleur);

        ctx.method_25294(g, b - TRAIT, g + BRAS, b, couleur);
        ctx.method_25294(g, b - BRAS, g + TRAIT, b, couleur);

        ctx.method_25294(d - BRAS, b - TRAIT, d, b, couleur);
        ctx.method_25294(d - TRAIT, b - BRAS, d, b, couleur);
    }

    /** Plaque discrète en bas à gauche : le nom de l'engin, et de quoi en sortir. */
    private static void plaque(class_332 ctx, class_310 mc, int h) {
        // genreAffiche is not reset on descending, so the fading plate still names the last engin.
        class_2561 nom = PeonUi.bold(class_2561.method_43471("peon.engin." + PeonEngins.IDS[genreAffiche]));
        class_2561 sortie = class_2561.method_43469("peon.engin.vue.descendre",
                mc.field_1690.field_1832.method_16007());

        int lNom = mc.field_1772.method_27525(nom);
        // The exit line is drawn at 0.8 scale, so its width is measured at 0.8 too.
        int lSortie = Math.round(mc.field_1772.method_27525(sortie) * 0.8f);

        // 7 px of padding on each side, matching the text at x + 7.
        int largeur = 14 + Math.max(lNom, lSortie);
        int haut = 30;
        int x = MARGE + 2, y = h - MARGE - 2 - haut;

        PeonKit.plaqueTeintee(ctx, x, y, largeur, haut, 4866640, presence * 0.92f);
        ctx.method_51439(mc.field_1772, nom, x + 7, y + 6, teinte(-541353, presence), false);
        ctx.method_51448().method_22903();
        // The scale applies around this origin, so the exit line is then drawn at 0, 0.
        ctx.method_51448().method_46416(x + 7, y + 19, 0f);
        ctx.method_51448().method_22905(0.8f, 0.8f, 1f);
        ctx.method_51439(mc.field_1772, sortie, 0, 0, teinte(-6647888, presence), false);
        ctx.method_51448().method_22909();
    }

    /** Applique une opacité (au moins 8/255) à une couleur RGB. */
    private static int teinte(int rgb, float alpha) {
        // Opacity is kept between 8 and 255. For example, alpha 0.5 gives 128 in the top byte.
        int a = class_3532.method_15340(Math.round(alpha * 255f), 8, 255);
        return (a << 24) | (rgb & 0xffffff);
    }

    private static void dessineHud(class_332 ctx, class_9779 compteur) {
        render(ctx, class_310.method_1551());
    }
}
