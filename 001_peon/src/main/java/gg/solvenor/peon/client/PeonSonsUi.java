/*
 * Plays the same click sound at a different pitch and volume for each gesture, through the game's
 * sound manager. ouvre() and ferme() share one remembered screen, so opening plays only once per
 * screen.
 */
package gg.solvenor.peon.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_437;

/**
 * Les sons de l'interface : le déclic vanilla joué hors du monde (sans position, donc audible
 * même sans joueur), à une hauteur et un volume par geste.
 */
@Environment(EnvType.CLIENT)
public final class PeonSonsUi {
    private PeonSonsUi() {}

    /** L'écran pour lequel ouvre() a déjà sonné : AFTER_INIT revient à chaque redimensionnement. */
    private static class_437 ouvert;

    public static void ouvre() {
        class_437 e = class_310.method_1551().field_1755;
        // Skipped only when the current screen is the one already sounded; a null screen always
        // plays. ferme() clears the memory, so reopening sounds again.
        if (e != null && e == ouvert) return;
        ouvert = e;
        joue(1.25f, 0.35f);
    }

    public static void ferme() {
        ouvert = null;
        joue(0.85f, 0.3f);
    }

    /** Un choix secondaire : onglet, bascule, navigation. */
    public static void clic() { joue(1.5f, 0.45f); }

    /** L'action principale : achat, validation. */
    public static void clicPrincipal() { joue(1.0f, 0.6f); }

    /** Un bouton qui ne peut rien : grave et sourd. */
    public static void inactif() { joue(0.55f, 0.35f); }

    private static void joue(float hauteur, float volume) {
        class_310.method_1551().method_1483().method_4873(
                class_1109.method_4757(class_3417.field_15015.comp_349(), hauteur, volume));
    }
}
