/*
 * Runs a scripted career test on the client, one queued step at a time. init does nothing unless
 * the system property peon.selftest is carriere; otherwise it fills ETAPES with actions, each
 * paired with a wait in ticks, and registers tick on the end of every client tick. Outside a
 * world, tick waits on the main menu and then connects to the address in peon.serveur, which
 * defaults to localhost. Inside a world, tick first spends the shared counters ferme, roule and
 * frappe, which steps set, and then runs the next step once the wait is over. Steps send commands,
 * network actions, camera changes and screenshots, so the order of calls in init is the order of
 * the run.
 */
package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonEnginEntity;
import gg.solvenor.peon.PeonNet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_2183;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_412;
import net.minecraft.class_442;
import net.minecraft.class_5498;
import net.minecraft.class_639;
import net.minecraft.class_642;

/**
 * <b>Essai de la carrière, dans le jeu.</b> Une suite d'étapes jouées une à une au tick
 * client, chacune suivie de son attente en ticks.
 */
@Environment(EnvType.CLIENT)
public final class PeonEssaiCarriere {

    /**
     * A step's action runs once on a tick and sets the wait to apres, so the next step runs apres
     * + 1 ticks later: with apres 10, a step run on tick t is followed by the next one on tick t +
     * 11.
     */
    @Environment(EnvType.CLIENT)
    private record Etape(Runnable action, int apres) {}

    /**
     * Script state shared by init and tick: index is the next step to run, attente the ticks still
     * to wait, and auMenu the ticks counted on the main menu. index and auMenu only ever increase,
     * so the script and the connection attempt each happen once per launch.
     */
    private static final List<Etape> ETAPES = new ArrayList<>();
    private static int index = 0;
    private static int attente = 0;
    private static int auMenu = 0;

    private PeonEssaiCarriere() {}

    /**
     * Appends a step, so the order of the calls made in init is the order in which tick later runs
     * them.
     */
    private static void e(Runnable action, int apres) { ETAPES.add(new Etape(action, apres)); }

    /**
     * Sends the text as a command through the client's connection; when there is no connection, as
     * before joining a server, the command is dropped without error.
     */
    private static void cmd(String commande) {
        class_310 mc = class_310.method_1551();
        if (mc.method_1562() != null) mc.method_1562().method_45730(commande);
    }

    /**
     * Sends a PeonNet.Action payload carrying the op code and its argument to the server.
     */
    private static void action(int op, int arg) {
        ClientPlayNetworking.send(new PeonNet.Action(op, arg));
    }

