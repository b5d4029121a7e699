/*
 * Runs a photo session on the client, one queued step at a time. init is armed by peon.selftest,
 * queues steps in ETAPES, each an action with a wait in ticks, and registers tick on the end of
 * every client tick. Outside a world, tick connects to the peon.serveur address after 40 ticks on
 * the main menu. Inside a world, it closes screens while ferme is positive and runs one step each
 * time the wait runs out. After a common setup, the steps come from the viewpoint tables: each
 * viewpoint sets the field of view and teleports, closes screens, then saves a screenshot named
 * with a prefix plus the viewpoint's name.
 */
package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonNet;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_412;
import net.minecraft.class_442;
import net.minecraft.class_639;
import net.minecraft.class_642;

/**
 * <b>Séance photo.</b> Armée par {@code -Dpeon.selftest=reddit} (la grande séance, matin et
 * soir) ou {@code -Dpeon.selftest=lot} (la série courte du bus).
 */
@Environment(EnvType.CLIENT)
public final class PeonEssaiReddit {

    /**
     * After a step runs, the next one follows apres + 1 ticks later, because tick spends the whole
     * wait before taking another step.
     */
    @Environment(EnvType.CLIENT)
    private record Etape(Runnable action, int apres) {}

    /**
     * State shared by init and tick: index is the next step, attente the ticks left to wait,
     * auMenu the ticks counted on the main menu, and ferme the ticks left during which tick closes
     * any open screen.
     */
    private static final List<Etape> ETAPES = new ArrayList<>();
    private static int index = 0;
    private static int attente = 0;
    private static int auMenu = 0;
    private static int ferme = 0;

    private PeonEssaiReddit() {}

    private static void e(Runnable action, int apres) {
        ETAPES.add(new Etape(action, apres));
    }

    /**
     * When there is no connection, as before joining a server, the command is dropped without
     * error.
     */
    private static void cmd(String commande) {
        class_310 mc = class_310.method_1551();
        if (mc.method_1562() != null) mc.method_1562().method_45730(commande);
    }

    /** Un point de vue : le nom de la photo, les arguments du tp et la focale. */
    @Environment(EnvType.CLIENT)
    private record Vue(String nom, String tp, int fov) {}

    /** Les points de vue de la vallée. */
    private static final Vue[] VUES = {
        new Vue("1_vallee",          "0 118 86 180 32",  70),
        new Vue("2_vallee_basse",    "0 78 64 180 12",   70),
        new Vue("3_chevalement",     "-24 67 26 148 4",  65),
        new Vue("4_chantier",        "-8 72 30 152 14",  70),
        new Vue("5_podium",          "7 67 -30 163 4",   55),
        new Vue("6_avenue",          "0 69 -24 0 6",     70),
        new Vue("7_contre_jour",     "-30 70 6 -88 2",    70),
        new Vue("8_flanc",           "-88 76 20 96 12",   70),
    };

    /** Les points de vue du lot. */
    private static final Vue[] VUES_LOT = {
        new Vue("f1_foreuse_34",      "-52 71 156 143 11",  70),
        new Vue("f2_foreuse_est",     "-46 69 144 90 5",    70),
        new Vue("f3_foreuse_haut",    "-46 80 161 148 27",  70),
        new Vue("b1_bus_flanc",       "18 67 -28 90 3",     65),
        new Vue("b2_bus_34",          "12 68 -14 150 7",    65),
        new Vue("v1_avenue",          "0 70 45 180 6",      70),
        new Vue("v2_avenue",          "0 70 45 180 6",      70),
        new Vue("v3_avenue",          "2 67 30 170 2",      70),
        new Vue("m1_cour",            "-37 73 172 180 19",  70),
        new Vue("m2_banc_abreuvoir",  "-27 66 168 180 8",   70),
        new Vue("m3_jardiniere",      "-50 66 163 180 8",   70),
        new Vue("m4_panneau_boite",   "-43 67 185 180 7",   70),
        new Vue("m5_brouette",        "-30 66 142 180 8",   70),
        new Vue("m6_poubelle",        "-18 66 153 180 8",   70),
        new Vue("a1_versant",         "-80 76 108 90 5",    70),
        new Vue("a2_versant_pres",    "-104 86 108 92 10",  70),
    };

    /** Les points de vue du bus, pour la série courte. */
    private static final Vue[] VUES_BUS = {
        new Vue("bus_flanc_ouest",     "-9 67 -28 -90 4",  65),
        new Vue("bus_pied",            "-3 65 -28 -90 0",  70),
        new Vue("bus_nez",             "-4 68 -38 -39 13", 70),
        new Vue("bus_arriere",         "12 69 -17 135 14", 70),
    };

    /** La série du lot, avec ses points de vue par défaut. */
    private static void serieLot(String prefixe) {
        serieLot(prefixe, VUES_LOT);
    }

