/*
 * Holds only static helpers, and the private constructor prevents instances. The value returned by
 * bold can be styled further by callers without touching the text they passed in.
 */
package gg.solvenor.peon.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

/** Petits outils de texte partagés par les écrans et les HUD. */
@Environment(EnvType.CLIENT)
public final class PeonUi {
    private PeonUi() {}

    /** Une copie en gras : l'original reste intact, car il est souvent mesuré puis redessiné. */
    public static class_5250 bold(class_2561 t) {
        return t.method_27661().method_27694(s -> s.method_10982(true));
    }
}
