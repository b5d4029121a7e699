/*
 * Shows a small item display for each hit block and moves it toward the player who hit it. lache
 * creates and tags one display per hit. tick moves it along a straight path each tick and discards
 * it after VIE ticks. sweep removes tagged displays left in the world. ECLATS is a static list
 * shared by all three methods and capped at MAX entries.
 */
package gg.solvenor.peon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_8113;
import net.minecraft.server.MinecraftServer;

/**
 * La récolte : le bloc frappé lâche un petit objet (ItemDisplay tagué, jamais ramassable) qui file vers
 * le joueur en 12 ticks puis disparaît. Purement visuel.
 */
public final class PeonRecolte {
    private PeonRecolte() {}

    static final String TAG = "peon_recolte";
    /**
     * VIE is the lifetime in ticks and MAX the most displays alive at once; hits beyond MAX spawn
     * nothing.
     */
    private static final int VIE = 12, MAX = 64;

    private static final class Eclat {
        /**
         * x, y and z are the fixed starting point at the centre of the hit block; each step is
         * worked out from there, not from the current position.
         */
        class_8113.class_8122 d; UUID joueur; double x, y, z; int age;
    }
    private static final List<Eclat> ECLATS = new ArrayList<>();

    public static void lache(class_3218 w, class_2338 pos, class_3222 p, class_2248 bloc) {
        if (ECLATS.size() >= MAX) return;
        class_8113.class_8122 d = class_1299.field_42456.method_5883(w);
        if (d == null) return;
        Eclat e = new Eclat();
        e.d = d; e.joueur = p.method_5667();
        e.x = pos.method_10263() + 0.5; e.y = pos.method_10264() + 0.5; e.z = pos.method_10260() + 0.5;
        d.method_5808(e.x, e.y, e.z, 0f, 0f);
        d.method_5780(TAG);
        // Reads the display's current NBT, adds the item and display settings, and loads it back,
        // so fields that are not set here keep their values.
        class_2487 nbt = d.method_5647(new class_2487());
        class_2487 item = new class_2487();
        // The item id comes from the block's item form, looked up in the item registry.
        item.method_10582("id", class_7923.field_41178.method_10221(bloc.method_8389()).toString());
        item.method_10569("count", 1);
        nbt.method_10566("item", item);
        nbt.method_10582("billboard", "center");
        // A teleport duration of 1 lets clients smooth each per-tick move.
        nbt.method_10569("teleport_duration", 1);
        d.method_5651(nbt);
        w.method_8649(d);
        ECLATS.add(e);
    }

    /** Chaque tick : l'éclat glisse vers le joueur (ou reste sur place s'il est parti), et s'efface au bout de 12 ticks. */
    public static void tick(MinecraftServer server) {
        for (Iterator<Eclat> it = ECLATS.iterator(); it.hasNext(); ) {
            Eclat e = it.next();
            class_3222 p = server.method_3760().method_14602(e.joueur);
            // The age goes up before the check, so a display moves at most 11 times and is
            // discarded on its 12th tick. It is also dropped if it was already removed or its
            // player is offline.
            if (++e.age >= VIE || e.d.method_31481() || p == null) { e.d.method_31472(); it.remove(); continue; }
            class_243 cible = p.method_19538();
            // Example: at age 6, t = 0.5, so the display sits halfway between the block centre and
            // a point one block above the player's feet.
            double t = (double) e.age / VIE;
            e.d.method_5808(e.x + (cible.field_1352 - e.x) * t, e.y + (cible.field_1351 + 1.0 - e.y) * t,
                    e.z + (cible.field_1350 - e.z) * t, 0f, 0f);
        }
    }

    /** Efface les éclats tagués restés dans le monde. */
    public static void sweep(class_3218 w) {
        List<class_1297> morts = new ArrayList<>();
        // Tagged entities are collected first and discarded afterwards, so the world's entity list
        // does not change while it is being walked.
        for (class_1297 e : w.method_27909()) if (e.method_5752().contains(TAG)) morts.add(e);
        for (class_1297 e : morts) e.method_31472();
        ECLATS.removeIf(e -> e.d.method_31481());
    }
}
