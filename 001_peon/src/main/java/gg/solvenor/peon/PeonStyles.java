/*
 * Removes the old courtyard paving that a mine may still carry. Mine.style is an index into
 * DALLAGES, and index 0 is the default paving. effacer turns every floor block that still matches
 * the old style back into the default, then sets the style to 0 so the work runs only once.
 */
package gg.solvenor.peon;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_7923;

/**
 * Anciens dallages de la cour (Mine.style). Ils ne se vendent plus : la boutique n'a pas de rangée de style
 * (l'op 12 reste sans cas), et la repose de surface efface le dallage d'un ancien choix.
 */
public final class PeonStyles {
    private PeonStyles() {}

    /** Un dallage : le bloc (id minecraft) et les secondes de revenu qu'il coûtait. */
    public record Dallage(String bloc, double secondes) {}

    /**
     * The array index is the stored value of Mine.style, so the order of the entries must not
     * change. Prices are seconds of income, with 0 for the default.
     */
    public static final Dallage[] DALLAGES = {
            new Dallage("dirt_path", 0), new Dallage("cobblestone", 600), new Dallage("stone_bricks", 1800),
            new Dallage("polished_andesite", 3600), new Dallage("smooth_stone", 7200)
    };

    /**
     * s must be a valid index into DALLAGES; the block is looked up in the registry under the
     * minecraft namespace.
     */
    private static class_2248 bloc(int s) { return class_7923.field_41175.method_10223(class_2960.method_60655("minecraft", DALLAGES[s].bloc())); }

    /** Remet le dallage d'origine là où l'ancien style était posé (sol de la parcelle, y - 1), puis oublie le style. */
    public static void effacer(class_3218 w, class_2338 o, PeonState.Mine m) {
        // Style 0 or less has nothing to undo. An index past the table skips the repaving but is
        // still reset to 0 below.
        if (m.style <= 0) return;
        if (m.style < DALLAGES.length) {
            class_2248 vieux = bloc(m.style);
            var neuf = bloc(0).method_9564();
            // The square has side 2 × DEMI + 1 and is centred on o. Only blocks that still match
            // the old style are replaced, so anything built on the floor since then stays.
            for (int dx = -PeonPlots.DEMI; dx <= PeonPlots.DEMI; dx++)
                for (int dz = -PeonPlots.DEMI; dz <= PeonPlots.DEMI; dz++) {
                    class_2338 q = o.method_10069(dx, -1, dz);
                    if (w.method_8320(q).method_27852(vieux)) w.method_8501(q, neuf);
                }
        }
        m.style = 0;
    }
}
