package gg.solvenor.peon;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1303;
import net.minecraft.class_1542;
import net.minecraft.class_1665;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LE BALAI — ramasse les objets au sol, les orbes d'experience et les
 * projectiles plantes dans tous les mondes, toutes les cinq minutes,
 * annonce d'avance aux joueurs.
 */
public final class PeonNettoyage {

    private static final Logger LOG = LoggerFactory.getLogger("peon-balai");

    private static final long PERIODE = 5 * 60_000L;
    private static final long AVANT_1 = 30_000L;     // "dans 30 s"
    private static final long AVANT_2 = 10_000L;     // "dans 10 s"
    /** Un objet au sol depuis moins de 600 ticks (30 s) ne se ramasse pas. */
    private static final int AGE_MINIMUM = 600;

    private static long prochain = 0;
    private static boolean dit1 = false;
    private static boolean dit2 = false;

    public static void tick(MinecraftServer server) {
        long now = System.currentTimeMillis();
        // The first tick only schedules. The first sweep comes 60 s later, with both warnings
        // before it.
        if (prochain == 0) {
            // premier passage une minute apres le demarrage
            prochain = now + 60_000L;
            return;
        }
        long reste = prochain - now;
        // After a long stall, both warnings and the sweep can all fire on the same tick.
        if (reste <= AVANT_1 && !dit1) {
            dit1 = true;
            annonce(server, 30);
        }
        if (reste <= AVANT_2 && !dit2) {
            dit2 = true;
            annonce(server, 10);
        }
        if (reste > 0) return;

        int n = balaie(server, true);
        // Scheduled from now, not from prochain, so a late sweep never causes a catch-up burst.
        prochain = now + PERIODE;
        dit1 = false;
        dit2 = false;
        // Players get no message when nothing was collected.
        if (n <= 0) return;
        for (class_3222 p : server.method_3760().method_14571()) {
            if (PeonNpcs.isNpc(p.method_5667())) continue;
            p.method_7353(class_2561.method_43469("peon.balai.fait", (Object) n)
                    .method_27692(class_124.field_1080), true);
        }
    }

    private static void annonce(MinecraftServer server, int secondes) {
        for (class_3222 p : server.method_3760().method_14571()) {
            if (PeonNpcs.isNpc(p.method_5667())) continue;
            p.method_7353(class_2561.method_43469("peon.balai.bientot", (Object) secondes)
                    .method_27692(class_124.field_1080), true);
        }
    }

    /**
     * Ramasse les entites a balayer de TOUS les mondes. Rend le compte.
     * Retire aussi le train du monde partage et oublie les mines vides
     * a CHAQUE passage.
     */
    public static int balaie(MinecraftServer server, boolean journal) {
        int total = 0;
        Map<String, Integer> compte = new LinkedHashMap<>();
        for (class_3218 w : server.method_3738()) {
            // La liste d'abord, la suppression apres : on ne retire rien
            // pendant qu'on parcourt les entites du monde.
            List<class_1297> aJeter = new ArrayList<>();
            for (class_1297 e : w.method_27909()) {
                if (!balayable(e)) continue;
                aJeter.add(e);
                if (e instanceof class_1542 it) {
                    String nom = it.method_6983().method_7909().toString();
                    // Item stacks are counted per item with their stack sizes summed. total counts
                    // entities, not items.
                    compte.merge(nom, it.method_6983().method_7947(), Integer::sum);
                }
            }
            // Removal happens only after the loop over the world's entities ends.
            for (class_1297 e : aJeter) e.method_31472();
            total += aJeter.size();
        }
        // The train and the empty mines are handled on every call, even when journal is false or
        // nothing was collected.
        class_3218 partage = PeonWorlds.shared(server);
        if (partage != null) PeonTrain.retire(partage);
        // L'etat, lui aussi : les mines VIDES oubliees, sauf celles des joueurs en ligne
        // (une nouvelle venue sans clic garde la parcelle ou elle se tient).
        java.util.Set<java.util.UUID> enLigne = new java.util.HashSet<>();
        for (class_3222 p : server.method_3760().method_14571()) enLigne.add(p.method_5667());
        int vides = PeonState.get(server).oublieLesVides(enLigne);
        if (vides > 0) {
            LOG.info("[balai] {} mines sans aucune trace de jeu oubliees", vides);
        }
        if (journal && total > 0) {
            StringBuilder sb = new StringBuilder();
            // Largest counts first, at most three in the log line.
            compte.entrySet().stream()
                    .sorted((a, b) -> b.getValue() - a.getValue())
                    .limit(3)
                    .forEach(e -> sb.append(' ').append(e.getKey()).append(" x").append(e.getValue()));
            LOG.info("[balai] {} entites ramassees —{}", total,
                    sb.length() == 0 ? " (pas d'objets)" : sb);
        }
        return total;
    }

    /** Jamais les entites taguees "peon..." ni celles qui portent un nom.
     *  Se ramassent : les objets au sol assez vieux, les orbes d'experience
     *  et les projectiles tombes au sol. */
    private static boolean balayable(class_1297 e) {
        // Tags are checked before anything else, so a "peon" tag protects every kind of entity.
        for (String t : e.method_5752()) {
            if (t.startsWith("peon")) return false;
        }
        if (e.method_16914()) return false;
        if (e instanceof class_1542 it) {
            // Age is in ticks. 600 ticks keep a drop for at least 30 s.
            return it.method_6985() >= AGE_MINIMUM;
        }
        if (e instanceof class_1303) return true;
        // An arrow still in flight is kept.
        return e instanceof class_1665 p && p.method_24828();
    }

    private PeonNettoyage() {}
}
