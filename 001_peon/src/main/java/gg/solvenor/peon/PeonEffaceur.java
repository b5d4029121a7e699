package gg.solvenor.peon;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Remet a plat, un chunk par tick, les zones des parcelles 0..15 sur lesquelles
 * aucun joueur n'a mine, puis retire les entites peon qui s'y trouvent. Ne se
 * fait qu'une fois par monde (PeonState.botsEffaces).
 *
 * Les parcelles ou un joueur a mine ne sont jamais touchees.
 */
public final class PeonEffaceur {
    private PeonEffaceur() {
    }

    private static final Logger LOG = LoggerFactory.getLogger("peon-effaceur");

    /** Derniere parcelle traitee (les parcelles 0..15). */
    private static final int DERNIER_PLOT = 15;
    /** Demi-largeur de la zone remise a plat autour de l'origine d'une parcelle. */
    private static final int DEMI_ZONE = 39;
    private static final int BAS = -64;
    /** Hauteur (exclue) jusqu'ou la zone est remise a plat. */
    private static final int HAUT = 200;

    private static final Deque<class_1923> A_FAIRE = new ArrayDeque<>();
    /** Les zones remises a plat ; les entites peon qui s'y trouvent sont retirees a la fin. */
    private static final List<class_238> ZONES = new ArrayList<>();
    private static boolean lance = false;
    private static boolean fini = false;
    private static int faits = 0;

    /** Liste les chunks a remettre a plat, sauf si c'est deja fait pour ce monde. */
    public static void preparer(MinecraftServer server) {
        PeonState etat = PeonState.get(server);
        // A non-zero flag means the pass already ran for this world. Setting fini makes tick
        // return at once, and ZONES stays empty.
        if (etat.botsEffaces != 0) {
            fini = true;
            return;
        }
        Set<Integer> pris = new HashSet<>();
        for (PeonState.Mine m : etat.mines.values()) {
            // A plot is protected only by a mine with a non-negative plot and at least one click.
            if (m.plot >= 0 && m.clicks > 0) {
                pris.add(m.plot);
            }
        }
        // A set, because neighbouring zones can share chunks, and each chunk must be queued once.
        Set<class_1923> chunks = new HashSet<>();
        int parcelles = 0;
        for (int plot = 0; plot <= DERNIER_PLOT; plot++) {
            if (pris.contains(plot)) {
                continue;
            }
            class_2338 origine = PeonPlots.origin(plot);
            int x0 = origine.method_10263() - DEMI_ZONE;
            int x1 = origine.method_10263() + DEMI_ZONE;
            int z0 = origine.method_10260() - DEMI_ZONE;
            int z1 = origine.method_10260() + DEMI_ZONE;
            // Zones never cross into the strip x -7..7. Example: origin x 20 gives x0 -19, which
            // is raised to 8, and x1 stays 59.
            if (origine.method_10263() < 0) {
                x1 = Math.min(x1, -8);
            } else {
                x0 = Math.max(x0, 8);
            }
            // x0..x1 and z0..z1 are inclusive while the box maximum is exclusive, hence the +1.
            ZONES.add(new class_238(x0, BAS, z0, x1 + 1, HAUT, z1 + 1));
            // >> 4 rounds toward negative infinity, so z0 -19 gives chunk -2, not -1.
            for (int cx = x0 >> 4; cx <= x1 >> 4; cx++) {
                for (int cz = z0 >> 4; cz <= z1 >> 4; cz++) {
                    chunks.add(new class_1923(cx, cz));
                }
            }
            parcelles++;
        }
        A_FAIRE.addAll(chunks);
        lance = true;
        LOG.info("[effaceur] {} parcelles sans joueur a remettre a plat, {} chunks, un par tick",
                parcelles, A_FAIRE.size());
    }

    public static void tick(MinecraftServer server) {
        // Nothing happens until preparer has run, or after the pass is done.
        if (!lance || fini) {
            return;
        }
        class_3218 w = PeonWorlds.shared(server);
        // Without the shared world the queue is left untouched and retried next tick.
        if (w == null) {
            return;
        }
        // One chunk per tick. The tick that finds the queue empty does the entity pass instead.
        class_1923 c = A_FAIRE.pollFirst();
        if (c == null) {
            // Plus rien a remettre a plat : on retire les entites peon des zones, puis on note que c'est fait.
            int e = 0;
            for (class_238 z : ZONES) {
                // Entities tagged "peon_train" are kept. Any other entity with a tag starting with
                // "peon" is removed, but not on a plot claimed during the pass (as for its blocks).
                for (class_1297 en : w.method_8333(null, z, candidat -> !candidat.method_5752().contains("peon_train")
                        && !prise(server, candidat.method_31477(), candidat.method_31479())
                        && candidat.method_5752().stream().anyMatch(t -> t.startsWith("peon")))) {
                    en.method_31472();
                    e++;
                }
            }
            PeonState st = PeonState.get(server);
            // The flag is saved only after entity removal, so stopping earlier redoes the whole
            // pass on the next start.
            st.botsEffaces = 1;
            st.method_80();
            fini = true;
            LOG.info("[effaceur] termine : {} chunks remis a plat, {} entites retirees", faits, e);
            return;
        }
        w.method_8497(c.field_9181, c.field_9180);
        class_2680 bedrock = class_2246.field_9987.method_9564();
        class_2680 deepslate = class_2246.field_28888.method_9564();
        class_2680 stone = class_2246.field_10340.method_9564();
        class_2680 terre = PeonSols.TERRE.method_9564();
        class_2680 herbe = PeonSols.HERBE.method_9564();
        class_2680 air = class_2246.field_10124.method_9564();
        class_2338.class_2339 pos = new class_2338.class_2339();
        // Envoi aux clients, sans mise a jour des voisins ni drops.
        int flags = 50;
        for (int x = c.method_8326(); x <= c.method_8327(); x++) {
            for (int z = c.method_8328(); z <= c.method_8329(); z++) {
                // Columns of a chunk lying outside every zone, such as the x -7..7 strip, are left
                // as they are.
                if (!dansUneZone(x, z) || prise(server, x, z)) {
                    continue;
                }
                for (int y = BAS; y < HAUT; y++) {
                    // Layers: bedrock at -64, deepslate -63..-40, stone -39..58, terre 59..62,
                    // herbe at 63, air 64..199.
                    class_2680 voulu = y == BAS ? bedrock
                            : y <= -40 ? deepslate
                            : y <= 58 ? stone
                            : y <= 62 ? terre
                            : y == 63 ? herbe
                            : air;
                    pos.method_10103(x, y, z);
                    // Only blocks whose state differs are written, so already-flat columns cost no
                    // updates.
                    if (w.method_8320(pos) != voulu) {
                        w.method_8652(pos, voulu, flags);
                    }
                }
            }
        }
        faits++;
    }

    /** Une parcelle prise depuis preparer (une nouvelle venue batie a la connexion) n'est plus remise a plat. */
    private static boolean prise(MinecraftServer server, int x, int z) {
        for (PeonState.Mine m : PeonState.get(server).mines.values()) {
            if (m.plot < 0) continue;
            class_2338 o = PeonPlots.origin(m.plot);
            if (Math.abs(x - o.method_10263()) <= DEMI_ZONE && Math.abs(z - o.method_10260()) <= DEMI_ZONE) return true;
        }
        return false;
    }

    private static boolean dansUneZone(int x, int z) {
        for (class_238 zone : ZONES) {
            if (x >= zone.field_1323 && x < zone.field_1320 && z >= zone.field_1321 && z < zone.field_1324) {
                return true;
            }
        }
        return false;
    }
}
