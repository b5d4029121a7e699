/*
 * Turns a pickaxe tier into a tool component with no block rules and zero damage per block, whose
 * mining speed grows with the tier.
 */
package gg.solvenor.peon;

import java.util.List;

import net.minecraft.class_9424;

/** La composante outil de la pioche du joueur : elle creuse plus vite à chaque palier. */
public final class PeonPiocheItem {
    private PeonPiocheItem() {}

    /** Vitesse au palier 0, puis gain par palier. */
    private static final float BASE = 4.0f, PAR_PALIER = 0.5f;

    /** La composante TOOL du palier donné : vitesse de minage, sans règle ni usure. */
    public static class_9424 outil(int palier) {
        // Negative tiers are clamped to 0: tier 3 gives 4.0 + 1.5 = 5.5, and tier -2 gives 4.0.
        return new class_9424(List.of(), BASE + PAR_PALIER * Math.max(0, palier), 0);
    }
}
