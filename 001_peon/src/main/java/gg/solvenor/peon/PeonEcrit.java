package gg.solvenor.peon;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;

/**
 * L'indicateur « en train d'ecrire » d'un joueur, relaye aux autres joueurs
 * connectes (les PNJ sont laisses de cote).
 */
public final class PeonEcrit {
    private PeonEcrit() {
    }

    /** Ceux dont on a annonce qu'ils ecrivent, avec l'instant de l'annonce. */
    private static final Map<UUID, Long> ACTIFS = new ConcurrentHashMap<>();

    /**
     * Recoit l'etat d'ecriture d'un joueur et le relaye aux autres. Un arret n'est
     * relaye que si le joueur etait annonce comme ecrivant.
     */
    public static void recoit(class_3222 joueur, boolean actif) {
        // The timestamp is taken first. A repeated "active" from the same player overwrites it and
        // is relayed again.
        long now = System.currentTimeMillis();
        Long depuis = ACTIFS.get(joueur.method_5667());
        if (actif) {
            ACTIFS.put(joueur.method_5667(), now);
        } else if (depuis == null) {
            return;
        } else {
            ACTIFS.remove(joueur.method_5667());
        }
        String nom = joueur.method_7334().getName();
        for (class_3222 autre : joueur.field_13995.method_3760().method_14571()) {
            // The sender never gets an echo, and ids that PeonNpcs reports as NPCs are skipped.
            if (autre != joueur && !PeonNpcs.isNpc(autre.method_5667())) {
                PeonNet.envoie(autre, new PeonNet.Ecrit(nom, actif));
            }
        }
    }

    /** Oublie un joueur. */
    public static void oubli(UUID id) {
        // Removing an absent id does nothing. After this, a stop from that player is no longer
        // relayed.
        ACTIFS.remove(id);
    }
}
