/*
 * Registers the two hedge blocks at class initialization, each paired with a block item under the
 * same "peon" id; the garden shelf of the domain catalogue sells these items.
 */
package gg.solvenor.peon;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_2960;
import net.minecraft.class_3620;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

/** Les blocs DÉDIÉS du domaine : les haies, chacune avec son item. */
public final class PeonDomaineBlocs {
    private PeonDomaineBlocs() {}

    private static class_2248 haie(String nom) {
        // The block is registered first because the item built next wraps this exact instance, so
        // one name yields one block and its matching item.
        var b = class_2378.method_10230(class_7923.field_41175,
                class_2960.method_60655("peon", nom),
                new class_2248(class_4970.class_2251.method_9637()
                        .method_9632(0.6f).method_9626(class_2498.field_28702)
                        .method_31710(class_3620.field_16004)));
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("peon", nom),
                new class_1747(b, new class_1792.class_1793()));
        return b;
    }

    /** Même bloc de haie, deux livrées : nature et fleurie. */
    public static final class_2248 HAIE = haie("haie");
    public static final class_2248 HAIE_FLEURIE = haie("haie_fleurie");

    /**
     * The body is empty, but a call still triggers class initialization, which runs both haie
     * registrations above.
     */
    public static void init() {}
}
