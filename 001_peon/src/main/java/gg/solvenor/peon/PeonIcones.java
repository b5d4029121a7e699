/*
 * Places four large coloured glyphs above a mine's stations, one text display each through
 * PeonFx.texte. They are kept per owner in ICONES, together with the world and origin they were
 * laid at. ensure does nothing when that set is intact; otherwise it tears the set down and lays
 * all four again. tick, every 40 ticks, discards the glyphs of owners who are offline and calls
 * ensure for each online non-NPC player whose mine is built.
 */
package gg.solvenor.peon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5251;
import net.minecraft.class_8113;
import net.minecraft.server.MinecraftServer;

/**
 * Les icônes des postes d'une mine : un grand glyphe flottant, haut au-dessus de l'entrepôt,
 * du treuil, du nouveau puits et du wagon, pour les repérer de loin.
 */
public final class PeonIcones {
    private PeonIcones() {}

    private static final String TAG = "peon_icone";
    /** Postes (relatifs à l'origine de la mine), leur glyphe et sa couleur. */
    private static final class_2338[] POSTES = {
            PeonMineBuilder.WAREHOUSE_PANEL, PeonMineBuilder.ELEVATOR_PANEL, PeonMineBuilder.NEW_SHAFT_PANEL, PeonWagon.POSTE};
    private static final String[] GLYPHES = {"$", "\u21c5", "\u26cf", "\u26df"};
    private static final int[] TEINTES = {0xF7BD57, 0x7FD4FF, 0xE8EDF2, 0x7BE38B};

    private record Icones(class_3218 w, class_2338 o, List<class_8113.class_8123> glyphes) {}

    private static final Map<UUID, Icones> ICONES = new HashMap<>();

    /** Pose les icônes de la mine, ou les repose si l'une manque ou si la mine a bougé. */
    public static void ensure(class_3218 w, class_2338 o, UUID owner) {
        if (w == null) return;
        Icones ic = ICONES.get(owner);
        // The set is reused only if the world and origin match and no glyph is flagged by
        // method_31481; a single missing glyph rebuilds all four.
        if (ic != null && ic.w() == w && ic.o().equals(o) && ic.glyphes().stream().noneMatch(d -> d.method_31481())) return;
        retire(owner);
        List<class_8113.class_8123> l = new ArrayList<>();
        for (int i = 0; i < POSTES.length; i++) {
            class_2338 b = o.method_10081(POSTES[i]);
            // Set 3.2 above the centre of the station block at scale 2.2, higher than the 1.9 used
            // by PeonFx's floaters.
            class_8113.class_8123 d = PeonFx.texte(w, b.method_10263() + 0.5, b.method_10264() + 3.2, b.method_10260() + 0.5, TAG, 2.2f,
                    class_2561.method_43470(GLYPHES[i]).method_10862(class_2583.field_24360
                            .method_27703(class_5251.method_27717(TEINTES[i])).method_10982(true)));
            // A failed creation is simply left out, so the list can hold fewer than four glyphs.
            if (d != null) l.add(d);
        }
        ICONES.put(owner, new Icones(w, o, l));
    }

    public static void retire(UUID owner) {
        Icones ic = ICONES.remove(owner);
        if (ic != null) ic.glyphes().forEach(d -> d.method_31472());
    }

    /** Au démarrage : les icônes restées dans le monde partent, la table est vidée. */
    public static void sweep(class_3218 w) {
        PeonFx.balaie(w, TAG);
        ICONES.clear();
    }

    /**
     * Toutes les 40 ticks : chaque joueuse en ligne dont la mine est bâtie retrouve ses icônes
     * (le balayage de connexion les ôte) ; celles des absentes sont retirées.
     */
    public static void tick(MinecraftServer server) {
        if (server.method_3780() % 40 != 0) return;
        // Removing through the key set also removes the map entry; the glyphs are discarded first,
        // while ICONES.get(u) still finds them.
        ICONES.keySet().removeIf(u -> {
            if (server.method_3760().method_14602(u) != null) return false;
            ICONES.get(u).glyphes().forEach(d -> d.method_31472());
            return true;
        });
        PeonState s = PeonState.get(server);
        for (class_3222 p : server.method_3760().method_14571()) {
            if (PeonNpcs.isNpc(p.method_5667())) continue;
            PeonState.Mine m = s.of(p.method_5667());
            // Icons always go into PeonWorlds.shared, at the origin obtained from m.minePos
            // through class_2338.method_10092.
            if (m.built()) ensure(PeonWorlds.shared(server), class_2338.method_10092(m.minePos), p.method_5667());
        }
    }
}
