package gg.solvenor.peon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2494;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7923;
import net.minecraft.class_8113;
import net.minecraft.server.MinecraftServer;

import org.slf4j.LoggerFactory;

/**
 * Le train du hub Peon. C'est une horloge cyclique qui ne demande AUCUN état persistant : tout découle de l'heure système.
 *
 * <p>Ce qui se lit sur l'horloge (cycle de {@link #CYCLE}) :
 * <pre>
 *   [0 .. ARRIVEE)     le convoi arrive jusqu'au quai,
 *   [ARRIVEE .. QUAI)  il reste à quai,
 *   [QUAI .. DEPART)   il repart,
 *   [DEPART .. CYCLE)  il n'est plus là.
 * </pre>
 */
public final class PeonTrain
{

    private PeonTrain()
    {
    }

    public static final String TAG = "peon_train";
    /** Interrupteur global : le train du hub n'est pas en service. */
    public static final boolean EN_SERVICE = false;

    /**
     * Durée du cycle (ms), réglable par {@code -Dpeon.train.cycle}.
     */
    private static final long CYCLE = Long.getLong("peon.train.cycle", 180_000L);

    /**
     * With the default 180 000 ms cycle the bounds are ARRIVEE 22 000, QUAI 42 000 and DEPART 62
     * 000. The multiplication comes before the division, so a custom cycle loses at most a
     * millisecond to truncation.
     */
    private static final long ARRIVEE = CYCLE * 22 / 180;
    private static final long QUAI = CYCLE * 42 / 180;
    private static final long DEPART = CYCLE * 62 / 180;

    public static final int QUAI_Z = PeonClassement.CENTRE.method_10260() + 16;

    /** Échelle de l'objet affiché. */
    private static final float ECHELLE = 7.05f;
    private static final double Y = 66.9;

    private static class_1297 convoi;
    private static class_1297 boite;

    private static boolean enGareAvant;
    private static boolean nettoye;             // le retrait hors passage a déjà eu lieu
    private static long derniereNaissance;      // anti-boucle si le spawn échoue
    private static int sansPersonne;
    private static final int GRACE = 40;        // passages sans joueur avant que le train ne soit jeté

    /** {@code -Dpeon.train.gare=1} fige le train EN gare. */
    private static final boolean POSE = "1".equals(System.getProperty("peon.train.gare"));
    /**
     * Phase inside the cycle, in ms. With the pinned setting it stays at the middle of the docked
     * window (32 000 by default), so the train never leaves.
     */
    private static long phase()
    {
        return POSE ? (ARRIVEE + QUAI) / 2 : System.currentTimeMillis() % CYCLE;
    }

    public static int resteEnGare()
    {
        return PeonCirculation.resteAuQuai();
    }

    public static boolean enGare()
    {
        return PeonCirculation.busAQuai();
    }

    /**
     * True during arrival, docking and departure. False only for the idle rest of the cycle.
     */
    private static boolean present()
    {
        return phase() < DEPART;
    }

    /**
     * Convoy Z position by phase. Arrives from 90 blocks away, docks on the platform, waits, departs south. Ease-out curves.
     */
    private static double z(int rangs)
    {
        // The phase is read once, so every branch works on the same instant.
        long t = phase();
        // Final Z of the departure run. One row gives 72, two rows give 152.
        double zFin = (rangs - 1) * 80 + 32 + 40;    // la ligne des mines
        if (t < ARRIVEE)
        {
            // u runs from 0 to 1 over the arrival. 1 - cos(u·π/2) is 0 at the start and 1 at the
            // dock, so Z goes from QUAI_Z - 90 to QUAI_Z.
            double u = (double) t / ARRIVEE;
            double doux = 1 - Math.cos(u * Math.PI / 2);
            return (QUAI_Z - 90) + 90.0 * doux;         // jusqu'au quai
        } else if (t < QUAI)
        {
            return QUAI_Z;
        } else
        {
            // Squaring the curve makes the start of the departure even slower. Z still lands
            // exactly on zFin when u reaches 1.
            double u = (double) (t - QUAI) / (DEPART - QUAI);
            double doux = 1 - Math.cos(u * Math.PI / 2);
            return QUAI_Z + (zFin - QUAI_Z) * doux * doux;
        }
    }

    /**
     * Délègue à {@link PeonCirculation#tick}.
     */
    public static void tick(MinecraftServer server)
    {
        PeonCirculation.tick(server);
    }

