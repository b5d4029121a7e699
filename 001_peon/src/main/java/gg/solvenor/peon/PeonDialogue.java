/*
 * Handles a player talking to a staff entity. Each call sends a Parole packet with the next line
 * for that role and floats the same line as a text bubble above the speaker for a fixed time. Two
 * static maps keyed by player UUID carry state between calls: SUITE holds the next line index per
 * role, and BULLES holds the one live bubble. tick must run regularly to expire bubbles, sweep
 * clears leftovers tagged with TAG in a world, and oublie drops everything kept for one player.
 */
package gg.solvenor.peon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8113;
import net.minecraft.server.MinecraftServer;

/**
 * Ce que dit le personnel quand on lui parle : une réplique (paquet Parole, affichée chez la
 * joueuse) et une bulle au-dessus de sa tête, pour qui passe. Les répliques d'un rôle défilent
 * dans l'ordre, par joueuse, sans se répéter d'une fois sur l'autre.
 */
public final class PeonDialogue {
    private PeonDialogue() {}

    private static final String TAG = "peon_parole";
    /** Répliques par rôle (clés peon.dialogue.<role>.<n>). */
    private static final int REPLIQUES = 4;
    /** Durée d'une réplique et de sa bulle, en ticks. */
    private static final int DUREE = 100;
    /** Les mineurs, par galerie. */
    private static final String[] MINEURS = {"Gaston", "Lucien", "Marcel", "Firmin", "Anatole", "Honore", "Celestin", "Edmond"};

    private record Bulle(class_8113.class_8123 d, long fin) {}

    /** Joueuse → rôle → prochaine réplique. */
    private static final Map<UUID, Map<String, Integer>> SUITE = new HashMap<>();
    /** Joueuse → bulle en cours (une seule à la fois). */
    private static final Map<UUID, Bulle> BULLES = new HashMap<>();

    public static void parlePeon(class_3222 p, class_1297 e, int galerie) {
        // floorMod keeps any gallery index inside the name table, even a negative one: gallery 9
        // speaks as Lucien and gallery −1 as Edmond.
        dit(p, e, MINEURS[Math.floorMod(galerie, MINEURS.length)], "mineur", 0xE8C07A);
    }

    public static void parleLiftier(class_3222 p, class_1297 e) { dit(p, e, "Leon", "liftier", 0x7FD4FF); }

    public static void parleVendeur(class_3222 p, class_1297 e) { dit(p, e, "Maurice", "vendeur", 0x7BE38B); }

    public static void parleTroqueur(class_3222 p, class_1297 e) { dit(p, e, "Ernest", "troqueur", 0xC08BFF); }

    private static void dit(class_3222 p, class_1297 e, String nom, String role, int teinte) {
        Map<String, Integer> s = SUITE.computeIfAbsent(p.method_5667(), k -> new HashMap<>());
        // The index read here is used now and the one after it is stored, so the lines run 0, 1,
        // 2, 3 and then wrap to 0; a first talk always uses 0.
        int n = s.getOrDefault(role, 0);
        s.put(role, (n + 1) % REPLIQUES);
        String cle = "peon.dialogue." + role + "." + n;
        PeonNet.envoie(p, new PeonNet.Parole(nom, "peon.role." + role, cle, DUREE, teinte));
        // La bulle : une seule par joueuse, remplacée à chaque réplique.
        efface(p.method_5667());
        if (!(e.method_37908() instanceof class_3218 w)) return;
        // The bubble sits 2.3 blocks above the entity's position and carries TAG, so sweep can
        // find it after a restart.
        class_8113.class_8123 d = PeonFx.texte(w, e.method_23317(), e.method_23318() + 2.3, e.method_23321(), TAG, 0.8f,
                class_2561.method_43471(cle));
        // If PeonFx.texte returns null, nothing is tracked and only the packet went out; otherwise
        // the bubble expires DUREE ticks from now, counted in that world's time.
        if (d != null) BULLES.put(p.method_5667(), new Bulle(d, w.method_8510() + DUREE));
    }

    private static void efface(UUID id) {
        Bulle b = BULLES.remove(id);
        if (b != null) b.d().method_31472();
    }

    public static void oublie(UUID id) {
        SUITE.remove(id);
        efface(id);
    }

    /** Au démarrage : les bulles restées dans le monde partent. */
    public static void sweep(class_3218 w) {
        PeonFx.balaie(w, TAG);
        BULLES.clear();
    }

    /** Les bulles échues s'effacent. */
    public static void tick(MinecraftServer server) {
        if (BULLES.isEmpty()) return;
        // The loop runs over a copy of the keys because efface removes entries from BULLES during
        // it.
        for (UUID id : new ArrayList<>(BULLES.keySet())) {
            Bulle b = BULLES.get(id);
            // A bubble goes once its entity has been removed or its own world's time has reached
            // the stored end tick.
            if (b.d().method_31481() || b.d().method_37908().method_8510() >= b.fin()) efface(id);
        }
    }
}
