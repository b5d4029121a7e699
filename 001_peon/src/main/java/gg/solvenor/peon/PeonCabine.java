/*
 * Turns a shaft trip into a ride in the animated cabin when possible. lance checks that the mine
 * is built, that the cabin exists and is idle, and that the player stands near the shaft. It then
 * starts the cabin with part and records the pending ride in TRAJETS. tick waits until world time
 * reaches that cabin's finA, then moves the player to the landing and tells them where they are.
 * Whenever lance returns false, the caller handles the move itself.
 */
package gg.solvenor.peon;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.server.MinecraftServer;

/**
 * La cabine : quand le joueur est au puits et que la cabine est libre, elle l'emmène (portes,
 * trajet animé par PeonAscenseur) et le dépose au palier à l'arrivée, au lieu de le téléporter.
 */
public final class PeonCabine {
    private PeonCabine() {}

    /** Ticks de route par étage franchi. */
    private static final int PAR_ETAGE = 16;
    /** Distance (carrée) au centre du puits en deçà de laquelle on est « dans » la cabine. */
    private static final double PORTEE2 = 9.0;

    /**
     * Holds the world and mine origin to land in, the target gallery (-1 for the surface) and the
     * cabin whose finA decides the arrival.
     */
    private record Trajet(class_3218 monde, class_2338 origine, int cible, PeonAscenseur.AscEntity cabine) {}

    /**
     * Keyed by player UUID, with at most one pending ride per player.
     */
    private static final Map<UUID, Trajet> TRAJETS = new HashMap<>();

    /**
     * Vrai si la cabine prend le trajet (le joueur est au puits, la cabine est là et libre) ;
     * faux pour laisser l'appelant téléporter. {@code cible} et {@code courant} : -1 = surface.
     */
    public static boolean lance(class_3222 p, PeonState.Mine m, int cible, int courant) {
        // A request while a ride is already pending removes that ride and returns false, leaving
        // the move to the caller.
        if (TRAJETS.remove(p.method_5667()) != null || !m.built()) return false;
        class_3218 w = p.method_51469();
        class_2338 o = class_2338.method_10092(m.minePos);
        PeonAscenseur.AscEntity a = PeonAscenseur.de(w, o);
        if (a == null || a.enTrajet()) return false;
        // Distance is measured in the horizontal plane from (origin x + 1, origin z + 1); PORTEE2
        // = 9 means within 3 blocks.
        double dx = p.method_23317() - (o.method_10263() + 1.0), dz = p.method_23321() - (o.method_10260() + 1.0);
        if (dx * dx + dz * dz > PORTEE2) return false;
        // Maps -1 and gallery indexes to cabin floors: surface to 0, gallery i to i + 1. Equal
        // floors mean no ride.
        int de = courant < 0 ? 0 : courant + 1, vers = cible < 0 ? 0 : cible + 1;
        if (de == vers) return false;
        // Example: surface to gallery 2 is floors 0 to 3, so 48 ticks of travel after the 10 ticks
        // of door closing.
        a.part(w.method_8510(), de, vers, (long) PAR_ETAGE * Math.abs(vers - de));
        TRAJETS.put(p.method_5667(), new Trajet(w, o, cible, a));
        return true;
    }

    /** Dépose au palier les joueurs dont la cabine est arrivée. */
    public static void tick(MinecraftServer server) {
        TRAJETS.entrySet().removeIf(e -> {
            Trajet t = e.getValue();
            class_3222 p = server.method_3760().method_14602(e.getKey());
            // Offline players, and players now in another world, lose their ride without being
            // moved.
            if (p == null || p.method_51469() != t.monde()) return true;
            if (t.monde().method_8510() < t.cabine().finA()) return false;
            class_2338 o = t.origine();
            // Lands at the origin height for the surface, or offset by the gallery's level. The
            // player is placed at origin x + 3.5 and z + 0.5, facing yaw 90 at the surface and -90
            // below.
            double y = t.cible() < 0 ? o.method_10264() : o.method_10264() + PeonMineBuilder.galleryY(t.cible());
            p.method_14251(t.monde(), o.method_10263() + 3.5, y, o.method_10260() + 0.5, t.cible() < 0 ? 90f : -90f, 0f);
            p.method_5783(class_3417.field_24061, 0.8f, 1f);
            // The gallery number shown is cible + 1, so gallery 0 reads as 1.
            p.method_7353((t.cible() < 0 ? class_2561.method_43471("peon.msg.surface")
                    : class_2561.method_43469("peon.msg.shaft_go", t.cible() + 1)).method_27692(class_124.field_1065), true);
            return true;
        });
    }
}