    /**
     * Moves the server-side convoy along the cycle. Entities are spawned only while a real player
     * is close, and they are thrown away after GRACE calls with no one near.
     */
    private static void convoi(MinecraftServer server)
    {
        class_3218 w = PeonWorlds.shared(server);
        if (w == null)
            return;
        if (!present())
        {
            enGareAvant = false;
            // The leftover entities are cleared once per absence, not on every call.
            if (!nettoye)
            {
                retire(w);
                nettoye = true;
            }
            return;
        }
        nettoye = false;
        // One row per two open plots, rounded up, and never fewer than one. Three plots give two
        // rows.
        int rangs = Math.max(1, (Peon.plotsOuverts(server) + 1) / 2);
        double zz = z(rangs);

        // On NE FAIT PAS naître le convoi dans une zone vide.
        boolean vu = joueurProche(w, zz);
        // Both a nearby player and an awake zone are required. Either one alone does not spawn the
        // convoy.
        vu = vu && PeonGeants.zoneEveillee(w, 0, (int) zz);
        if (!vu)
        {
            if (++sansPersonne >= GRACE)
            {
                jette();
                // The counter is held at GRACE so it cannot overflow. Every later empty call
                // discards the entities again, which is harmless once they are null.
                sansPersonne = GRACE;
            }
            return;
        }
        sansPersonne = 0;

        // Convoi absent : on le refait naître, pas plus d'une fois par seconde.
        if (convoi == null || convoi.method_31481())
        {
            // The timestamp is set before the spawn, so a spawn that fails is still retried at
            // most once per second.
            long maintenant = System.currentTimeMillis();
            if (maintenant - derniereNaissance < 1000L)
                return;
            derniereNaissance = maintenant;
            // Any leftover half of a previous pair, such as a live box without its convoy, is
            // discarded before a new pair is made.
            jette();
            naitre(w, zz);
        }
        if (convoi == null)
            return;
        // Repositioned on every call so the display follows z(). The teleport duration set at
        // spawn smooths the motion between calls.
        convoi.method_5808(0.5, Y, zz, 0f, 0f);

        if (boite != null && !boite.method_31481())
            boite.method_5808(0.5, 64, zz, 0f, 0f);

        boolean gare = enGare();
        // Edge detection: the whistle and the message fire only on the call where the train
        // becomes docked, not on every docked call.
        if (gare && !enGareAvant)
        { // le sifflet, à l'arrivée --- et l'annonce, une fois, au-dessus de la barre d'action
            w.method_43128(null, 0.5, Y - 0.9, zz, class_3417.field_14989.comp_349(),
                    class_3419.field_15256, 1.2f, 0.6f);
            for (class_3222 p : w.method_18456())
                if (!PeonNpcs.isNpc(p.method_5667())
                        && p.method_5649(0.5, 64, zz) <= 120 * 120)
                    p.method_7353(
                            class_2561.method_43471("peon.train.arrive").method_27692(class_124.field_1065),
                            true);
        }
        enGareAvant = gare;
        // Particles appear only while the train is not docked, and on one game tick in four.
        if (!gare && w.method_8510() % 4 == 0)
        { // des particules derrière le convoi en marche
            w.method_14199(class_2398.field_11204, 0.5, Y + 2.4, zz - 7.5, 2, 0.2, 0.1, 0.2, 0.01);
        }
    }

    /**
     * Squared distance against 160²; the arrival message uses a tighter 120². NPC players never
     * count.
     */
    private static boolean joueurProche(class_3218 w, double zz)
    {
        for (class_3222 p : w.method_18456())
            if (!PeonNpcs.isNpc(p.method_5667())
                    && p.method_5649(0.5, 64, zz) < 160.0 * 160.0)
                return true;
        return false;
    }

    /**
     * Removes both entities and clears the references, so the next visible call spawns a fresh
     * pair.
     */
    private static void jette()
    {
        if (convoi != null)
            convoi.method_31472();
        if (boite != null)
            boite.method_31472();
        convoi = null;
        boite = null;
    }

    /**
     * Le fin mot. L'affichage peut se tromper, le serveur juge : on ne monte que si le train est VRAIMENT à quai, dans le monde
     * partagé, à la portée de l'arrêt.
     */
    public static boolean peutMonter(class_3222 p)
    {
        if (!enGare())
            return false;
        // The player must be in the shared world; being docked elsewhere does not count.
        class_3218 w = PeonWorlds.shared(p.field_13995);
        if (p.method_51469() != w)
            return false;
        double x = PeonCirculation.arretX();
        double z = PeonCirculation.arretZ();
        // Squared-distance check: within 26 blocks of the stop.
        return p.method_5649(x, 64, z) < 26.0 * 26.0;
    }

