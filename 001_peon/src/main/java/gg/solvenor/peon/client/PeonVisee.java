/*
 * Cannot be instantiated. init takes no arguments and returns at once, so calling it any number of
 * times changes nothing.
 */
package gg.solvenor.peon.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * La visée du chantier. Rien dans le code présent ne dit ce qu'elle montre (ni état, ni paquet, ni
 * clé de traduction ne l'attendent) : l'initialisation n'enregistre rien pour l'instant.
 */
@Environment(EnvType.CLIENT)
public final class PeonVisee {
    private PeonVisee() {}

    public static void init() { }
}
