/*
 * Queues a prestige celebration for each player who gains prestige. prestige() sends the notice
 * and a sound at once and records a Fete entry. tick() is meant to run every server tick: it ages
 * the entries, fires sparks at age 10, and at age 30 rains coins, removes the entry and broadcasts
 * the announcement. Players are looked up by UUID on each tick, so one who leaves misses the
 * effects, but the server-wide announcement still goes out.
 */
package gg.solvenor.peon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

/**
 * La fête du prestige, en trois temps : l'annonce à la joueuse (tout de suite), une gerbe d'étincelles
 * (10 ticks), puis une pluie de pièces et l'annonce à tout le serveur (30 ticks).
 */
public final class PeonCelebration {
    private PeonCelebration() {}

    private static final class Fete {
        /**
         * The name and prestige are copied when the entry is queued, so the announcement does not
         * need the player to be online.
         */
        UUID joueur; String nom; int prestige, age;
    }
    /**
     * A static shared ArrayList with no locking, so prestige() and tick() must run on the same
     * thread.
     */
    private static final List<Fete> FETES = new ArrayList<>();

    public static void prestige(MinecraftServer server, class_3222 p, PeonState.Mine m) {
        Peon.avis(p, 1, "peon.prestige.titre", Integer.toString(m.prestige),
                "peon.prestige.sous", "x" + PeonEconomy.fmt(PeonEconomy.prestigeMult(m.prestige)));
        p.method_17356(class_3417.field_14702, class_3419.field_15248, 1f, 1f);
        Fete f = new Fete();
        f.joueur = p.method_5667(); f.nom = p.method_7334().getName(); f.prestige = m.prestige;
        FETES.add(f);
    }

    public static void tick(MinecraftServer server) {
        for (Iterator<Fete> it = FETES.iterator(); it.hasNext(); ) {
            Fete f = it.next();
            f.age++;
            class_3222 p = server.method_3760().method_14602(f.joueur);
            // Sparks only happen on the exact tick the entry reaches 10, and only if the player is
            // online at that moment.
            if (f.age == 10 && p != null) {
                p.method_51469().method_14199(PeonParticules.ETINCELLE, p.method_23317(), p.method_23318() + 1.2, p.method_23321(),
                        40, 0.8, 1.0, 0.8, 0.08);
                p.method_17356(class_3417.field_14917, class_3419.field_15248, 1f, 1.2f);
            }
            if (f.age < 30) continue;
            // Removed through the iterator so the running loop stays valid.
            it.remove();
            if (p != null) {
                p.method_51469().method_14199(PeonParticules.PIECE, p.method_23317(), p.method_23318() + 2.0, p.method_23321(),
                        60, 1.2, 0.6, 1.2, 0.25);
                p.method_51469().method_14199(class_2398.field_11220, p.method_23317(), p.method_23318() + 1.2, p.method_23321(),
                        30, 0.8, 0.8, 0.8, 0.3);
            }
            class_2561 annonce = class_2561.method_43469("peon.prestige.annonce", f.nom, f.prestige).method_27692(class_124.field_1065);
            // Skips NPCs; every other online player gets the message, the celebrated player
            // included.
            for (class_3222 q : server.method_3760().method_14571())
                if (!PeonNpcs.isNpc(q.method_5667())) q.method_7353(annonce, false);
        }
    }
}