    /** L'engin le plus proche du joueur, d'un genre donné (négatif : tous les genres). */
    private static class_1297 engin(int genre) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null) return null;
        class_1297 proche = null;
        double mieux = 1e9;
        for (class_1297 e : mc.field_1687.method_18112()) {
            if (!(e instanceof PeonEnginEntity m)) continue;
            if (genre >= 0 && m.genre() != genre) continue;
            double d = e.method_5858(mc.field_1724);
            if (d < mieux) {
                mieux = d;
                proche = e;
            }
        }
        return proche;
    }

    /** L'entité la plus proche dont le type porte « engin » dans son nom. */
    private static class_1297 engin() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null) return null;
        class_1297 proche = null;
        double mieux = 1e9;
        for (class_1297 e : mc.field_1687.method_18112()) {
            if (!e.method_5864().method_35050().contains("engin")) continue;
            double d = e.method_5858(mc.field_1724);
            if (d < mieux) {
                mieux = d;
                proche = e;
            }
        }
        return proche;
    }

    /** Se téléporte près d'un engin : d'abord un engin de genre 3, à défaut n'importe lequel. */
    private static void approche() {
        class_1297 e = engin(3);
        if (e == null) e = engin();
        if (e == null) {
            System.out.println("[Peon] essai : aucun engin en vue");
            return;
        }
        System.out.println("[Peon] essai : engin a "
                + String.format("%.1f", e.method_5739(class_310.method_1551().field_1724)) + " blocs, je m en approche");
        // Locale.ROOT keeps a dot as the decimal separator, so the coordinates parse as a command.
        // The target is 2 blocks further along x and 1 block up, so an engine at 10.0 64.0 5.0
        // gives tp @s 12.0 65.0 5.0.
        cmd(String.format(java.util.Locale.ROOT, "tp @s %.1f %.1f %.1f",
                e.method_23317() + 2, e.method_23318() + 1, e.method_23321()));
    }

    /** Regarde l'engin et interagit avec lui pour y monter. */
    private static void monte() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1761 == null) return;
        class_1297 e = engin(3);
        if (e == null) e = engin();
        if (e == null) {
            System.out.println("[Peon] essai : aucun engin en vue");
            return;
        }
        double d = e.method_5739(mc.field_1724);
        System.out.println("[Peon] essai : je monte dans " + e.method_5864().method_35050()
                + " a " + String.format("%.1f", d) + " blocs");
        // Turns the player toward the engine's position before sending the interaction with the
        // main hand.
        mc.field_1724.method_5702(class_2183.class_2184.field_9851, e.method_19538());
        mc.field_1761.method_2905(mc.field_1724, e, class_1268.field_5808);
        // The check is queued on the client's task queue instead of running inline, so it reports
        // whether the player has a vehicle only after the interaction call has returned.
        class_310.method_1551().execute(() ->
                System.out.println("[Peon] essai : passager = " + (mc.field_1724.method_5854() != null)));
    }

    /** Ticks restants pendant lesquels on tient la touche d'avance, puis celle d'attaque. */
    private static int roule = 0;
    /**
     * Both counters are set by step methods and spent one per tick in tick, which keeps spending
     * them during the waits between steps.
     */
    private static int frappe = 0;

    /** Regarde dans une direction. */
    private static void regarde(float lacet, float tangage) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        mc.field_1724.method_36456(lacet);
        mc.field_1724.method_36457(tangage);
        // Copies the angles into the previous-tick fields and the head yaw too, so the next frame
        // does not swing over from the old direction.
        mc.field_1724.field_5982 = lacet;
        mc.field_1724.field_6004 = tangage;
        mc.field_1724.field_6241 = lacet;
    }

    /** Ferme les écrans quelques ticks, puis prend la photo. */
    private static void photoMonde(String nom, int apres) {
        // With ferme at 14 and a wait of 10, tick closes screens on all 11 ticks up to the photo.
        // This includes the photo tick itself, because closing runs before the step, and it goes
        // on for 3 more ticks after the shot.
        e(() -> ferme = 14, 10);
        photo(nom, apres);
    }

    /**
     * Queues one step that saves a screenshot of the client framebuffer as nom.png under the game
     * directory; the callback only logs the name. Unlike photoMonde, it closes no screens, so an
     * open screen appears in the shot.
     */
    private static void photo(String nom, int apres) {
        e(() -> {
            class_310 mc = class_310.method_1551();
            class_318.method_22690(mc.field_1697, nom + ".png", mc.method_1522(),
                    t -> System.out.println("[Peon] photo " + nom));
        }, apres);
    }

    /**
     * Each call appends the whole script again and registers another tick handler, so calling it
     * twice would run every step twice.
     */
    public static void init() {
        // -Dpeon.selftest=carriere arme l'essai ; sinon ni étape ni tick.
        if (!"carriere".equals(System.getProperty("peon.selftest"))) return;
        class_310 mc = class_310.method_1551();
        // Réglages, argent, clan, trésor, puis les cinq engins achetés.
        e(() -> reglageVue(mc), 40);
        e(PeonEssaiCarriere::reglageJour, 30);
        e(PeonEssaiCarriere::peonSetRaw, 20);
        e(PeonEssaiCarriere::clanCree, 40);
        e(PeonEssaiCarriere::clanVerse, 40);
        // Copying i into a final local gives each lambda its own argument, 0 to 4.
        for (int i = 0; i < 5; i++) { final int engin = i; e(() -> envoiOp30(engin), 15); }
        e(PeonEssaiCarriere::envoiOp33, 30);
        // Les trois onglets du clan, puis l'écran des engins.
        e(() -> ongletZeroOuvreClan(mc), 30);
        photo("carriere_01_membres", 20);
        e(() -> { onglet1(); ouvreClan(mc); }, 30);
        photo("carriere_02_tresor", 20);
        e(() -> { onglet2(); ouvreClan(mc); }, 30);
        photo("carriere_03_carriere", 20);
        e(() -> ouvreEngins(mc), 30);
        photo("carriere_04_engins", 20);
        e(() -> fermeEcran(mc), 10);
        // Le portail vers la carrière du clan.
        e(PeonEssaiCarriere::envoiOp32, 100);
        e(PeonEssaiCarriere::envoiOp33, 20);
        e(PeonEssaiCarriere::regardeLacet0Tangage10, 10);
        photoMonde("carriere_05_arrivee", 20);
        e(PeonEssaiCarriere::regardeLacet90Tangage5, 10);
        photoMonde("carriere_06_chantier", 20);
        // À bord d'un engin : avance, abattage, zoom.
        e(PeonEssaiCarriere::approche, 40);
        e(PeonEssaiCarriere::monte, 40);
        e(() -> changeVue(mc), 10);
        e(PeonEssaiCarriere::regardeLacet180Tangage10, 10);
        photoMonde("carriere_07_a_bord", 20);
        // rouleCourte holds the forward key for 40 ticks within a 61-tick gap, so the key is up
        // again before the next turn; rouleMoyenne holds it for 70 ticks within 91.
        e(PeonEssaiCarriere::rouleCourte, 60);
        e(PeonEssaiCarriere::regardeLacetMoins90Tangage5, 10);
        e(PeonEssaiCarriere::rouleMoyenne, 90);
        // The attack runs for 200 ticks, longer than its wait, so it keeps going through the next
        // photo: the close step comes 61 ticks later and the screenshot 72 ticks later, with 128
        // ticks of attack still left.
        e(PeonEssaiCarriere::frappeLongue, 60);
        photoMonde("carriere_08_abattage", 150);
        e(() -> fovZoom(mc), 10);
        photoMonde("carriere_09_zoom", 20);
        e(() -> fovNormal(mc), 10);
        e(PeonEssaiCarriere::regardeLacet180Tangage2, 10);
        // The 320 ticks of forward key end 21 ticks before the next step runs, 341 ticks after
        // this one.
        e(PeonEssaiCarriere::roulePleine, 340);
        e(PeonEssaiCarriere::regardeLacet180Tangage5, 10);
        photoMonde("carriere_10_trajet", 20);
        // Pied à terre, vidage de la trémie, puis le retour et l'écran de la carrière.
        e(() -> quitteMonde(mc), 20);
        e(PeonEssaiCarriere::regardeLacet0Tangage8, 10);
        e(PeonEssaiCarriere::envoiOp31, 30);
        photoMonde("carriere_11_tremie", 20);
        e(PeonEssaiCarriere::envoiOp32, 100);
        e(PeonEssaiCarriere::envoiOp33, 20);
        e(() -> { onglet2(); ouvreClan(mc); }, 30);
        photo("carriere_12_bilan", 20);
        e(() -> fermeEcran(mc), 10);
        e(() -> fermeEcran(mc), 10);

        ClientTickEvents.END_CLIENT_TICK.register(PeonEssaiCarriere::tick);
        System.out.println("[Peon] essai carriere arme : " + ETAPES.size() + " etapes");
    }

    private static int ferme = 0;

    private static void fermeEcran(class_310 mc) { mc.method_1507(null); }

    private static void tick(class_310 mc) {
        // After the last step the handler stays registered but returns at once.
        if (index >= ETAPES.size()) return;
        if (mc.field_1724 == null || mc.field_1687 == null) {
            // Au menu principal, on se connecte au serveur d'essai.
            if (mc.field_1755 instanceof class_442 && ++auMenu == 40) {
                String adresse = System.getProperty("peon.serveur", "localhost");
                System.out.println("[Peon] essai carriere : connexion a " + adresse);
                class_412.method_36877(mc.field_1755, mc, class_639.method_2950(adresse),
                        new class_642("Peon", adresse, class_642.class_8678.field_45611), false, null);
            }
            return;
        }

        // Runs on every tick in a world, including during waits, so any screen that opens is
        // closed again for the whole count.
        if (ferme > 0) {
            mc.method_1507(null);
            ferme--;
        }

        if (roule > 0) {
            mc.field_1690.field_1894.method_23481(true);
            // The key is pressed on every tick and released on the tick the count reaches 0, so
            // roule 40 ends with the key up on the 40th tick.
            if (--roule == 0) mc.field_1690.field_1894.method_23481(false);
        }

        // La touche d'attaque alterne toutes les quatre ticks.
        if (frappe > 0) {
            // Worked example: frappe 200 gives 200 / 4 = 50, which is even, so the key is pressed.
            // Values 199 to 196 give 49, released, and 195 to 192 give 48, pressed again. After a
            // single first tick, the key flips every four ticks.
            mc.field_1690.field_1886.method_23481(frappe / 4 % 2 == 0);
            if (--frappe == 0) mc.field_1690.field_1886.method_23481(false);
        }

        // The wait returns only after the three counters above have been spent for this tick.
        if (attente > 0) { attente--; return; }

        // index moves before the action runs, so the failure log numbers steps from 1.
        Etape etape = ETAPES.get(index++);
        try {
            etape.action().run();
        } catch (Exception ex) {
            System.out.println("[Peon] essai carriere : etape " + index + " a echoue : " + ex);
        }
        attente = etape.apres();
        if (index >= ETAPES.size()) {
            System.out.println("[Peon] essai carriere : termine");
        }
    }

    /**
     * Calls the player method only when a player exists, then sets the perspective option to a
     * different value from the one changeVue chose earlier.
     */
    private static void quitteMonde(class_310 mc) {
        if (mc.field_1724 != null) mc.field_1724.method_29239();
        mc.field_1690.method_31043(class_5498.field_26664);
    }

    private static void changeVue(class_310 mc) {
        mc.field_1690.method_31043(class_5498.field_26665);
    }

    /**
     * Sets the field of view back to 70, after fovZoom's 30 narrowed it for the carriere_09_zoom
     * shot.
     */
    private static void fovNormal(class_310 mc) {
        mc.field_1690.method_41808().method_41748(70);
    }

    private static void fovZoom(class_310 mc) {
        mc.field_1690.method_41808().method_41748(30);
    }

    private static void reglageJour() {
        cmd("time set noon");
        cmd("weather clear");
    }

    private static void reglageVue(class_310 mc) {
        mc.field_1690.method_42473().method_41748(12.0);
        mc.field_1690.field_1842 = false;
        mc.field_1690.field_1837 = false;
    }

    private static void regardeLacetMoins90Tangage5() { regarde(-90, 5); }
    private static void regardeLacet180Tangage2() { regarde(180, 2); }
    private static void regardeLacet180Tangage5() { regarde(180, 5); }
    private static void regardeLacet0Tangage8() { regarde(0, 8); }
    private static void regardeLacet180Tangage10() { regarde(180, 10); }
    private static void regardeLacet90Tangage5() { regarde(90, 5); }
    private static void rouleCourte() { roule = 40; }
    private static void rouleMoyenne() { roule = 70; }
    private static void roulePleine() { roule = 320; }
    private static void frappeLongue() { frappe = 200; }
    private static void onglet1() { PeonClanScreen.onglet(1); }
    private static void onglet2() { PeonClanScreen.onglet(2); }
    private static void regardeLacet0Tangage10() { regarde(0, 10); }
    private static void ouvreClan(class_310 mc) { mc.method_1507(new PeonClanScreen()); }
    private static void ouvreEngins(class_310 mc) { mc.method_1507(new PeonEnginsScreen()); }
    private static void clanCree() { cmd("clan creer Essai"); }
    private static void clanVerse() { cmd("clan verser 90000000"); }
    private static void peonSetRaw() { cmd("peon set JoueurTest 99000000"); }

    private static void ongletZeroOuvreClan(class_310 mc) {
        PeonClanScreen.onglet(0);
        mc.method_1507(new PeonClanScreen());
    }

    private static void envoiOp30(int arg) { action(30, arg); }
    private static void envoiOp31() { action(31, 0); }
    private static void envoiOp32() { action(32, 0); }
    private static void envoiOp33() { action(33, 0); }
}
