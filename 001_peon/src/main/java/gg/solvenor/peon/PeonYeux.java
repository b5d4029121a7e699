/*
 * Switches on the optional integration's focus for "peon" on the server side; it is called only
 * when that mod is loaded.
 */
package gg.solvenor.peon;

import gg.solvenor.eyes.api.Focus;

/**
 * L'intégration facultative avec thousandeyes : appelée seulement si le mod est chargé (la
 * classe n'est pas touchée sinon, donc l'import ne pèse pas).
 */
public final class PeonYeux {
    private PeonYeux() {}

    /** Côté serveur aussi, thousandeyes se focalise sur ce mod. */
    public static void init() {
        Focus.sur("peon");
    }
}
