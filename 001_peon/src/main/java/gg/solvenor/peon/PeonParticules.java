/*
 * Registers four particle types with no parameters under the "peon" namespace while the class
 * loads. The static fields are set up in declaration order, and init() has an empty body whose
 * only job is to make that loading happen during mod setup.
 */
package gg.solvenor.peon;

import net.minecraft.class_2378;
import net.minecraft.class_2400;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/** Les particules du Peon (usines côté client, dans PeonClient). */
public final class PeonParticules {
    private PeonParticules() {}

    /** Un type simple (sans paramètre), caché au-delà de la portée normale ; le constructeur est protégé, d'où la sous-classe vide. */
    private static class_2400 type(String nom) {
        // Registration returns the instance it was given, so each public constant holds the
        // registered type that server spawns such as the one in PeonOuverture refer to.
        return class_2378.method_10230(class_7923.field_41180, class_2960.method_60655("peon", nom),
                new class_2400(false) {});
    }

    /** La pièce qui jaillit d'un gain. */
    public static final class_2400 PIECE = type("piece");
    /** L'étincelle d'un coup de pioche. */
    public static final class_2400 ETINCELLE = type("etincelle");
    /** L'éclat de roche. */
    public static final class_2400 ECLAT = type("eclat");
    /** Le halo d'un passage ou d'une réussite. */
    public static final class_2400 HALO = type("halo");

    /** Force le chargement de la classe, donc l'enregistrement des types. */
    public static void init() {}
}
