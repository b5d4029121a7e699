/*
 * Keeps one floating text marker per tutorial player above the position PeonTuto.cible returns.
 * Every 10 ticks, tick discards the markers of offline players, then places, moves or removes the
 * marker of each online non-NPC player in the shared mine world. valide removes every marker at a
 * completed position, with a particle burst and a sound. REPERES maps each player UUID to its
 * current position and display, and sweep clears both the tagged entities and the map.
 */
package gg.solvenor.peon;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5251;
import net.minecraft.class_8113;
import net.minecraft.server.MinecraftServer;

/**
 * Les repères du tuto : une flèche flottante au-dessus de l'endroit que l'étape en cours nomme
 * ({@link PeonTuto#cible}). Elle suit la cible (la faille bouge) et s'efface, dans un éclat,
 * quand l'étape est validée.
 */
public final class PeonReperes {
    private PeonReperes() {}

    private static final String TAG = "peon_repere";

    private record Repere(class_2338 pos, class_8113.class_8123 fleche) {}

    private static final Map<UUID, Repere> REPERES = new HashMap<>();

    /** L'étape dont c'était la cible est faite : éclat et son, et la flèche de ce lieu part. */
    public static void valide(class_3218 w, class_2338 pos) {
        // Removes every player's marker at that position, not just one, since several players can
        // share a target.
        REPERES.values().removeIf(r -> {
            if (!r.pos().equals(pos)) return false;
            r.fleche().method_31472();
            return true;
        });
        // The burst and the sound play even when no marker stood there.
        w.method_14199(class_2398.field_11220, pos.method_10263() + 0.5, pos.method_10264() + 1.5, pos.method_10260() + 0.5,
                30, 0.5, 0.6, 0.5, 0.2);
        w.method_8396(null, pos, class_3417.field_14709, class_3419.field_15245, 0.8f, 1.6f);
    }

    public static void retire(UUID id) {
        Repere r = REPERES.remove(id);
        if (r != null) r.fleche().method_31472();
    }

    public static void sweep(class_3218 w) {
        PeonFx.balaie(w, TAG);
        REPERES.clear();
    }

    /** Toutes les 10 ticks : pose, déplace ou retire la flèche de chaque joueuse en tuto. */
    public static void tick(MinecraftServer server) {
        if (server.method_3780() % 10 != 0) return;
        // Offline players are handled first, so their displays are discarded before markers are
        // rebuilt for those still online.
        REPERES.keySet().removeIf(u -> {
            if (server.method_3760().method_14602(u) != null) return false;
            REPERES.get(u).fleche().method_31472();
            return true;
        });
        class_3218 mine = PeonWorlds.shared(server);
        PeonState s = PeonState.get(server);
        for (class_3222 p : server.method_3760().method_14571()) {
            UUID id = p.method_5667();
            if (PeonNpcs.isNpc(id)) continue;
            PeonState.Mine m = s.of(id);
            // Players outside the shared mine get a null target and lose their marker.
            class_2338 c = p.method_51469() == mine ? PeonTuto.cible(id, m) : null;
            Repere r = REPERES.get(id);
            if (c == null) { retire(id); continue; }
            // A marker is left as it is only when the target has not moved and its display still
            // exists. Otherwise it is removed and spawned again, which is how it follows a moving
            // target.
            if (r != null && r.pos().equals(c) && !r.fleche().method_31481()) continue;
            retire(id);
            class_8113.class_8123 d = PeonFx.texte(mine, c.method_10263() + 0.5, c.method_10264() + 1.8, c.method_10260() + 0.5, TAG, 1.6f,
                    class_2561.method_43470("\u25bc").method_10862(class_2583.field_24360
                            .method_27703(class_5251.method_27717(0xFFC24A)).method_10982(true)));
            // If PeonFx.texte returns null, no entry is stored and the next pass tries again.
            if (d != null) REPERES.put(id, new Repere(c, d));
        }
    }
}
