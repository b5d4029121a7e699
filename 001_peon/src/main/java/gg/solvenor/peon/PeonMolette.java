/*
 * Registers the lift wheel block and a matching block item, both under "peon:molette", when the
 * class loads; init exists only to trigger that.
 */
package gg.solvenor.peon;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_2960;
import net.minecraft.class_3619;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

/** La molette de l'ascenseur, posée au bord du puits : un clic ouvre la console des étages. */
public final class PeonMolette {
    private PeonMolette() {}

    public static final class_2248 BLOC = class_2378.method_10230(class_7923.field_41175,
            class_2960.method_60655("peon", "molette"),
            new class_2248(class_4970.class_2251.method_9637().method_9629(-1.0f, 3_600_000.0f)
                    .method_9626(class_2498.field_11544).method_50012(class_3619.field_15972).method_22488()));

    static {
        // Static initialisers run in source order, so BLOC is already set here and the item wraps
        // the registered block.
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("peon", "molette"),
                new class_1747(BLOC, new class_1792.class_1793()));
    }

    /** Force le chargement de la classe, donc l'enregistrement de la molette. */
    public static void init() {}
}
