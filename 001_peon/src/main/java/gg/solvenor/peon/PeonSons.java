/*
 * Plays the server's audio cues in two ways. Cues for one player go through the private helper a,
 * so only she hears them. Cues tied to a place are emitted into a given world at a position or at
 * the player, so everyone nearby hears them. Several cues layer a base sound with a higher-pitched
 * accent. teleport is the only cue that takes a callback: it marks the departure in the old world,
 * runs the jump immediately, then plays the arrival sound to the player alone.
 */
package gg.solvenor.peon;

import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * Les repères sonores du serveur : refus, réglage, vente, cadeau, classement, arrivées.
 * Les sons « de joueuse » ne sont entendus que d'elle ; ceux d'un lieu le sont de tous.
 */
public final class PeonSons {
    private PeonSons() {}

    /**
     * Every player-only cue passes through here with the same sound category, so only the sound,
     * volume and pitch differ from cue to cue.
     */
    private static void a(class_3222 p, class_3414 son, float vol, float ton) {
        p.method_17356(son, class_3419.field_15248, vol, ton);
    }

    /** Le « non » : grave et court. */
    public static void refus(class_3222 p) { a(p, class_3417.field_14624.comp_349(), 0.8f, 0.6f); }

    /** Un clic de réglage ou l'ouverture d'un écran. */
    public static void reglage(class_3222 p) { a(p, class_3417.field_14709, 0.6f, 1.4f); }

    /** Une réussite : rang, étape, classement, achat en lot. */
    public static void classement(class_3222 p) {
        // Two sounds start on the same call; the second is the accent that cadeau also uses, here
        // at pitch 1.3 rather than 1.6.
        a(p, class_3417.field_14702, 0.7f, 1.0f);
        a(p, class_3417.field_26980, 0.5f, 1.3f);
    }

    /** Un cadeau reçu (coffre, don, fin du tuto). */
    public static void cadeau(class_3222 p) {
        a(p, class_3417.field_15197, 0.8f, 1.2f);
        a(p, class_3417.field_26980, 0.5f, 1.6f);
    }

    /**
     * Son et nuage au départ, puis le saut (joué tout de suite, ici même : l'appelant relit le
     * monde de la joueuse juste après), puis le son d'arrivée pour elle.
     */
    public static void teleport(class_3218 depart, class_3222 p, Runnable saut) {
        // The position is read before saut runs, so the sound and the cloud mark the spot she
        // leaves, in the world she leaves.
        depart.method_43128(null, p.method_23317(), p.method_23318(), p.method_23321(),
                class_3417.field_24061, class_3419.field_15248, 0.6f, 1.2f);
        // Twelve particles centred one block above her feet, spread 0.3 sideways and 0.6
        // vertically, at speed 0.02.
        depart.method_14199(class_2398.field_17430, p.method_23317(), p.method_23318() + 1.0, p.method_23321(),
                12, 0.3, 0.6, 0.3, 0.02);
        // The jump runs synchronously inside this call. The arrival sound below therefore reaches
        // her after the move, and the caller can read her new world as soon as this returns.
        saut.run();
        a(p, class_3417.field_24061, 0.8f, 1.0f);
    }

    /** Une vente au wagon, au comptoir ou à la foreuse. */
    public static void vente(class_3218 w, class_2338 pos) {
        w.method_8396(null, pos, class_3417.field_14709, class_3419.field_15245, 0.8f, 1.2f);
        w.method_8396(null, pos, class_3417.field_15197, class_3419.field_15245, 0.5f, 1.6f);
    }

    /** L'avis des gains hors ligne. */
    public static void horsLigne(class_3218 w, class_3222 p) {
        // Unlike the helper a, this is emitted in world w at her position, so players near her
        // hear it as well.
        w.method_43128(null, p.method_23317(), p.method_23318(), p.method_23321(),
                class_3417.field_26980, class_3419.field_15248, 0.7f, 1.1f);
    }

    /** La parcelle vient d'être bâtie pour la joueuse. */
    public static void parcelleBatie(class_3218 w, class_3222 p) {
        w.method_43128(null, p.method_23317(), p.method_23318(), p.method_23321(),
                class_3417.field_14785, class_3419.field_15245, 0.8f, 0.9f);
        // A place sound that everyone nearby hears, plus a private accent for the player herself.
        a(p, class_3417.field_14702, 0.6f, 1.2f);
    }

    /** Un nouveau puits vient d'être creusé (chantier différé). */
    public static void puitsOuvert(class_3218 w, class_2338 o) {
        w.method_8396(null, o, class_3417.field_14785, class_3419.field_15245, 1f, 0.7f);
    }

    /** Ramenée sur sa parcelle (désencastrée, repêchée). */
    public static void arrivee(class_3218 w, class_3222 p) {
        w.method_43128(null, p.method_23317(), p.method_23318(), p.method_23321(),
                class_3417.field_24061, class_3419.field_15248, 0.8f, 1.0f);
    }
}
