/*
 * Spawns impact effects: expanding dust rings, dust columns and screen shake. frappe() pairs a
 * ring with a shake. Rings are queued in ONDES and drawn by tick(), one circle per tick for six
 * ticks with a radius growing linearly to the full value. Columns and shakes take effect
 * immediately. tick() must run every server tick, or queued rings never appear and are never
 * dropped.
 */
package gg.solvenor.peon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2390;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.joml.Vector3f;

/**
 * Ondes de choc (anneaux de poussière colorée qui s'élargissent sur quelques ticks),
 * colonnes de poussière et secousse d'écran (paquet Choc vers les joueuses proches).
 */
public final class PeonChoc {
    private PeonChoc() {}

    /** Durée d'une onde, en ticks. */
    private static final int DUREE = 6;
    /** Portée de la secousse, en blocs. */
    private static final double PORTEE = 12.0;

    private static final class Onde {
        final class_3218 w; final class_243 c; final double rayon; final class_2390 poussiere;
        int age;
        Onde(class_3218 w, class_243 c, double rayon, Vector3f teinte) {
            // The dust option is built once per wave, at scale 1.1, and reused for every grain of
            // every circle.
            this.w = w; this.c = c; this.rayon = rayon; this.poussiere = new class_2390(teinte, 1.1f);
        }
    }

    private static final List<Onde> ONDES = new ArrayList<>();

    /** Un impact : une onde au sol et une secousse de la force donnée. */
    public static void frappe(class_3218 w, class_243 centre, double rayon, double force, Vector3f teinte) {
        anneau(w, centre, rayon, teinte);
        secoue(w, centre, force);
    }

    /** Une onde seule, sans secousse. */
    public static void anneau(class_3218 w, class_243 centre, double rayon, Vector3f teinte) {
        // A null world or a radius of zero or less queues nothing.
        if (w == null || rayon <= 0) return;
        ONDES.add(new Onde(w, centre, rayon, teinte));
    }

    /** Une colonne de poussière qui monte du bloc. */
    public static void colonne(class_3218 w, class_2338 pos, Vector3f teinte) {
        class_2390 d = new class_2390(teinte, 1.4f);
        // Eight puffs rise 0.35 blocks apart, from 0.3 to 2.75 above the block's base, centred on
        // the block.
        for (int i = 0; i < 8; i++)
            w.method_14199(d, pos.method_10263() + 0.5, pos.method_10264() + 0.3 + i * 0.35, pos.method_10260() + 0.5,
                    3, 0.18, 0.05, 0.18, 0.0);
    }

    /** Secoue l'écran des vraies joueuses à portée, d'autant moins qu'elles sont loin. */
    public static void secoue(class_3218 w, class_243 centre, double force) {
        if (w == null || force <= 0) return;
        for (class_3222 p : w.method_18456()) {
            if (PeonNpcs.isNpc(p.method_5667())) continue;
            // The distance comes from the square root of the squared distance to the centre.
            double d = Math.sqrt(p.method_5649(centre.field_1352, centre.field_1351, centre.field_1350));
            // Example: force 0.4 at 6 blocks gives 0.2; nothing goes out below 0.02.
            float f = (float) (force * (1.0 - d / PORTEE));
            // With force 0.4, a player receives a shake only within 12 × (1 − 0.02 / 0.4) = 11.4
            // blocks. Beyond 12 blocks the value is negative and never sent.
            if (f >= 0.02f) PeonNet.envoie(p, new PeonNet.Choc(f));
        }
    }

    /** Fait avancer les ondes : un cercle de poussière par tick, de rayon croissant. */
    public static void tick() {
        Iterator<Onde> it = ONDES.iterator();
        while (it.hasNext()) {
            Onde o = it.next();
            // The pre-increment makes the first circle rayon / 6 and the sixth the full radius; a
            // radius of 3 draws 0.5, 1.0, … 3.0.
            double r = o.rayon * ++o.age / DUREE;
            // About one grain every 0.4 block of circumference, at least 8.
            int n = Math.max(8, (int) (2 * Math.PI * r / 0.4));
            // At a radius of 3 this gives 2π·3 / 0.4 ≈ 47 grains; small early circles fall back to
            // the minimum of 8.
            for (int i = 0; i < n; i++) {
                double a = 2 * Math.PI * i / n;
                o.w.method_14199(o.poussiere, o.c.field_1352 + Math.cos(a) * r, o.c.field_1351 + 0.1,
                        o.c.field_1350 + Math.sin(a) * r, 1, 0, 0, 0, 0);
            }
            // Removal comes after drawing, so the full-radius circle still shows on the sixth
            // tick.
            if (o.age >= DUREE) it.remove();
        }
    }
}
