/*
 * Runs from the server tick and keeps survival players in the Peon worlds alive. Every tenth tick
 * it resets each eligible player's health to its maximum. A player who has fallen below the bottom
 * of the world is moved to the shared mine world, onto her plot's spawn point, or to a fixed point
 * on the alley if she has no plot. She then hears the arrival sound.
 */
package gg.solvenor.peon;

import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Le confort de survie dans les mondes Peon : on n'y meurt pas. Une joueuse blessée y est
 * soignée, une joueuse tombée sous le monde est repêchée sur sa parcelle (ou à l'allée).
 * Créatif et spectatrices ne sont pas concernés.
 */
public final class PeonSurvie {
    private PeonSurvie() {}

    /** Rien à enregistrer : tout passe par tick. Appelé en premier pour charger la classe tôt. */
    public static void init() {}

    /** Toutes les 10 ticks. */
    public static void tick(MinecraftServer server) {
        // The check runs on every tenth server tick, not on every tick.
        if (server.method_3780() % 10 != 0) return;
        for (class_3222 p : server.method_3760().method_14571()) {
            // NPCs, creative players and spectators are skipped before the world is even checked.
            if (PeonNpcs.isNpc(p.method_5667()) || p.method_7337() || p.method_7325()) continue;
            class_3218 w = p.method_51469();
            if (!PeonWorlds.estPeon(w)) continue;
            // Soin : la vie remise au maximum (sans effet si elle l'est déjà).
            p.method_6033(p.method_6063());
            // The trigger is anything below one block above the world's minimum height.
            if (p.method_23318() < w.method_31607() + 1) {
                PeonState.Mine m = PeonState.get(server).of(p.method_5667());
                class_3218 mine = PeonWorlds.shared(server);
                // A negative plot means the player has none, so she is sent to the fixed point
                // 0.5, 64, 0.5 with yaw 90 instead.
                if (m.plot >= 0) {
                    class_2338 sp = PeonPlots.spawn(m.plot);
                    p.method_14251(mine, sp.method_10263() + 0.5, sp.method_10264(), sp.method_10260() + 0.5, PeonPlots.YAW, 0f);
                } else {
                    p.method_14251(mine, 0.5, 64.0, 0.5, 90f, 0f);
                }
                // The world is read again after the move, so the sound plays in the world she
                // arrives in.
                PeonSons.arrivee(p.method_51469(), p);
            }
        }
    }
}
