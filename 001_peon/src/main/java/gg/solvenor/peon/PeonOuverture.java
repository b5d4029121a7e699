/*
 * Tracks a player's first visit to a mine that has never been hit. accueil greets her and adds her
 * UUID to ATTENTE. tick sends every waiting player a reminder, and premierCoup removes her and
 * celebrates. ATTENTE is static and held only in memory, and all three methods share it. tick also
 * drops anyone who is offline or whose mine now has clicks, so the set empties even if premierCoup
 * is never called.
 */
package gg.solvenor.peon;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * La première visite : une mine jamais frappée est « vierge ». La nouvelle venue arrive au bord de la rue,
 * reçoit l'accueil, un rappel toutes les 30 s tant qu'elle n'a pas frappé, et une fête au premier coup.
 */
public final class PeonOuverture {
    private PeonOuverture() {}

    /** Joueuses accueillies qui n'ont pas encore frappé. */
    private static final Set<UUID> ATTENTE = new HashSet<>();

    /**
     * A mine counts as untouched while clicks is zero or below; accueil and the reminder filter
     * both rely on this one test.
     */
    public static boolean vierge(PeonState.Mine m) { return m.clicks <= 0; }

    /** Point d'arrivée : au bord de la rue, à hauteur du spawn de la parcelle, un pas côté rue de la haie. */
    public static class_2338 arrivee(int plot) {
        class_2338 b = PeonPlots.bordRue(Math.max(0, plot));
        // Negative plot numbers are clamped to 0 first. The street-edge point is then moved one
        // block in x (+1 when the edge is at negative x, -1 otherwise) and by DEMI - 4 in z.
        return b.method_10069(b.method_10263() < 0 ? 1 : -1, 0, PeonPlots.DEMI - 4);
    }

    public static void accueil(class_3222 p, PeonState.Mine m) {
        if (!vierge(m)) return;
        ATTENTE.add(p.method_5667());
        Peon.avis(p, 1, "peon.ouverture.titre", "", "peon.ouverture.sous", "");
        PeonSons.cadeau(p);
    }

    public static void premierCoup(class_3222 p, PeonState.Mine m, class_2338 pos) {
        ATTENTE.remove(p.method_5667());
        Peon.avis(p, 1, "peon.ouverture.premier", "", "peon.ouverture.premier_sous", "");
        PeonSons.classement(p);
        p.method_51469().method_14199(PeonParticules.PIECE, pos.method_10263() + 0.5, pos.method_10264() + 0.8,
                pos.method_10260() + 0.5, 24, 0.4, 0.4, 0.4, 0.2);
    }

    /** Toutes les 30 s : rappel de frapper, pour les accueillies présentes dont la mine est encore vierge. */
    public static void tick(MinecraftServer server) {
        // Runs only on server ticks divisible by 600, which at 20 ticks per second is every 30 s,
        // and does nothing when no one is waiting.
        if (ATTENTE.isEmpty() || server.method_3780() % 600 != 0) return;
        PeonState st = PeonState.get(server);
        ATTENTE.removeIf(u -> {
            class_3222 p = server.method_3760().method_14602(u);
            // Returning true drops the entry, so offline players and mines that have since been
            // hit leave the set.
            if (p == null || !vierge(st.of(u))) return true;
            // The true flag sends the reminder as an overlay message above the hotbar rather than
            // into chat.
            p.method_7353(class_2561.method_43471("peon.ouverture.rappel").method_27692(class_124.field_1065), true);
            return false;
        });
    }
}