    /**
     * Fait naître le convoi (un ItemDisplay marqué du tag {@link #TAG}) et sa boîte d'interaction.
     */
    private static void naitre(class_3218 w, double zz)
    {
        // Le convoi : l'objet du train, affiché à l'échelle {@link #ECHELLE}.
        class_8113.class_8122 d = class_1299.field_42456.method_5883(w);
        // On a null spawn convoi stays null, and the next attempt comes after the one-second
        // throttle.
        if (d == null)
            return;
        d.method_5808(0.5, Y, zz, 0f, 0f);
        // The tag is added before the NBT snapshot below, so the read-back keeps it.
        d.method_5780(TAG); // le tag permet de le retrouver au nettoyage
        // Read, edit, write back. The position and tag set above are part of the snapshot, so
        // reloading it does not lose them.
        class_2487 nbt = d.method_5647(new class_2487());
        class_2487 item = new class_2487();
        item.method_10582("id", class_7923.field_41178.method_10221(PeonItems.TRAIN).toString());
        item.method_10569("count", 1);
        nbt.method_10566("item", item);
        nbt.method_10582("item_display", "none");
        nbt.method_10582("billboard", "fixed"); // ne fait pas face au joueur
        nbt.method_10569("teleport_duration", 3); // interpole le long du trajet
        nbt.method_10548("view_range", 3.0f);
        // Éclairage maximal.
        class_2487 lum = new class_2487();
        lum.method_10569("sky", 15);
        lum.method_10569("block", 15);
        nbt.method_10566("brightness", lum);

        nbt.method_10566("transformation", transforme());
        d.method_5651(nbt);
        w.method_8649(d);
        convoi = d;
        // la boîte à interactions : elle, on n'y entre pas — on y clique
        class_1297 b = class_1299.field_42623.method_5883(w);
        // The box is optional. The convoy can run without it, and the moving code checks it for
        // null.
        if (b != null)
        {
            b.method_5808(0.5, 64, zz, 0f, 0f);
            b.method_5780(TAG);
            class_2487 bn = b.method_5647(new class_2487());
            bn.method_10548("width", 6.0f);
            bn.method_10548("height", 4.0f);
            bn.method_10556("response", true);
            b.method_5651(bn);
            w.method_8649(b);
            boite = b;
        }
    }

    private static class_2487 transforme()
    {
        class_2487 t = new class_2487();
        t.method_10566("translation", flottants(0, 0, 0));
        t.method_10566("scale", flottants(ECHELLE, ECHELLE, ECHELLE));
        t.method_10566("left_rotation", flottants(0, 0, 0, 1));
        t.method_10566("right_rotation", flottants(0, 0, 0, 1));
        return t;
    }

    /**
     * Wraps each float in a float tag, in the order given.
     */
    private static class_2499 flottants(float... v)
    {
        class_2499 l = new class_2499();
        for (float f : v)
            l.add(class_2494.method_23244(f));
        return l;
    }

    /**
     * Retire les entités du train et de la circulation restées dans le monde, hors le convoi courant et celles en service.
     */
    public static void retire(class_3218 w)
    {
        // Doomed entities are collected first and removed afterwards, so the world's entity list
        // is not changed while it is being walked.
        List<class_1297> vieux = new ArrayList<>();
        for (class_1297 e : w.method_27909())
            if (e != convoi && e != boite && !PeonCirculation.enService(e)
                    && (e.method_5752().contains(TAG) || e.method_5752().contains("peon_circulation")))
                vieux.add(e);
        for (class_1297 e : vieux)
            e.method_31472();
        // Plus de deux entités d'un coup : un convoi a échappé au suivi, on le signale.
        if (vieux.size() > 2)
            LoggerFactory.getLogger("peon-train")
                    .warn("[train] {} entites du convoi ramassees d'un coup", vieux.size());
    }

    /**
     * Fait descendre le joueur à une destination, s'il peut monter.
     */
    public static boolean descend(class_3222 p, int quel)
    {
        if (!peutMonter(p))
            return false;
        class_3218 w = PeonWorlds.shared(p.field_13995);
        class_243 ou;
        float lacet = 180f;
        switch (quel)
        {
            case ALLEE ->
                ou = new class_243(0.5, 64, 0.5);
            case PODIUM ->
                ou = new class_243(PeonClassement.CENTRE.method_10263() + 0.5, 64,
                        PeonClassement.CENTRE.method_10260() + 8.5);
            case MA_MINE ->
            {
                int plot = PeonPlots.assign(PeonState.get(p.field_13995), p.method_5667());
                class_2338 sp = PeonPlots.spawn(plot);
                ou = new class_243(sp.method_10263() + 0.5, sp.method_10264(), sp.method_10260() + 0.5);
                lacet = PeonPlots.YAW;
            }
            default ->
            {
                // Plot indices are accepted only in 0..255. Any other value is refused.
                if (quel < 0 || quel >= 256)
                    return false;
                class_2338 sp = PeonPlots.spawn(quel);
                ou = new class_243(sp.method_10263() + 0.5, sp.method_10264(), sp.method_10260() + 0.5);
                lacet = PeonPlots.YAW;
            }
        }
        // The lambda needs effectively final copies of the destination and yaw.
        class_243 cible = ou;
        float l = lacet;
        PeonSons.teleport(p.method_51469(), p,
                () -> p.method_14251(w, cible.field_1352, cible.field_1351, cible.field_1350, l, 0f));
        return true;
    }

    // ── Destinations ─────────────────────────────────────────────────────────
    /**
     * L'allée, au centre du hub.
     */
    public static final int ALLEE = -1;
    /**
     * Le podium du classement.
     */
    public static final int PODIUM = -2;
    /**
     * Sa propre mine.
     */
    public static final int MA_MINE = -3;
}
