/*
 * Spawns a short-lived text display reading "+amount" at the hit point and records it in CHIFFRES.
 * tick raises each figure by its age and discards it after VIE ticks, or once the entity is gone.
 * montre caps each player at PAR_JOUEUR figures in flight by discarding the oldest first. oublie
 * drops one player's figures, and sweep clears tagged leftovers from a world.
 */
package gg.solvenor.peon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_2487;
import net.minecraft.class_2494;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5251;
import net.minecraft.class_8113;
import net.minecraft.server.MinecraftServer;

/**
 * Les chiffres qui montent au point de frappe : un TextDisplay tagué, qui s'élève une seconde puis disparaît.
 * Un gros coup (au moins 5 s de revenu, et 10 $) monte en or et plus grand.
 */
public final class PeonGains {
    private PeonGains() {}

    static final String TAG = "peon_gain";
    private static final int VIE = 20, PAR_JOUEUR = 8;

    private static final class Chiffre {
        /**
         * The start position is kept so each tick places the figure relative to where it spawned,
         * not to where it was last.
         */
        UUID joueur; class_8113.class_8123 d; double x, y, z; int age;
    }
    private static final List<Chiffre> CHIFFRES = new ArrayList<>();

    public static void montre(class_3218 w, class_3222 p, double x, double y, double z, double gain, double cps) {
        // Rejects zero, negative and NaN gains.
        if (!(gain > 0)) return;
        UUID id = p.method_5667();
        // Au-delà de 8 chiffres en vol pour ce joueur, le plus ancien s'efface.
        int n = 0;
        for (Chiffre c : CHIFFRES) if (c.joueur.equals(id)) n++;
        // CHIFFRES keeps insertion order, so the first matches are this player's oldest; with 8 in
        // flight one is removed and the new figure makes 8 again.
        for (Iterator<Chiffre> it = CHIFFRES.iterator(); n >= PAR_JOUEUR && it.hasNext(); ) {
            Chiffre c = it.next();
            if (c.joueur.equals(id)) { c.d.method_31472(); it.remove(); n--; }
        }
        class_8113.class_8123 d = class_1299.field_42457.method_5883(w);
        if (d == null) return;
        // With cps 1 the threshold is 10; with cps 4 it is 20, so a gain of 15 shows as normal and
        // a gain of 25 as big.
        boolean gros = gain >= Math.max(10.0, cps * 5.0);
        d.method_5808(x, y, z, 0f, 0f);
        d.method_5780(TAG);
        class_2487 nbt = d.method_5647(new class_2487());
        nbt.method_10582("billboard", "center");
        nbt.method_10582("alignment", "center");
        nbt.method_10569("background", 0);
        // A one-tick teleport duration lets the client smooth each per-tick repositioning.
        nbt.method_10569("teleport_duration", 1);
        class_2487 lum = new class_2487();
        // Brightness is fixed at 15 for both sky and block light, so the figure stays readable
        // underground.
        lum.method_10569("sky", 15);
        lum.method_10569("block", 15);
        nbt.method_10566("brightness", lum);
        nbt.method_10582("text", class_2561.class_2562.method_10867(class_2561.method_43470("+" + PeonEconomy.fmt(gain))
                .method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(gros ? 0xFFD060 : 0xE8EDF2))
                        .method_10982(gros)), w.method_30349()));
        // Big hits also grow from a scale of 0.8 to 1.2.
        float s = gros ? 1.2f : 0.8f;
        class_2487 tr = new class_2487();
        tr.method_10566("scale", floats(s, s, s));
        tr.method_10566("translation", floats(0f, 0f, 0f));
        tr.method_10566("left_rotation", floats(0f, 0f, 0f, 1f));
        tr.method_10566("right_rotation", floats(0f, 0f, 0f, 1f));
        nbt.method_10566("transformation", tr);
        d.method_5651(nbt);
        w.method_8649(d);
        Chiffre c = new Chiffre();
        c.joueur = id; c.d = d; c.x = x; c.y = y; c.z = z;
        CHIFFRES.add(c);
    }

    private static class_2499 floats(float... v) {
        class_2499 l = new class_2499();
        for (float f : v) l.add(class_2494.method_23244(f));
        return l;
    }

    /** Chaque tick : les chiffres montent de 0,05 bloc, et s'effacent au bout d'une seconde. */
    public static void tick(MinecraftServer server) {
        for (Iterator<Chiffre> it = CHIFFRES.iterator(); it.hasNext(); ) {
            Chiffre c = it.next();
            // The age runs 1 to 19 while the figure is shown; at 20 it is discarded, and also as
            // soon as the entity has been removed elsewhere.
            if (++c.age >= VIE || c.d.method_31481()) { c.d.method_31472(); it.remove(); continue; }
            // The height is the start plus 0.05 × age, so at age 19 the figure sits 0.95 block
            // above the hit.
            c.d.method_5808(c.x, c.y + 0.05 * c.age, c.z, 0f, 0f);
        }
    }

    public static void oublie(UUID joueur) {
        CHIFFRES.removeIf(c -> { if (!c.joueur.equals(joueur)) return false; c.d.method_31472(); return true; });
    }

    /** Efface les chiffres tagués restés dans le monde (redémarrage, plantage). */
    public static void sweep(class_3218 w) {
        List<class_1297> morts = new ArrayList<>();
        for (class_1297 e : w.method_27909()) if (e.method_5752().contains(TAG)) morts.add(e);
        for (class_1297 e : morts) e.method_31472();
        // Only entries whose entity is now removed leave the list; the others stay tracked.
        CHIFFRES.removeIf(c -> c.d.method_31481());
    }
}
