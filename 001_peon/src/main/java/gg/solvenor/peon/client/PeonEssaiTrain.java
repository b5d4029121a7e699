/*
 * Runs the train photo session on the client. When peon.selftest is train, init queues a fixed
 * script of teleports and screenshots, each step an action with a wait in ticks, and registers
 * tick on the end of every client tick. Viewpoints near the platform are offset from
 * PeonTrain.QUAI_Z, while the rest use fixed coordinates. tick connects to the peon.serveur
 * address after 40 ticks on the main menu, then closes screens while ferme is positive and runs
 * one step each time the wait runs out. The final steps open PeonPauseScreen and photograph it, so
 * screen closing must not run at that point.
 */
package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonTrain;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_412;
import net.minecraft.class_442;
import net.minecraft.class_639;
import net.minecraft.class_642;

/**
 * <b>Séance photo du train.</b> {@code -Dpeon.selftest=train} arme la séance.
 */
@Environment(EnvType.CLIENT)
public final class PeonEssaiTrain {

    /**
     * After a step runs, the next one follows apres + 1 ticks later.
     */
    @Environment(EnvType.CLIENT)
    private record Etape(Runnable action, int apres) {}

    /**
     * State shared by init and tick: the next step, the ticks left to wait, the main-menu tick
     * count, and the ticks left during which any open screen is closed.
     */
    private static final List<Etape> ETAPES = new ArrayList<>();
    private static int index = 0;
    private static int attente = 0;
    private static int auMenu = 0;
    private static int ferme = 0;

    private PeonEssaiTrain() {}

    private static void e(Runnable a, int apres) { ETAPES.add(new Etape(a, apres)); }

    private static void cmd(String commande) {
        class_310 mc = class_310.method_1551();
        if (mc.method_1562() != null) mc.method_1562().method_45730(commande);
    }

    /**
     * Adds two steps: ferme set to 14 with a wait of 10, then the screenshot 11 ticks later while
     * screens are still closed; apres is the wait after the shot.
     */
    private static void photo(String nom, int apres) {
        e(() -> ferme = 14, 10);
        e(() -> {
            class_310 mc = class_310.method_1551();
            class_318.method_22690(mc.field_1697, nom + ".png", mc.method_1522(),
                    t -> System.out.println("[Peon] photo " + nom));
        }, apres);
    }

    public static void init() {
        if (!"train".equals(System.getProperty("peon.selftest"))) return;
        class_310 mc = class_310.method_1551();

        e(() -> {
            mc.field_1690.method_42473().method_41748(12.0);
            mc.field_1690.field_1842 = true;
            mc.field_1690.field_1837 = false;
        }, 40);

        // midi dégagé
        e(() -> {
            cmd("time set noon");
            cmd("weather clear");
        }, 30);

        // QUAI_Z is read once here and captured by the lambdas, so the platform shots sit at quai,
        // quai - 13 and quai + 26 on the z axis.
        final int quai = PeonTrain.QUAI_Z;

        // Le train, vu depuis le quai.
        e(() -> { cmd("gamemode spectator"); cmd("tp @s 17 67 " + quai + " 90 6"); }, 50);
        photo("50_train_profil", 25);
        e(() -> cmd("tp @s 15 73 " + quai + " 90 28"), 40);
        photo("51_train_dessus", 25);
        e(() -> cmd("tp @s 11 66 " + (quai - 13) + " 50 8"), 40);
        photo("52_train_roues", 25);
        e(() -> cmd("tp @s 20 68 " + (quai + 26) + " 110 6"), 40);
        // Shots 53 and 54 are taken from the same spot: the wait of 80, plus the 11 ticks before
        // photo 54's screenshot, puts the second shot 92 ticks after the first.
        photo("53_train_marche_a", 80);
        photo("54_train_marche_b", 25);

        // --------------------------------------------- La rue et le podium.
        e(() -> cmd("tp @s 0 69 -4 180 22"), 45);
        photo("60_rue_sans_arche", 25);
        e(() -> cmd("tp @s 0 66 -13 180 4"), 40);
        photo("61_rue_de_pres", 25);
        e(() -> cmd("tp @s 0 66 -33 180 4"), 45);
        photo("62_podium", 25);
        e(() -> cmd("tp @s -4 66 -37 160 2"), 40);
        photo("63_podium_trois_quarts", 25);

        // ------------------------------ La vallée et ses environs.
        e(() -> cmd("tp @s 0 96 52 180 22"), 50);
        photo("70_vallee_nord", 25);
        e(() -> cmd("tp @s 0 98 -104 0 24"), 45);
        photo("71_vallee_sud", 25);
        e(() -> cmd("tp @s 68 66 0 -90 4"), 45);
        photo("72_cloture_est", 25);
        e(() -> cmd("tp @s 100 74 0 90 8"), 45);
        photo("73_parcelle_vue_du_flanc", 25);
        e(() -> cmd("tp @s -3 67 -36 90 2"), 45);
        photo("74_horizon_ouest", 25);
        e(() -> cmd("tp @s -3 84 -36 90 8"), 40);
        photo("75_horizon_ouest_haut", 25);
        e(() -> cmd("tp @s 42 70 -66 135 16"), 45);
        photo("76_etang", 25);
        e(() -> cmd("tp @s 48 82 -58 140 22"), 40);
        photo("77_etang_large", 25);
        e(() -> cmd("tp @s 4 67 -8 -120 4"), 45);
        photo("78_pied_montagne", 25);
        e(() -> cmd("tp @s 120 84 0 90 6"), 45);
        photo("79_crete_vers_vallee", 25);
        // position pour la photo du menu pause
        e(() -> cmd("tp @s -3 66 -36 90 2"), 40);
        e(() -> {
            mc.field_1690.field_1842 = false;
            ferme = 0;   // la pause doit rester ouverte : plus de fermeture en attente
            mc.method_1507(new PeonPauseScreen());
        }, 30);
        // A plain step takes this screenshot instead of photo(), because photo's close count would
        // shut the pause screen.
        e(() -> class_318.method_22690(mc.field_1697, "64_menu_pause.png", mc.method_1522(),
                t -> System.out.println("[Peon] photo 64_menu_pause")), 20);
        // The last step closes the pause screen once it has been photographed.
        e(() -> mc.method_1507(null), 10);

        ClientTickEvents.END_CLIENT_TICK.register(PeonEssaiTrain::tick);
        System.out.println("[Peon] essai train arme : " + ETAPES.size() + " etapes");
    }

    private static void tick(class_310 mc) {
        if (index >= ETAPES.size()) return;
        // With no player or world, only the connection check runs; auMenu grows only on the main
        // menu, and the == 40 test matches once.
        if (mc.field_1724 == null || mc.field_1687 == null) {
            // Au menu principal, on se connecte au serveur de l'essai.
            if (mc.field_1755 instanceof class_442 && ++auMenu == 40) {
                String adresse = System.getProperty("peon.serveur", "localhost");
                class_412.method_36877(mc.field_1755, mc, class_639.method_2950(adresse),
                        new class_642("Peon", adresse, class_642.class_8678.field_45611), false, null);
            }
            return;
        }
        // Closing runs before the wait check, so it continues on every tick of a wait.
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
            System.out.println("[Peon] essai train : etape " + index + " a echoue : " + ex);
        }
        attente = etape.apres();
        if (index >= ETAPES.size()) {
            System.out.println("[Peon] essai train : termine");
        }
    }
}
