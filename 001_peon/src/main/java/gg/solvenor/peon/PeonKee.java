/*
 * Queues at most one delayed line per player in FILE. Once its countdown ends in tick, the line is
 * sent as a PeonNet.Parole under Kee's name. A newer line for the same player replaces the one
 * still pending.
 */
package gg.solvenor.peon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Kee, la guide : ses répliques arrivent en différé (le temps que le son et l'éclat d'une étape
 * passent), sous forme de paquet Parole, comme celles que le client lui fait dire.
 */
public final class PeonKee {
    private PeonKee() {}

    /** Durée d'affichage d'une réplique, en ticks (celle du client). */
    private static final int DUREE = 160;

    private static final class Replique {
        final UUID joueur; final String cle; int attente;
        Replique(UUID joueur, String cle, int attente) { this.joueur = joueur; this.cle = cle; this.attente = attente; }
    }

    private static final List<Replique> FILE = new ArrayList<>();

    /** Une joueuse qui revient : Kee lui rappelle l'étape en cours, ou lui souhaite le retour. */
    public static void accueille(class_3222 p, PeonState.Mine m) {
        // A step index outside 0 to NB-1 falls back to the welcome-back line; either line is sent
        // after 60 ticks.
        glisse(p, m.etape >= 0 && m.etape < PeonTuto.NB ? "peon.tuto." + PeonTuto.ETAPES[m.etape].cle() + "_kee" : "peon.kee.retour", 60);
    }

    /** Kee dira cette réplique dans {@code ticks} ticks ; une réplique encore en attente est remplacée. */
    public static void glisse(class_3222 p, String cle, int ticks) {
        FILE.removeIf(r -> r.joueur.equals(p.method_5667()));
        // Negative delays become 0.
        FILE.add(new Replique(p.method_5667(), cle, Math.max(0, ticks)));
    }

    public static void tick(MinecraftServer server) {
        Iterator<Replique> it = FILE.iterator();
        while (it.hasNext()) {
            Replique r = it.next();
            // The decrement comes first, so a delay of 0 or 1 fires on the next tick and a delay
            // of 60 on the 60th.
            if (--r.attente > 0) continue;
            it.remove();
            class_3222 p = server.method_3760().method_14602(r.joueur);
            // If the player is offline at that moment, the line is dropped, not kept.
            if (p != null) PeonNet.envoie(p, new PeonNet.Parole("Kee", "peon.kee.role", r.cle, DUREE, 0xFFC24A));
        }
    }
}