    private static void serieLot(String prefixe, Vue[] vues) {
        for (Vue v : vues) {
            // Any name starting with v counts; in VUES_LOT that is v1 to v3, and in VUES_BUS no
            // name matches.
            final boolean avenue = v.nom().startsWith("v");
            e(() -> {
                class_310 mc = class_310.method_1551();
                mc.field_1690.method_41808().method_41748(v.fov());
                cmd("tp @s " + v.tp());
            }, avenue ? 200 : 45);   // les vues d'avenue attendent plus longtemps avant la photo
            e(() -> ferme = 14, 10);
            // nom is built per viewpoint and captured by the screenshot lambda, so with prefix
            // lot_ the view f1_foreuse_34 is saved as lot_f1_foreuse_34.png.
            String nom = prefixe + v.nom();
            e(() -> {
                class_310 mc = class_310.method_1551();
                class_318.method_22690(mc.field_1697, nom + ".png", mc.method_1522(),
                        t -> System.out.println("[Peon] photo " + nom));
            }, 20);
        }
    }

    /** La série d'un moment du jour : l'heure d'abord, puis chaque point de vue de la vallée. */
    private static void serie(String heure, String prefixe) {
        // With the eight VUES, each series is 1 + 3 × 8 = 25 steps, and the time step comes first.
        e(() -> cmd("time set " + heure), 45);
        for (Vue v : VUES) {
            e(() -> {
                class_310 mc = class_310.method_1551();
                mc.field_1690.method_41808().method_41748(v.fov());
                cmd("tp @s " + v.tp());
            }, 45);
            e(() -> ferme = 14, 10);
            String nom = prefixe + v.nom();
            e(() -> {
                class_310 mc = class_310.method_1551();
                class_318.method_22690(mc.field_1697, nom + ".png", mc.method_1522(),
                        t -> System.out.println("[Peon] photo " + nom));
            }, 20);
        }
    }

    public static void init() {
        String quoi = System.getProperty("peon.selftest");
        // court is true only for lot; any other value, including no property at all, returns
        // before any step or handler exists unless it is reddit.
        final boolean court = "lot".equals(quoi);   // la série courte du bus
        if (!court && !"reddit".equals(quoi)) return;

        final class_310 mc = class_310.method_1551();

        // fenêtre en 1920x1080 et réglages d'affichage de la séance
        e(() -> {
            // A failed resize is logged, and the display settings below are still applied in the
            // same step.
            try {
                mc.method_22683().method_36813(1920, 1080);
            } catch (Throwable t) {
                System.out.println("[Peon] fenetre non redimensionnee : " + t);
            }
            mc.field_1690.method_42473().method_41748(1.5);
            mc.field_1690.field_1842 = true;
            mc.field_1690.field_1837 = false;
            mc.field_1690.method_42448().method_41748(false);
        }, 60);
        e(() -> {
            cmd("weather clear");
            cmd("gamemode spectator");
        }, 40);
        e(() -> cmd("peon rebuild"), 120);
        e(() -> cmd("tp @s -43 70 160 180 0"), 60);
        e(() -> cmd("peon set @s 500000000"), 40);
        e(() -> ClientPlayNetworking.send(new PeonNet.Action(36, 0)), 100);
        e(() -> cmd("time set 1000"), 45);

        // The setup above is 7 steps. The short run adds 4 × 3 = 12 for a total of 19; the full
        // run adds 16 × 3 = 48 plus two series of 25, for 105.
        if (court) {
            serieLot("bus2_", VUES_BUS);
        } else {
            serieLot("lot_");
            serie("1000", "r_matin_");
            serie("11800", "r_soir_");
        }
        ClientTickEvents.END_CLIENT_TICK.register(PeonEssaiReddit::tick);
        System.out.println("[Peon] seance photo armee : " + ETAPES.size() + " etapes");
    }

    private static void tick(class_310 mc) {
        if (index >= ETAPES.size()) return;
        // Unlike the career test, this tick has no key counters, only screen closing and the wait.
        if (mc.field_1724 == null || mc.field_1687 == null) {
            // Au menu principal, on se connecte au serveur de la séance.
            if (mc.field_1755 instanceof class_442 && ++auMenu == 40) {
                String adresse = System.getProperty("peon.serveur", "localhost");
                class_412.method_36877(mc.field_1755, mc, class_639.method_2950(adresse),
                        new class_642("Peon", adresse, class_642.class_8678.field_45611), false, null);
            }
            return;
        }
        // ferme les écrans ouverts pendant quelques ticks avant une photo
        if (ferme > 0) {
            mc.method_1507(null);
            ferme--;
        }
        if (attente > 0) { attente--; return; }
        // index moves before the action runs, so logged step numbers start at 1; a failing step is
        // logged and its wait still applies.
        Etape etape = ETAPES.get(index++);
        try {
            etape.action().run();
        } catch (Exception ex) {
            System.out.println("[Peon] seance photo : etape " + index + " a echoue : " + ex);
        }
        attente = etape.apres();
        if (index >= ETAPES.size()) {
            System.out.println("[Peon] seance photo : terminee");
        }
    }
}
