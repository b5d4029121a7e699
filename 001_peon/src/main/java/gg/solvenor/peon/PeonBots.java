/*
 * Creates demo fake players at startup when the peon.bots system property asks for them. Each bot
 * gets a fixed UUID derived from its index and is recorded in BOTS first. It then receives a
 * rebuilt plot through Peon.rebatir and joins as an NPC at that plot's spawn. estUnBot lets other
 * code recognise these ids.
 */
package gg.solvenor.peon;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Des mineurs de démonstration qui peuplent les parcelles vides, seulement sur demande
 * (-Dpeon.bots=N, au plus 16 : les parcelles 0..15 que PeonEffaceur sait remettre à plat).
 * Ce sont de faux joueurs nommés Bot_N, chacun sur une parcelle bâtie ; ils ne cliquent
 * jamais, donc leur mine est oubliée au démarrage suivant (PeonState.oublieLesVides).
 */
public final class PeonBots {
    private PeonBots() {}

    private static final Logger LOG = LoggerFactory.getLogger("peon-bots");
    /**
     * A concurrent set, so estUnBot can read it while peuplerSiDemande adds to it.
     */
    private static final Set<UUID> BOTS = ConcurrentHashMap.newKeySet();

    public static boolean estUnBot(UUID id) { return id != null && BOTS.contains(id); }

    /** Pose les bots demandés par la propriété système peon.bots (rien sans elle). */
    public static void peuplerSiDemande(MinecraftServer server) {
        // Integer.getInteger gives 0 when the property is missing or not a number, and values
        // above 16 are cut down, so -Dpeon.bots=40 still places 16.
        int n = Math.min(16, Integer.getInteger("peon.bots", 0));
        if (n <= 0) return;
        class_3218 w = PeonWorlds.shared(server);
        if (w == null) return;
        for (int i = 0; i < n; i++) {
            // A name-based UUID from the index, so bot i gets the same id on every start.
            UUID id = UUID.nameUUIDFromBytes(("peon:bot:" + i).getBytes(StandardCharsets.UTF_8));
            // Known as a bot before anything else, so JOIN and every player loop skip it.
            BOTS.add(id);
            // Plot assigned and built while the bot is still offline: no staff, no sync.
            int plot = Peon.rebatir(server, id);
            class_2338 sp = PeonPlots.spawn(plot);
            // Placed at the block centre of the plot spawn (+0.5 on x and z), named Bot_1 upward.
            PeonNpcs.rejoint(w, id, "Bot_" + (i + 1), sp.method_10263() + 0.5, sp.method_10264(), sp.method_10260() + 0.5, PeonPlots.YAW);
        }
        LOG.info("[Peon] {} bots poses", n);
    }
}
