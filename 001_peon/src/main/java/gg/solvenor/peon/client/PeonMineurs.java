/*
 * Tells staff apart from players by name alone: a "Peon_" prefix, or exactly "Liftier" or
 * "Vendeur", compared case-sensitively.
 */
package gg.solvenor.peon.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Le personnel du serveur : les Peon ambulants et les figurants, de faux joueurs. */
@Environment(EnvType.CLIENT)
public final class PeonMineurs {
    private PeonMineurs() {}

    /** Même règle que la liste du Tab (PeonTabMixin) : par le nom seulement. */
    public static boolean estPersonnel(String nom) {
        return nom.startsWith("Peon_") || nom.equals("Liftier") || nom.equals("Vendeur");
    }
}
