/*
 * Runs a scripted, tick-paced tour of the client that moves the player, opens screens, sends
 * commands and network actions, and saves screenshots, but only when the peon.vitrine system
 * property is set. init picks one script by that property's value and queues it as Plan records in
 * the static PLANS list. A record holds an action and the number of ticks to wait after it. init
 * then registers tick on END_CLIENT_TICK, which runs one plan at a time while in a world and
 * applies the shared counters ferme, marche, frappe and auViseur on every tick. Outside a world,
 * tick waits on the title screen, takes one capture and connects to the server named by
 * peon.serveur. The helpers below build plans, place the player relative to
 * PeonClientState.minePos, aim the view with yaw and pitch math, and run small in-world checks
 * that print OK or ECHEC.
 */
package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonMineBuilder;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Déroule des plans temporisés et prend des captures d'écran.
 * Lancé via -Dpeon.vitrine.
 */
@Environment(EnvType.CLIENT)
public final class PeonVitrine {
    /**
     * Everything here is static, so the private constructor keeps the class from being
     * instantiated.
     */
    private PeonVitrine() { }

    /**
     * One scripted step: action runs on a single tick, then apres further ticks pass before the
     * next plan runs. The tick that runs a plan also sets the wait, so apres 5 puts the next plan
     * six ticks later, and apres 0 puts it on the very next tick.
     */
    @Environment(EnvType.CLIENT)
    private record Plan(Runnable action, int apres) { }

    /**
     * Filled once by init and read in order by tick through index. Nothing is ever removed, so
     * index alone marks progress, and once it reaches PLANS.size() tick does nothing more,
     * including its title-screen logic.
     */
    private static final List<Plan> PLANS = new ArrayList<>();
    /**
     * Position of the next plan to run; tick advances it before running the plan, so its logged
     * value is the 1-based number of the plan that just ran.
     */
    private static int index = 0;
    /**
     * Ticks still to wait before the next plan. tick counts it down only after applying ferme,
     * marche, frappe and auViseur, so walking, hitting and screen closing continue through waits.
     */
    private static int attente = 0;
    /**
     * Ticks left holding field_1894 down. Default-tour plans set it right after cap, and tick
     * releases the key on the tick the count reaches zero. For example, marche = 30 in a plan
     * followed by a 50-tick wait ends the walk about 20 ticks before the next plan.
     */
    private static int marche = 0; 
    /**
     * Ticks counted while the title screen is shown. It is incremented only in that state, and
     * tick compares it against 20, 70 and 85.
     */
    private static int auMenu = 0;
    /**
     * Remaining hits on cible. viseEtMartele sets 130 and tick spends one hit per tick;
     * default-tour plans reset it to 0 to cut the hitting short.
     */
    private static int frappe = 0;  
    /**
     * Ticks left of the sweeping auto-hit. On each of them tick derives yaw and pitch from the
     * remaining count and hits whatever block the crosshair reports.
     */
    private static int auViseur = 0; 
    /**
     * Target of the frappe hits. Only viseEtMartele writes this field, and it sets null before
     * each search, so a search that finds nothing also stops frappe, because tick requires cible
     * to be non-null.
     */
    private static net.minecraft.class_2338 cible = null;
    /**
     * Face passed with every frappe hit; no code here reassigns it.
     */
    private static net.minecraft.class_2350 frappeFace = net.minecraft.class_2350.field_11039;
    /**
     * Ticks during which tick calls method_1507(null) on every tick. photoMonde sets it to 20 so a
     * world capture is taken with no screen in front of it.
     */
    private static int ferme = 0; 

    /**
     * Queues the script for peon.vitrine and registers tick; with the property absent it returns
     * before queuing or registering anything. Three plans shared by every mode come first. Each
     * mode block then appends its own plans, registers tick and returns, so tick is registered
     * exactly once per call. Any value that matches no block runs the default tour at the end.
     */
    public static void init() {
        if (System.getProperty("peon.vitrine") == null) return;
        // Captured by the lambdas below. None of them runs now; each runs later, inside tick.
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        // The window size and several option values are set before anything else, with 60 ticks
        // for them to settle. field_1842 = true here hides the HUD for the first shots, and later
        // plans set it back to false whenever a capture should show the HUD.
        p(() -> {
            mc.method_22683().method_36813(1600, 900);
            mc.field_1690.method_42474().method_41748(3);
            mc.field_1690.method_42473().method_41748(2.2);
            mc.field_1690.method_41808().method_41748(70);
            mc.field_1690.field_1842 = true;               // HUD masque
            mc.field_1690.field_1837 = false;
            mc.field_1690.method_42539().method_41748(net.minecraft.class_1659.field_7536);
        }, 60);
        p(() -> {
            // Uses the same null guard on method_1562 as commande, then lowers the option set to
            // 2.2 in the first plan down to 1.4.
            if (mc.method_1562() != null) mc.method_1562().method_45730("time set day");
            mc.field_1690.method_42473().method_41748(1.4);
        }, 40);
        // Sets the same option as the first plan, now to field_7538, leaving a short wait before
        // the mode's own plans begin.
        p(() -> mc.field_1690.method_42539().method_41748(net.minecraft.class_1659.field_7538), 5);

        // -Dpeon.vitrine=tenue : cadrage de la tenue de l'outil dans la main
        if ("tenue".equals(System.getProperty("peon.vitrine"))) {
            // Survival mode is set first, and the teleport to (0.5, 0, -10.8) from the mine origin
            // gets 60 ticks to land before the hand shots.
            p(() -> commande("gamemode survival"), 20);
            p(() -> tpMine(0.5, 0, -10.8, 180f, 10f), 60);
            // Shows the HUD and selects index 1 for the unmodified capture tenue_vanilla; index 0
            // is selected afterwards for the adjusted captures.
            p(() -> {
                mc.field_1690.field_1842 = false;
                mc.field_1724.method_31548().field_7545 = 1;  // hotbar slot 2
            }, 20);
            photo("tenue_vanilla", 6);
            p(() -> mc.field_1724.method_31548().field_7545 = 0, 20);
            // {rz, ry, tx, ty, tz, s}
            float[][] v = {
                {-20, -90, 1.13f, 3.20f, 1.13f, 0.68f},
                {-20, -90, 1.13f, 3.20f, 1.13f, 0.55f},
                {-20, -90, 1.13f, 1.60f, 1.13f, 0.55f},
                {-20, -90, 2.40f, 1.20f, 0.00f, 0.55f},
                {-5, -90, 2.00f, 1.60f, 0.50f, 0.50f},
                {-35, -90, 1.50f, 2.20f, 1.13f, 0.50f},
                {-20, -75, 1.13f, 1.60f, 1.13f, 0.55f},
                {-20, -105, 1.13f, 1.60f, 1.13f, 0.55f},
            };
            // Each row of v yields one tenue plan and one capture, tenue_i, taken five ticks
            // later. t is a fresh reference on every pass, so each lambda keeps its own row. Row
            // 0, for example, applies rz -20, ry -90, a translation of 1.13/16, 3.20/16 and
            // 1.13/16 blocks and a scale of 0.68, and is saved as tenue_0.
            for (int i = 0; i < v.length; i++) {
                float[] t = v[i];
                p(() -> tenue(t), 4);
                photo("tenue_" + i, 1);
            }
            // The end is only logged: this mode queues no method_1592 call, so the client stays
            // open afterwards.
            p(() -> System.out.println("[Peon] tenue FIN"), 5);
            net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK
                .register(PeonVitrine::tick);
            return;
        }

        // -Dpeon.vitrine=pioche : la pioche en action
        if ("pioche".equals(System.getProperty("peon.vitrine"))) {
            // Survival mode and 'peon tuto 8' are sent in one plan, 20 ticks before the teleport
            // to the same spot the tenue mode uses.
            p(() -> {
                commande("gamemode survival");
                commande("peon tuto 8");
            }, 20);
            p(() -> tpMine(0.5, 0, -10.8, 180f, 10f), 60);
            p(() -> {
                mc.field_1690.field_1842 = false;
                mc.field_1724.method_31548().field_7545 = 0; // hotbar slot 1
            }, 20);
            photo("pio_1_repos",6);                          // pioche en main, immobile
            // Starts a 170-tick sweep. Trace: if it is set at tick T, pio_2 runs at T+31, pio_3 at
            // T+82, pio_4 at T+153, and cap at T+179. The sweep ends at T+170, so cap resets the
            // view only after the last swept hit.
            p(() -> auViseur = 170, 30);
            photo("pio_2_coups", 50);
            photo("pio_3_chauffe", 70);
            photo("pio_4_fievre", 25);
            // cap here fixes yaw 180 and pitch 6 after the sweep, so the held-use shots below all
            // aim the same way.
            p(() -> cap(180f, 6f), 45);
            // touche d'utilisation maintenue, puis relachee
            p(() -> mc.field_1690.field_1904.method_23481(true), 13);
            photo("pio_5_charge", 5);
            photo("pio_6_brille", 1);
            p(() -> mc.field_1690.field_1904.method_23481(false), 3);
            photo("pio_7_parfait", 12);
            photo("pio_8_trou", 30);
            // vue en troisieme personne, puis retour a la premiere
            p(() -> mc.field_1690.method_31043(net.minecraft.class_5498.field_26666), 20);
            photo("pio_9_tiers", 10);                   
            p(() -> mc.field_1690.method_31043(net.minecraft.class_5498.field_26664), 5);
            p(() -> System.out.println("[Peon] pioche FIN"), 5);
            net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK
                .register(PeonVitrine::tick);
            return;
        }

        // affiches : les captures du parcours, une a une
        if ("affiches".equals(System.getProperty("peon.vitrine"))) {
            // tuto 0 goes first, and tuto 1 is sent only after the teleport, together with showing
            // the HUD, so aff_1_arrivee is taken 31 ticks after that change.
            p(() -> commande("gamemode survival"), 20);
            p(() -> commande("peon tuto 0"), 20);
            p(() -> tpMine(0.5, 0, -7.5, 180f, 8f), 60);

            p(() -> {
                mc.field_1690.field_1842 = false;
                commande("peon tuto 1");
            }, 30);
            photo("aff_1_arrivee", 40);
            photo("aff_2_vignette", 10);
            // vue du haut, en spectateur
            p(() -> mc.field_1690.field_1842 = true, 5);
            p(() -> commande("gamemode spectator"), 10);
            p(() -> tpMine(0.5, 22, 16, 180f, 58f), 80);
            photo("aff_3_dessus", 10);
            p(() -> tpMine(-2.5, 1.2, 9.5, 200f, 12f), 60);
            photo("aff_4_wagon", 10);
            p(() -> tpMine(9.5, 0.5, -1.5, 110f, 5f), 60);
            photo("aff_5_hangar", 10);
            // The vertical offset comes from PeonMineBuilder.galleryY(0), so this shot follows
            // whatever height the builder assigns to gallery 0 rather than a fixed number.
            p(() -> tpMine(8.5, PeonMineBuilder.galleryY(0), 3.5, 180f, 5f), 60);
            photo("aff_6_galerie", 10);
            // retour en survie, la pioche en main
            p(() -> {
                commande("gamemode survival");
                tpMine(0.5, 0, -9.5, 180f, 10f);
            }, 60);
            p(() -> { mc.field_1690.field_1842 = false; mc.field_1724.method_31548().field_7545 = 0; }, 30);
            photo("aff_7_pioche", 10);
            // The same method_6104 call tick uses to raise the arm; aff_8_coup is taken three
            // ticks after it.
            p(() -> mc.field_1724.method_6104(net.minecraft.class_1268.field_5808), 2);
            photo("aff_8_coup", 10);
            p(() -> System.out.println("[Peon] affiches FIN"), 5);
            net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK
                .register(PeonVitrine::tick);
            return;
        }

        // intro : l'intro figee a des instants donnes, une capture par instant
        if ("intro".equals(System.getProperty("peon.vitrine"))) {
            // 'peon intro' gets 110 ticks before the first freeze.
            p(() -> commande("peon intro"), 110);
            double[] ts = {
                1.4, 3.9, 6.5, 10.6, 13.6, 17.4, 19.75, 20.1,
                23.8, 27.2,
                -0.2, -0.9, -1.55, -3.4, -8.0, -10.4,
            };
            // Each instant gets 30 ticks after PeonIntro.fige before its capture; %02d pads the
            // index, so i = 3 freezes at 10.6 and saves intro_03.
            for (int i = 0; i < ts.length; i++) {
                final double t = ts[i];
                p(() -> PeonIntro.fige(t), 30);
                photo(String.format("intro_%02d", i), 4);
            }
            // After the last capture, fige receives Double.NaN rather than any listed instant.
            p(() -> PeonIntro.fige(Double.NaN), 5);
            p(() -> System.out.println("[Peon] intro FIN"), 5);
            net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK
                .register(PeonVitrine::tick);
            return;
        }

        // stop : arrete le serveur puis le client
        if ("stop".equals(System.getProperty("peon.vitrine"))) {
            // Stop command to the server and method_1592 on the client in the same plan, 80 ticks
            // after the common opening steps.
            p(() -> {
                commande("stop");
                net.minecraft.class_310.method_1551().method_1592();
            }, 80);
            net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK
                .register(PeonVitrine::tick);
            return;
        }

        // galerie : tous les outils, page d'inventaire par page, puis une vue
        // en main par outil choisi
        if ("galerie".equals(System.getProperty("peon.vitrine"))) {
            // Names are used only as item ids after the "peon:" prefix in /item replace commands
            // below.
            String[] tous = {
                "pioche_mineur_veteran", "pioche_cuivre_rivete", "pioche_charbon_brut",
                "pioche_acier_double", "pioche_foret_mecanique", "pioche_astrale",
                "pioche_emeraude_royale", "pioche_amethyste", "pioche_glace_polaire",
                "pioche_obsidienne_ardente", "pioche_dragon_rouge", "pioche_ailes_celestes",
                "pioche_necromancienne", "pioche_trident_abyssal", "pioche_serpent_jade",
                "pioche_ancre_pirate", "pioche_cle_geante", "pioche_horlogere",
                "pioche_engrenage", "pioche_marteau_runique", "pioche_pince_de_crabe",
                "pioche_banane", "pioche_canne_sucree", "pioche_sucette", "pioche_fourchette",
                "pioche_pizza", "pioche_poisson_scie", "pioche_champignon", "pioche_carotte",
                "pioche_cactus", "pioche_coeur", "pioche_croissant_lunaire", "pioche_etoile_filante",
                "pioche_parapluie", "pioche_baguette_magique", "pioche_poulpe", "pioche_abeille",
                "pioche_os_fossilise", "pioche_telephone_retro", "pioche_couronne_du_roi",
                "pioche_meteore", "pioche_prisme", "pioche_soleil_levant",
                "pioche_orage", "pioche_phenix", "pioche_kraken", "pioche_golem",
                "pioche_nebuleuse", "pioche_eclipse", "pioche_divine",
                "outil_foreuse_manivelle", "outil_foreuse_vilebrequin", "outil_foreuse_chignole",
                "outil_foreuse_perceuse_bois", "outil_foreuse_cuivre", "outil_foreuse_laiton",
                "outil_foreuse_vapeur", "outil_foreuse_acier", "outil_foreuse_pneumatique",
                "outil_foreuse_diesel", "outil_foreuse_electrique", "outil_foreuse_turbine",
                "outil_foreuse_diamant", "outil_foreuse_laser", "outil_foreuse_plasma",
                "outil_foreuse_cristal", "outil_foreuse_lave", "outil_foreuse_glace",
                "outil_foreuse_abeille", "outil_foreuse_coquillage", "outil_foreuse_fusee",
                "outil_foreuse_arc_en_ciel", "outil_foreuse_etoile", "outil_foreuse_dragon",
                "outil_foreuse_cosmique",
                "outil_masse_bois", "outil_masse_pierre", "outil_masse_fer",
                "outil_masse_forge", "outil_masse_granit", "outil_masse_doree",
                "outil_masse_viking", "outil_masse_glace", "outil_masse_volcan",
                "outil_masse_titan",
                "outil_burin_fer", "outil_burin_acier", "outil_burin_cuivre",
                "outil_burin_emeraude", "outil_burin_saphir", "outil_burin_rubis",
                "outil_burin_obsidienne", "outil_burin_etoile",
                "outil_pelle_bois", "outil_pelle_fer", "outil_pelle_cuivre",
                "outil_pelle_jardin", "outil_pelle_pirate", "outil_pelle_doree",
                "outil_pelle_cristal", "outil_pelle_lunaire",
                "outil_sig_brise_monde", "outil_sig_tempete_acier", "outil_sig_roi_midas",
                "outil_sig_tunnelier", "outil_sig_reacteur", "outil_sig_sonde_abyssale",
                "outil_sig_marteau_geants", "outil_sig_coeur_volcan", "outil_sig_champion",
                "outil_sig_ciseau_cristal", "outil_sig_burin_maitre", "outil_sig_archeologue",
                "outil_sig_pelle_mecanique", "outil_sig_chercheur_or", "outil_sig_abysses"
            };
            // Several modes start with PeonIntro.arrete(mc, true) and 'peon tuto 32' before
            // anything else.
            p(() -> PeonIntro.arrete(mc, true), 40);
            p(() -> commande("peon tuto 32"), 20);
            p(() -> commande("gamemode survival"), 20);
            p(() -> tpMine(0.5, 0, -10.8, 180f, 8f), 60);
            // One page per block of 35 names; the loop continues while page * 35 is below the list
            // length, so the last page holds whatever remains.
            for (int page = 0; page * 35 < tous.length; page++) {
                final int pg = page;
                // 35 outils par page : hotbar 1..8, puis l'inventaire
                p(() -> commande("clear"), 10);
                for (int i = pg * 35; i < Math.min(tous.length, pg * 35 + 35); i++) {
                    String n = tous[i];
                    // Slot runs from 1 to 35 within a page. Slots 1 to 8 map to hotbar.1 to
                    // hotbar.8, and the rest to inventory.0 onward. For example, index 43 on page
                    // 1 gives slot 9, which becomes inventory.0; index 42 gives slot 8, which
                    // becomes hotbar.8.
                    int slot = i - pg * 35 + 1;
                    p(() -> commande("item replace entity @s "
                        + (slot < 9 ? "hotbar." + slot : "inventory." + (slot - 9))
                        + " with peon:" + n), 1);
                }
                // Opens class_490 for the player with the HUD flag cleared. The page capture runs
                // 31 ticks later, and method_1507(null) closes the screen before the next page's
                // clear.
                p(() -> {
                    mc.field_1690.field_1842 = false;
                    mc.method_1507(new net.minecraft.class_490(mc.field_1724));
                }, 30);
                photo("gal_page_" + pg, 5);
                p(() -> mc.method_1507(null), 10);
            }
            // l'outil en main, un par capture
            String[] mains = {
                "pioche_mineur_veteran", "pioche_banane", "pioche_meteore", "pioche_divine",
                "outil_foreuse_manivelle", "outil_foreuse_dragon",
                "outil_masse_titan", "outil_burin_etoile",
                "outil_pelle_lunaire",
                "outil_sig_brise_monde", "outil_sig_tunnelier", "outil_sig_marteau_geants"
            };
            p(() -> commande("clear"), 10);
            // Each tool is written to hotbar.1, and the selected index is set to 1, so the same
            // number is used in both places; each capture runs 26 ticks after selection.
            for (String n : mains) {
                p(() -> commande("item replace entity @s hotbar.1 with peon:" + n), 5);
                p(() -> {
                    mc.field_1690.field_1842 = false;
                    mc.field_1724.method_31548().field_7545 = 1;
                }, 25);
                photo("gal_main_" + n, 3);
            }
            // le dernier outil, en troisieme personne
            p(() -> mc.field_1690.method_31043(net.minecraft.class_5498.field_26666), 20);
            // Uses the last entry of mains, which is the tool still in hand when the view
            // switches.
            photo("gal_tiers_" + mains[mains.length - 1], 5);
            p(() -> mc.field_1690.method_31043(net.minecraft.class_5498.field_26664), 5);
            p(() -> System.out.println("[Peon] vitrine galerie FIN"), 5);
            p(() -> net.minecraft.class_310.method_1551().method_1592(), 20);
            net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK
                .register(PeonVitrine::tick);
            return;
        }

        // bloons : l'ecran de l'arsenal et ses ameliorations
        if ("bloons".equals(System.getProperty("peon.vitrine"))) {
            p(() -> PeonIntro.arrete(mc, true), 40);
            p(() -> commande("peon tuto 32"), 20);
            // The name comes from method_5477().getString() when the plan runs, so the amount is
            // set for whichever player is connected.
            p(() -> commande("peon set " + mc.field_1724.method_5477().getString() + " 1000000000000000"), 20);
            // Twenty envoie(8) actions, one every three ticks, then envoieArg(40, f) for f from 1
            // to 4.
            for (int i = 0; i < 20; i++) p(() -> envoie(8), 2);
            for (int f = 1; f < 5; f++) {
                final int ff = f;
                p(() -> envoieArg(40, ff), 6);
            }
            // PeonArsenalScreen.vue is assigned in the same plan, just before the screen instance
            // is created.
            p(() -> {
                PeonArsenalScreen.vue = 1;
                mc.method_1507(new PeonArsenalScreen());
            }, 30);
            photo("bl_1_foreuse", 10);
            p(() -> envoieArg(43, 4), 20);                    
            p(() -> {
                PeonArsenalScreen.vue = 4;
                mc.method_1507(new PeonArsenalScreen());
            }, 30);
            photo("bl_2_pelle_neuve", 5);
            // souris holds a pixel position for the tooltip shot and is set back to null two plans
            // later, before the key presses.
            p(() -> PeonArsenalScreen.souris = new int[]{450, 112}, 5);
            photo("bl_3_infobulle", 5);
            p(() -> PeonArsenalScreen.souris = null, 2);
            // touches 1 (49) puis 3 (51) sur l'ecran ouvert
            p(() -> mc.field_1755.method_25404(49, 0, 0), 5);
            photo("bl_4_flash", 30);
            p(() -> mc.field_1755.method_25404(49, 0, 0), 8);
            p(() -> mc.field_1755.method_25404(49, 0, 0), 8);
            p(() -> mc.field_1755.method_25404(51, 0, 0), 25);
            photo("bl_5_trois_un", 10);
            p(() -> PeonArsenalScreen.souris = new int[]{290, 150}, 5);
            photo("bl_6_noeud", 5);
            p(() -> PeonArsenalScreen.souris = null, 2);
            // Closes the screen before envoieArg(41, 4), then returns to survival for the in-hand
            // capture bl_7_main.
            p(() -> {
                mc.method_1507(null);
                envoieArg(41, 4);
            }, 20);
            p(() -> commande("gamemode survival"), 20);
            p(() -> tpMine(0.5, 0, -10.8, 180f, 8f), 60);
            p(() -> { mc.field_1690.field_1842 = false; mc.field_1724.method_31548().field_7545 = 0; }, 20);
            photo("bl_7_main", 5);
            p(() -> System.out.println("[Peon] vitrine bloons FIN"), 5);
            p(() -> net.minecraft.class_310.method_1551().method_1592(), 20);
            net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK
                .register(PeonVitrine::tick);
            return;
        }

        // ui : le tour des ecrans et du HUD, puis l'ecran de deconnexion.
        // -Dpeon.vitrine.langue=xx_yy prefixe les captures par la langue.
        if ("ui".equals(System.getProperty("peon.vitrine"))) {
            // Without peon.vitrine.langue the prefix is "ui_"; with "fr_fr" it becomes "fr_",
            // taken from the first two characters.
            String langue = System.getProperty("peon.vitrine.langue");
            String pre = langue == null ? "ui_" : langue.substring(0, 2) + "_";
            p(() -> PeonIntro.arrete(mc, true), 40);
            p(() -> commande("peon tuto 32"), 20);
            p(() -> commande("peon set " + mc.field_1724.method_5477().getString() + " 25000000000"), 20);
            // Twelve envoie(8) actions, then one envoieArg(40, 1), three envoieArg(42, 0) and one
            // envoieArg(42, 1), each sent before the screens are opened.
            for (int i = 0; i < 12; i++) p(() -> envoie(8), 2);
            p(() -> envoieArg(40, 1), 6);                     
            for (int i = 0; i < 3; i++) p(() -> envoieArg(42, 0), 6);
            p(() -> envoieArg(42, 1), 6);
            p(() -> commande("gamemode survival"), 20);
            p(() -> tpMine(0.5, 0, -10.8, 180f, 8f), 60);
            // Trace: auViseur 90 set at T, the HUD capture runs at T+61 while the sweep still has
            // 29 ticks left, and cap runs at T+102, after the sweep ended at T+90.
            p(() -> {
                mc.field_1690.field_1842 = false;
                mc.field_1724.method_31548().field_7545 = 0;
                auViseur = 90;
            }, 60);
            photo(pre + "00_hud", 40);
            p(() -> cap(180f, 8f), 20);
            // Pairs of capture name and opener. The explicit Runnable casts are needed because the
            // array is typed Object[][].
            Object[][] ecrans = {
                {"ui_01_pause", (Runnable) () -> mc.method_1507(new PeonPauseScreen())},
                {"ui_02_mine", (Runnable) () -> mc.method_1507(new PeonScreen())},
                {"ui_03_coupe", (Runnable) () -> mc.method_1507(new PeonMineScreen())},
                {"ui_04_pioche", (Runnable) () -> mc.method_1507(new PeonPiocheScreen())},
                {"ui_05_arsenal", (Runnable) () -> { PeonArsenalScreen.vue = 0;
                    mc.method_1507(new PeonArsenalScreen()); }},
                {"ui_06_catalogue", (Runnable) () -> { PeonCatalogueScreen.rayon = 0;                  
                    mc.method_1507(new PeonCatalogueScreen()); }},
                {"ui_07_boutique", (Runnable) () -> mc.method_1507(new PeonShopScreen())},
                {"ui_08_atelier", (Runnable) () -> mc.method_1507(new PeonAtelierScreen())},
                {"ui_09_compagnie", (Runnable) () -> mc.method_1507(new PeonCompagnieScreen())},
                {"ui_10_treuil", (Runnable) () -> mc.method_1507(new PeonTreuilScreen())},
                {"ui_11_sac", (Runnable) () -> mc.method_1507(new PeonButinScreen())},
                {"ui_12_cage", (Runnable) () -> mc.method_1507(new PeonAscenseurScreen())},
                {"ui_13_mineur", (Runnable) () -> mc.method_1507(new PeonWorkerScreen(1))},
                {"ui_14_liftier", (Runnable) () -> mc.method_1507(new PeonWorkerScreen(-1))},
                {"ui_15_responsable", (Runnable) () -> mc.method_1507(new PeonResponsableScreen(1))},
                {"ui_16_engins", (Runnable) () -> mc.method_1507(new PeonEnginsScreen())},
                {"ui_17_train", (Runnable) () -> mc.method_1507(new PeonTrainScreen(0x12))},
                {"ui_18_clan", (Runnable) () -> mc.method_1507(new PeonClanScreen())},
                {"ui_19_rang", (Runnable) () -> mc.method_1507(new PeonRangScreen())},
                {"ui_20_troc", (Runnable) () -> mc.method_1507(new PeonTrocScreen())},
                {"ui_21_ticket", (Runnable) () -> mc.method_1507(new PeonTicketScreen())},
                {"ui_22_graphismes", (Runnable) () -> mc.method_1507(new PeonGraphismesScreen(null))},
                {"ui_23_langue", (Runnable) () -> mc.method_1507(new PeonLangueScreen())},
                {"ui_24_coffre", (Runnable) () -> mc.method_1507(new PeonCoffreScreen(
                    "cle_cristal", "cuivre", "detonateur", 1240))},
            };
            // substring(3) drops the "ui_" in each name and pre is put in its place, so
            // "ui_01_pause" with langue "fr_fr" is saved as fr_01_pause. Each screen gets a close
            // plan (8 ticks), an open plan (35) and the capture.
            for (Object[] e : ecrans) {
                String nom = pre + ((String) e[0]).substring(3);
                Runnable ouvre = (Runnable) e[1];
                p(() -> {
                    mc.method_1507(null);
                    mc.field_1690.field_1842 = false; 
                }, 8);
                p(ouvre, 35);
                photo(nom, 5);
            }
            p(() -> mc.method_1507(null), 10);
            // This capture name is not prefixed, so deco saves it as deco_ui_25_deco whatever the
            // language.
            deco("ui_25_deco", net.minecraft.class_2561.method_43471("multiplayer.disconnect.server_shutdown"));
            // Only when a language was given, field_1883 is set to "en_us" and method_1640 is
            // called before the end.
            if (langue != null) {
                p(() -> {
                    mc.field_1690.field_1883 = "en_us";
                    mc.field_1690.method_1640();
                }, 5);
            }
            p(() -> System.out.println("[Peon] vitrine ui FIN"), 5);
            p(() -> net.minecraft.class_310.method_1551().method_1592(), 20);
            net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK
                .register(PeonVitrine::tick);
            return;
        }

        // arsenal : verifie le croisement de la foreuse, photographie l'arsenal,
        // puis mesure le travail de chaque famille d'outil
        if ("arsenal".equals(System.getProperty("peon.vitrine"))) {
            p(() -> PeonIntro.arrete(mc, true), 40);
            p(() -> commande("peon tuto 32"), 20);
            p(() -> commande("peon set " + mc.field_1724.method_5477().getString() + " 1000000000000000"), 20);
            // Thirty-four envoie(8) actions, then envoieArg(40, f) for f from 1 to 4 and a run of
            // envoieArg(42, n) calls, all before the check.
            for (int i = 0; i < 34; i++) p(() -> envoie(8), 2);
            for (int f = 1; f < 5; f++) {
                final int ff = f;
                p(() -> envoieArg(40, ff), 6);
            }
            for (int i = 0; i < 5; i++) p(() -> envoieArg(42, 3), 6);
            for (int i = 0; i < 2; i++) p(() -> envoieArg(42, 4), 6);
            p(() -> envoieArg(42, 5), 6);
            p(() -> envoieArg(42, 4), 20);
            p(() -> {
                // Reads entries 3, 4 and 5 of PeonClientState.arbre and prints OK only for the
                // exact values 5, 2 and 0, with the level and families appended to the line.
                int[] a = gg.solvenor.peon.client.PeonClientState.arbre;
                boolean ok = a[3] == 5 && a[4] == 2 && a[5] == 0;
                System.out.println("[Peon] essai arsenal croisement : "
                    + (ok ? "OK" : "ECHEC")
                    + " (foreuse " + a[3] + "-" + a[4] + "-" + a[5]
                    + ", niveau " + gg.solvenor.peon.client.PeonClientState.pioche
                    + ", familles " + gg.solvenor.peon.client.PeonClientState.familles + ")");
            }, 5);
            // More envoieArg(42, n) calls after the check, each six ticks apart, before the three
            // arsenal captures with vue 1, 0 and 2.
            for (int i = 0; i < 3; i++) p(() -> envoieArg(42, 6), 6);
            for (int i = 0; i < 2; i++) p(() -> envoieArg(42, 12), 6);
            for (int i = 0; i < 4; i++) p(() -> envoieArg(42, 9), 6);  
            p(() -> {
                PeonArsenalScreen.vue = 1;
                mc.method_1507(new PeonArsenalScreen());
            }, 30);
            photo("ars_1_foreuse", 10);
            p(() -> {
                PeonArsenalScreen.vue = 0;
                mc.method_1507(new PeonArsenalScreen());
            }, 20);
            photo("ars_2_pioche", 10);
            p(() -> {
                PeonArsenalScreen.vue = 2;
                mc.method_1507(new PeonArsenalScreen());
            }, 20);
            photo("ars_3_masse", 10);
            p(() -> mc.method_1507(null), 10);
            p(() -> commande("gamemode survival"), 20);
            // une famille a la fois : en main, photo, puis 40 ticks de frappes
            for (int f = 0; f < 5; f++) {
                final int ff = f;
                p(() -> envoieArg(41, ff), 20);
                p(() -> tpMine(0.5, 0, -11.5, 180f, 8f), 40);
                p(() -> {
                    mc.field_1690.field_1842 = false;
                    mc.field_1724.method_31548().field_7545 = 0;
                }, 20);
                photo("ars_main_" + gg.solvenor.peon.PeonOutils.FAMILLES[ff], 5);
                // compteFront(true) stores the current air count and cashAvant stores the cash,
                // both just before the hits. The log prints the aimed block's offset from the mine
                // origin and its state, or "rien" when field_1765 is not a class_3965.
                p(() -> {
                    compteFront(true);
                    cashAvant = gg.solvenor.peon.client.PeonClientState.cash;
                    System.out.println("[Peon] essai vise : "
                        + (mc.field_1765 instanceof net.minecraft.class_3965 b1
                            ? b1.method_17777().method_10059(net.minecraft.class_2338.method_10092(
                                gg.solvenor.peon.client.PeonClientState.minePos))
                                + " " + mc.field_1687.method_8320(b1.method_17777())
                            : "rien"));
                }, 2);
                // Forty plans of one hit each, with apres 1, so there is one idle tick between
                // hits and the run spans about 80 ticks.
                for (int i = 0; i < 40; i++) p(PeonVitrine::creuseVise, 1);
                // method_2925 follows the hits, as in essaiReprend.
                p(() -> mc.field_1761.method_2925(), 10);
                // Printed after a 10-tick wait; compteFront(false) gives blocks turned to air
                // since the start, and the gain is the cash difference formatted by
                // PeonEconomy.fmt.
                p(() -> System.out.println("[Peon] essai " + gg.solvenor.peon.PeonOutils.FAMILLES[ff]
                    + " : " + compteFront(false)
                    + " blocs du front tombes en 40 ticks, gain "
                    + gg.solvenor.peon.PeonEconomy.fmt(
                        gg.solvenor.peon.client.PeonClientState.cash - cashAvant)), 60);
            }
            p(() -> System.out.println("[Peon] vitrine arsenal FIN"), 5);
            p(() -> net.minecraft.class_310.method_1551().method_1592(), 20);
            net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK
                .register(PeonVitrine::tick);
            return;
        }

        // deco : essais d'achat, de pose et de reprise, puis le tour du jardin decore
        if ("deco".equals(System.getProperty("peon.vitrine"))) {
            p(() -> PeonIntro.arrete(mc, true), 40);
            p(() -> commande("peon tuto 32"), 20);
            p(() -> commande("peon set " + mc.field_1724.method_5477().getString() + " 5000000"), 20);
            p(() -> commande("gamemode survival"), 20);
            // Teleport to (3.5, 0, 11.5) from the mine origin with pitch 55, near the garden spot
            // at (3, 14) that essaiPose targets.
            p(() -> tpMine(3.5, 0, 11.5, 0f, 55f), 60);

            // achat des planches puis pose au jardin
            p(() -> achete(net.minecraft.class_1802.field_8118), 30);
            // essaiPose uses the ground block at rel(3, -1, 14), so the placed block is expected
            // one above, at (3, 0, 14), which is what essaiPresent checks.
            p(() -> essaiPose(3, 14), 30);
            p(() -> essaiPresent(3, 0, 14, net.minecraft.class_2246.field_10161,
                "pose au jardin"), 20);

            // reprise d'un coup
            p(() -> essaiReprend(3, 0, 14), 30);
            p(() -> essaiPresent(3, 0, 14, net.minecraft.class_2246.field_10124,
                "reprise d un coup"), 5);
            p(() -> System.out.println("[Peon] essai planches en poche apres reprise : "
                + mc.field_1724.method_31548().method_18861(net.minecraft.class_1802.field_8118)), 5);

            // la pose doit etre refusee dans la cour
            p(() -> tpMine(8.5, 0, -1.5, 180f, 50f), 60);
            p(() -> essaiPose(8, 1), 30);
            p(() -> essaiPresent(8, 0, 1, net.minecraft.class_2246.field_10124,
                "refus dans la cour"), 5);

            // decore and repeint run in creative, with 60 ticks each, before spectator mode and
            // PeonPrefs.niveau(3) for the shots.
            p(() -> commande("gamemode creative"), 20);
            p(() -> decore(), 60);
            p(() -> repeint(), 60);
            p(() -> {
                commande("gamemode spectator");
                gg.solvenor.peon.client.PeonPrefs.niveau(3);
            }, 60);
            // PeonCatalogueScreen.rayon is set just before each new screen, with values 0, 1 and 4
            // for the three catalogue captures.
            p(() -> { PeonCatalogueScreen.rayon = 0;
                mc.method_1507(new PeonCatalogueScreen()); }, 30);
            photo("deco_1_catalogue", 10);
            p(() -> { PeonCatalogueScreen.rayon = 1;
                mc.method_1507(new PeonCatalogueScreen()); }, 20);
            photo("deco_2_catalogue_maison", 10);
            p(() -> { PeonCatalogueScreen.rayon = 4;
                mc.method_1507(new PeonCatalogueScreen()); }, 20);
            photo("deco_3_catalogue_domaine", 10);
            p(() -> mc.method_1507(null), 10);
            // Scenery shots use photoMonde, so any screen still open is closed for the ten ticks
            // before each capture.
            p(() -> tpMine(19.5, 7, 37.5, 185f, 24f), 80);
            photoMonde("deco_4_jardin", 10);
            p(() -> tpMine(3.5, 4, 30.5, 215f, 18f), 70);
            photoMonde("deco_5_kiosque", 10);
            p(() -> tpMine(-17.5, 1.6, 15.5, 90f, 12f), 70);
            photoMonde("deco_6_dedans", 10);
            p(() -> tpMine(-2.5, 6, 34.5, 140f, 16f), 70);
            photoMonde("deco_7_maison", 10);
            p(() -> tpMine(36.5, 30, 60.5, 150f, 40f), 90);
            photoMonde("deco_8_ciel", 10);
            p(() -> tpMine(0.5, 2.2, 40.5, 180f, -12f), 70);
            photoMonde("deco_9_portail", 10);
            p(() -> System.out.println("[Peon] vitrine deco FIN"), 5);
            p(() -> net.minecraft.class_310.method_1551().method_1592(), 20);
            net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK
                .register(PeonVitrine::tick);
            return;
        }

        // domaine : les vues du domaine, en spectateur.
        // -Dpeon.vitrine.rebatir=true rebatit d'abord les parcelles.
        if ("domaine".equals(System.getProperty("peon.vitrine"))) {
            // y is used only for the absolute teleports further down, and d + 12 gives the z
            // offset of 44 for the entrance view.
            final int y = 64;
            final int d = 32;
            p(() -> PeonIntro.arrete(mc, true), 40);
            p(() -> commande("peon tuto 32"), 20);
            // Boolean.getBoolean is true only when the property equals "true", ignoring case. The
            // four rebuild commands are 61 ticks apart, followed by an empty plan that waits 200
            // ticks.
            if (Boolean.getBoolean("peon.vitrine.rebatir")) {
                for (final String b : new String[]{"Nilo", "Kess", "Arn", "Tova"}) {
                    p(() -> commande("peon parcelle rebatir " + b), 60);
                }
                p(() -> {}, 200);
            }
            p(() -> {
                commande("gamemode spectator");
                gg.solvenor.peon.client.PeonPrefs.niveau(3);
            }, 60);

            // Views relative to the mine origin go through vantageAbsolu; the last two use tp with
            // absolute coordinates, at y + 7 = 71 and y + 48 = 112.
            p(() -> vantageAbsolu(2, 3, d + 12, 180f, 8f), 90);
            photoMonde("dom_1_entree", 10);
            p(() -> vantageAbsolu(-4, 5, 30, 125f, 14f), 70);
            photoMonde("dom_2_maison", 10);
            p(() -> vantageAbsolu(-24, 1, 13, -90f, 4f), 70);
            photoMonde("dom_3_dedans", 10);
            p(() -> vantageAbsolu(10, 5, 22, 170f, 10f), 70); 
            photoMonde("dom_4_mine", 10);
            p(() -> vantageAbsolu(22, 4, 34, 160f, 14f), 70);
            photoMonde("dom_5_jardin", 10);
            p(() -> vantageAbsolu(36, 34, 62, 150f, 38f), 90);
            photoMonde("dom_6_ciel", 10);
            p(() -> tp(0, y + 7, -30, 0f, 9f), 120);
            photoMonde("dom_7_avenue", 10);

            p(() -> tp(-30, y + 48, -70, -25f, 30f), 140);
            photoMonde("dom_8_vallee", 10);
            p(() -> System.out.println("[Peon] vitrine domaine FIN"), 5);
            p(() -> net.minecraft.class_310.method_1551().method_1592(), 20);
            net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK
                .register(PeonVitrine::tick);
            return;
        }

        // toon3 : mesure des quatre niveaux graphiques sur le meme cadre
        if ("toon3".equals(System.getProperty("peon.vitrine"))) {
            final int y = 64;
            // Spectator mode and level 3 are set first, then the teleport and cap fix one view for
            // all four measurements.
            p(() -> {
                commande("gamemode spectator");
                gg.solvenor.peon.client.PeonPrefs.niveau(3);
            }, 30);
            p(() -> tp(-62, y + 5, 14, 90f, 10f), 60);
            p(() -> cap(90f, 10f), 5);
            String[] noms = {"COUPE", "BAS", "MOYEN", "ELEVE"};
            // Each level n from 0 to 3 is applied and logged with noms[n], then held for 220
            // ticks, so consecutive levels start 221 ticks apart; q is copied to n for the lambda.
            for (int q = 0; q < 4; q++) {
                final int n = q;
                p(() -> {
                    gg.solvenor.peon.client.PeonPrefs.niveau(n);
                    System.out.println("[Peon] mesure " + noms[n]);
                }, 220);
            }
            p(() -> System.out.println("[Peon] mesure FIN"), 5);
            p(() -> net.minecraft.class_310.method_1551().method_1592(), 10);
            net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK
                .register(PeonVitrine::tick);
            return;
        }

        // toon2 : graphismes, flaque, feuilles, faille, outil en main et rayons
        if ("toon2".equals(System.getProperty("peon.vitrine"))) {
            final int y = 64;
            // envoie(14) gets 80 ticks before the first view.
            p(() -> { commande("gamemode spectator"); gg.solvenor.peon.client.PeonPrefs.niveau(3); }, 30);
            p(() -> envoie(14), 80);
            p(() -> tp(-62, y + 5, 14, 90f, 10f), 40);
            p(() -> cap(90f, 10f), 5);
            // The graphics screen is captured with photo, not photoMonde, because photoMonde would
            // close it first.
            p(() -> net.minecraft.class_310.method_1551().method_1507(
                new PeonGraphismesScreen(null)), 25);
            photo("toon_16_graphismes", 20);
            p(() -> { net.minecraft.class_310.method_1551().method_1507(null);
                gg.solvenor.peon.client.PeonPrefs.niveau(3); }, 10);
            // la flaque la plus proche du hangar
            p(() -> vantageAbsolu(21, 1, 1, 180f, 6f), 60);
            p(PeonVitrine::versFlaque, 20);
            p(PeonVitrine::visee, 40);
            photoMonde("toon_10_flaque_apres", 20);
            // un arbre feuillu
            p(() -> tp(-66, y + 2, 16, 90f, 2f), 40);
            p(PeonVitrine::versArbre, 20);
            p(PeonVitrine::visee, 240);
            p(PeonVitrine::visee, 5);
            photoMonde("toon_11_feuilles", 20);
            // rafale de 30 feuilles a 3 blocs devant la camera
            p(() -> {
                net.minecraft.class_4184 cam = mc.field_1773.method_19418();
                net.minecraft.class_243 devant = net.minecraft.class_243
                    .method_1030(cam.method_19329(), cam.method_19330()).method_1021(3.0)
                    .method_1019(cam.method_19326());
                net.minecraft.class_1059 atlas = (net.minecraft.class_1059) mc.method_1531()
                    .method_4619(net.minecraft.class_1059.field_17898);
                // Sprites cycle through feuille_0 to feuille_2 by i % 3, so i = 4 uses feuille_1.
                for (int i = 0; i < 30; i++) {
                    net.minecraft.class_1058 s = atlas.method_4608(
                        net.minecraft.class_2960.method_60655("peon", "feuille_" + i % 3));
                    mc.field_1713.method_3058(new PeonFeuille(mc.field_1687,
                        devant.field_1352 + (mc.field_1687.field_9229.method_43057() - 0.5) * 2.5,
                        devant.field_1351 + (mc.field_1687.field_9229.method_43057() - 0.5) * 1.5,
                        devant.field_1350 + (mc.field_1687.field_9229.method_43057() - 0.5) * 2.5,
                        s, 0.95f, 0.55f, 0.25f));
                }
            }, 12);
            photoMonde("toon_12_rafale", 20);
            // la faille devant la mine
            p(() -> commande("gamemode spectator"), 20);
            // The faille view is placed at (+2, +1, -8) from the mine origin; cap then repeats the
            // same yaw and pitch 31 ticks later.
            p(() -> {
                net.minecraft.class_2338 o = net.minecraft.class_2338.method_10092(
                    gg.solvenor.peon.client.PeonClientState.minePos);
                tp(o.method_10263() + 2, o.method_10264() + 1, o.method_10260() - 8, 180f, 6f);
            }, 30);
            p(() -> cap(180f, 6f), 15);
            // PeonMarque.forcerSousViseur runs before the faille capture, and
            // PeonMarque.finForcage runs after the three faille shots.
            p(PeonMarque::forcerSousViseur, 10);
            photoMonde("toon_17_faille", 20);
            p(() -> PeonMarque.surFlash(5105919), 3);
            photo("toon_18_faille_touchee", 10);
            // surCasse is called only when PeonMarque.failleBloc() returns a block; otherwise the
            // plan does nothing and toon_19_coup is still taken.
            p(() -> {
                net.minecraft.class_2338 faille = PeonMarque.failleBloc();
                if (faille != null) {
                    PeonMarque.surCasse(mc.field_1687, faille.method_10074(),
                        gg.solvenor.peon.PeonRoches.minerai(5).method_9564());
                }
            }, 2);
            photo("toon_19_coup", 15);
            p(PeonMarque::finForcage, 5);
            // l'outil en main, sans puis avec le reve
            p(() -> commande("gamemode creative"), 20);
            p(() -> commande("give @s minecraft:diamond_pickaxe"), 10);
            p(() -> {
                net.minecraft.class_310.method_1551().field_1724.method_31548().field_7545 = 0;
                net.minecraft.class_310.method_1551().field_1690.field_1842 = false;
            }, 10);
            p(() -> tp(-60, y + 1, 14, 90f, 12f), 30);
            p(() -> cap(90f, 12f), 20);
            // PeonPrefs.reve is turned off and then on, nine ticks before each capture, to produce
            // a pair of otherwise identical shots.
            p(() -> gg.solvenor.peon.client.PeonPrefs.reve = false, 8);
            photoMonde("toon_13_main_avant", 20);
            p(() -> gg.solvenor.peon.client.PeonPrefs.reve = true, 8);
            photoMonde("toon_13_main_apres", 20);
            // Index 8 is selected for toon_14_gant, and the HUD is hidden again afterwards for the
            // rays shot.
            p(() -> net.minecraft.class_310.method_1551().field_1724.method_31548().field_7545 = 8, 20);
            photoMonde("toon_14_gant", 20);
            p(() -> net.minecraft.class_310.method_1551().field_1690.field_1842 = true, 5);
            // les rayons, regard leve
            p(() -> commande("gamemode spectator"), 20);
            p(() -> tp(-58, y + 2, 16, 90f, -6f), 30);
            p(() -> cap(90f, -6f), 20);
            photoMonde("toon_15_rayons", 20);
            p(() -> commande("gamemode survival"), 30);
            p(() -> net.minecraft.class_310.method_1551().method_1592(), 10);
            net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK
                .register(PeonVitrine::tick);
            return;
        }

        // toon : chaque cadre en paire, sans puis avec le reve
        if ("toon".equals(System.getProperty("peon.vitrine"))) {
            // All toon plans are queued by toon(), which ends with its own method_1592 plan.
            toon();
            net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK
                .register(PeonVitrine::tick);
            System.out.println("[Peon] vitrine toon armee : " + PLANS.size() + " plans");
            return;
        }

        // 0 : ouverture
        p(() -> {}, 34);
        photo("v_ouverture", 30);
        photo("v_ouverture_roche", 20);
        // envoie(14) gets 80 ticks, and the HUD is then shown for the next 100 ticks before the
        // tutorial commands.
        p(() -> envoie(14), 80);
        p(() -> mc.field_1690.field_1842 = false, 100);

        // 1 : tuto
        p(() -> commande("peon tuto 0"), 30);
        p(() -> vantageAbsolu(0, 2, 26, 180f, 6f), 40);
        photo("v_tuto_carte", 20);
        p(() -> commande("peon tuto 4"), 20);
        p(() -> commande("peon give @s 500"), 20);
        p(() -> envoie(2), 30);
        photo("v_tuto_bascule", 20);

        // 2 : quetes
        p(() -> mc.field_1690.field_1842 = true, 10);
        p(() -> commande("peon give @s 40000"), 20);
        p(() -> envoie(2), 60);
        p(() -> commande("peon quete 2"), 10);
        p(() -> commande("peon quete 1"), 10);
        p(() -> commande("peon quete 0"), 20);

        // When peon.ecrans is set, the whole world-shot block below is skipped and the tour goes
        // straight to the screens.
        boolean ecrans = System.getProperty("peon.ecrans") != null; // -Dpeon.ecrans : ecrans seuls, pas les prises de vue du monde

        if (!ecrans) {
        // Spectator mode lets the views below pass through blocks; most of them are placed
        // relative to the mine origin by the vantage helpers.
        p(() -> commande("gamemode spectator"), 30);
        p(() -> vantageAbsolu(-7, 1, 13, 180f, 0f), 35);
        photoMonde("ecran_1_de_loin", 25);
        p(() -> vantageAbsolu(-7, 1, 8, 180f, 0f), 35);
        photoMonde("ecran_2_de_pres", 25);
        p(() -> vantageAbsolu(0, 6, 0, 0f, 78f), 35);          // au-dessus du puits
        photoMonde("hero_1_puits_haut", 20);
        p(() -> vantageBas(2, 0f, -72f), 35);                 // au fond du puits
        photoMonde("hero_2_puits_bas", 20);
        // Each reve pair toggles PeonPrefs.reve off and on with five ticks before each capture,
        // from the same viewpoint.
        p(() -> gg.solvenor.peon.client.PeonPrefs.reve = false, 5);
        photoMonde("reve_0_puits_avant", 20);
        p(() -> gg.solvenor.peon.client.PeonPrefs.reve = true, 5);
        photoMonde("reve_1_puits_apres", 20);
        p(() -> vantageGalerie(1, 5), 35);
        photoMonde("hero_3_galerie", 20);
        p(() -> vantageAbsolu(-16, 8, -16, -45f, 22f), 35);
        photoMonde("hero_4_parcelle", 20);
        // vantageMonde is a plain tp to world coordinates, unlike the views relative to the mine
        // around it.
        p(() -> vantageMonde(4, 69, -4, 172f, 9f), 60);
        photoMonde("train_1_quai", 30);
        photoMonde("train_2_quai", 30);
        p(() -> gg.solvenor.peon.client.PeonPrefs.reve = false, 5);
        photoMonde("reve_2_parcelle_avant", 20);
        p(() -> gg.solvenor.peon.client.PeonPrefs.reve = true, 5);
        photoMonde("reve_3_parcelle_apres", 20);

        // meme passe, regard vers le ciel
        p(() -> vantageAbsolu(-16, 8, -16, -45f, -28f), 35);
        p(() -> gg.solvenor.peon.client.PeonPrefs.reve = false, 5);
        photoMonde("reve_4_ciel_avant", 20);
        p(() -> gg.solvenor.peon.client.PeonPrefs.reve = true, 5);
        photoMonde("reve_5_ciel_apres", 20);

        p(() -> vantageAbsolu(0, 3, 12, 180f, 14f), 35);
        photoMonde("v0_debut", 20);

        // la parcelle, puis en friche
        p(() -> envoie(3), 40);
        p(() -> vantageAbsolu(0, 18, 44, 180f, 34f), 35);
        photoMonde("v1_parcelle", 20);
        p(() -> commande("peon friche 3"), 30);
        photoMonde("v1b_friche", 20);
        p(() -> commande("peon friche 0"), 30);

        p(() -> vantageAbsolu(0, 4, -1, 180f, 6f), 35);
        photoMonde("v2_montagne", 20);

        p(() -> vantageAbsolu(9, 3, 5, 100f, 6f), 35);
        photoMonde("v3_maison", 20);

        p(() -> vantageAbsolu(11, 3, 1, 90f, 4f), 35);
        photoMonde("v4_ascenseur", 20);
        p(() -> vantageAbsolu(-9, 6, 9, -129f, 16f), 35);
        photoMonde("v4b_tour", 20);
        p(() -> vantageAbsolu(8, 1, -1, 90f, 12f), 35);
        photoMonde("v4c_borne", 20);
        p(() -> vantageAbsolu(21, 1, 1, 180f, 6f), 35);
        photoMonde("v4d_hangar", 20);
        p(() -> vantageAbsolu(21, 1, -2, 180f, 8f), 40);
        photoMonde("v4f_hangar_dedans", 20);
        // les reperes
        p(() -> commande("peon tuto"), 15);
        p(() -> commande("peon give @s 40000"), 45);
        p(() -> vantageAbsolu(21, 2, -3, 180f, 4f), 20);
        p(() -> commande("peon give @s 3000000"), 10);
        p(() -> commande("kill @e[tag=peon_repere]"), 10);
        p(() -> commande("peon reperereset"), 50);
        photoMonde("v_reperes_hangar", 20);
        p(() -> vantageAbsolu(21, 2, 9, 180f, 14f), 45);
        photoMonde("v_reperes_chemin", 20);
        p(() -> vantageAbsolu(0, 1, 34, 180f, 5f), 35);
        photoMonde("v4e_portail", 20);
        // From here the views use absolute tp coordinates, not the mine origin.
        p(() -> tp(0, 67, -10, 180f, -4f), 40);
        photoMonde("v4g_avenue_ville", 20);
        p(() -> tp(-50, 69, 6, 90f, -4f), 35);
        photoMonde("v4h_horizon", 20);
        p(() -> tp(-4, 72, -88, 180f, 4f), 35);
        photoMonde("v4i_cuve", 20);
        p(() -> tp(0, 149, 190, 180f, 34f), 40);
        photoMonde("v4j_vallee", 20);

        // 5 : la place
        p(() -> tp(0, 72, -26, 180f, 30f), 35);
        photoMonde("v5_place", 20);

        // 5B : le podium
        p(() -> tp(0, 66, -47, 180f, 8f), 35);
        photoMonde("v5b_podium", 20);

        // 6 : l'avenue et les maisons
        p(() -> tp(0, 68, 44, 180f, 14f), 35);
        photoMonde("v6_avenue", 20);
        p(() -> tp(-3, 65, 0, 90f, 4f), 35);
        photoMonde("v6b_panneau", 20);
        p(() -> tp(-62, 69, 14, 90f, 10f), 35);
        photoMonde("v6c_maisons", 20);

        // 7 : galerie et cage
        p(() -> vantageGalerie(0, 5), 35);
        photoMonde("v7_galerie", 20);
        p(() -> vantageCage(1), 35);
        photoMonde("v7b_cage", 20);
        // An empty plan waiting 120 ticks, so the second cage shot is taken from the same spot
        // after that wait.
        p(() -> {}, 120);
        photoMonde("v7c_cage", 20);

        // 9 : la cour d'entree
        p(() -> vantageAbsolu(-6, 5, 8, -139f, 18f), 35);
        photoMonde("v9_cour", 20);

        // 10 : l'etang
        p(() -> vantageAbsolu(8, 4, 20, -129f, 22f), 35);
        photoMonde("v10_etang", 20);

        // 8 : l'arrivee
        p(() -> vantageAbsolu(0, 2, 26, 180f, 2f), 35);
        photoMonde("v8_arrivee", 20);

        // en survie : marche, visees et coups de pioche
        p(() -> commande("gamemode survival"), 30);
        p(() -> envoie(14), 90);                       
        // Faces yaw 90 and walks for 30 ticks; the 50-tick wait lets the walk finish before
        // viseStation aims.
        p(() -> {
            cap(90f, 0f); marche = 30;
        }, 50);
        // viseStation finds the nearest peon:treuil within 24 blocks and aims 2.5 above its
        // centre; nothing changes if none is found.
        p(() -> viseStation("peon:treuil", 2.5), 25);
        photoMonde("vitrine_1_parcelle", 20);
        p(() -> {
            cap(-90f, 0f); marche = 22;
        }, 45);
        p(() -> viseStation("peon:depot", 1.8), 25);
        photoMonde("vitrine_2_stations", 20);
        p(() -> envoie(15), 90);
        p(() -> cap(90f, -4f), 25);
        photoMonde("vitrine_3_allee", 20);

        p(() -> envoie(14), 90);
        p(() -> envoie(21), 60);
        p(() -> envoie(21), 60);
        // A 120-tick walk with a 140-tick wait, then a short walk back and viseLaVeine to aim at
        // the nearest exposed ore.
        p(() -> { cap(-90f, 0f); marche = 120; }, 140); 
        p(() -> { cap(90f, 0f); marche = 26; }, 45);
        p(() -> {
            cap(-90f, 0f); viseLaVeine();
        }, 25);
        photoMonde("vitrine_4_galerie", 20);
        // champ de vision reduit pour le mineur
        p(() -> mc.field_1690.method_41808().method_41748(30), 10);
        p(PeonVitrine::viseUnMineur, 25);
        photoMonde("vitrine_5_mineur", 20);
        p(() -> mc.field_1690.method_41808().method_41748(70), 10);
        p(() -> {
            mc.field_1690.field_1842 = false;
            cap(-90f, -2f);
        }, 25);
        photoMonde("vitrine_6_hud", 20);
        p(() -> {
            mc.field_1690.field_1842 = false;
            envoie(14);
        }, 80);
        p(() -> envoie(21), 60);
        p(() -> { cap(-90f, 0f); marche = 120; }, 140);
        // viseEtMartele sets cible and frappe = 130. Trace: set at T, jeu_1 runs at T+26, jeu_2 at
        // T+39, jeu_3 at T+52, and the reset plan at T+65. By then 65 hits have been spent,
        // because tick hits before running that plan.
        p(PeonVitrine::viseEtMartele, 25);
        photoMonde("jeu_1_coup_de_pioche", 12);
        photoMonde("jeu_2_la_roche_tombe", 12);
        photoMonde("jeu_3_encore", 12);
        p(() -> {
            frappe = 0; cap(90f, 0f); marche = 11;
        }, 30);
        p(() -> {
            cap(-90f, 0f); viseLaVeine();
        }, 25);
        photoMonde("jeu_3b_visee", 15);
        // frappe is cleared again before opening PeonMineScreen, so no hits continue while the
        // screen is captured.
        p(() -> {
            frappe = 0;
            mc.method_1507(new PeonMineScreen());
        }, 35);
        photo("jeu_4_coupe_sur_la_mine", 15);
        p(() -> mc.method_1507(null), 15);    
        }

        // les ecrans
        p(() -> {
            mc.field_1690.field_1842 = true; mc.method_1507(new PeonMineScreen());
        }, 35);
        photo("vitrine_7_coupe", 15);

        // curseur pose sur une fiche de la coupe
        p(() -> {
            long fen = mc.method_22683().method_4490();
            org.lwjgl.glfw.GLFW.glfwSetCursorPos(fen,
                mc.method_22683().method_4480() * 0.34,
                mc.method_22683().method_4507() * 0.58);
        }, 20);
        photo("vitrine_7b_fiche", 15);

        // Eight Action(1, 0) messages are sent in one tick, 41 ticks before the capture.
        p(() -> {
            for (int i = 0; i < 8; i++) net.fabricmc.fabric.api.client.networking.v1
                .ClientPlayNetworking.send(new gg.solvenor.peon.PeonNet.Action(1, 0));
        }, 40);
        photo("vitrine_7h_goulot", 20);

        p(() -> mc.method_1507(new PeonResponsableScreen(1)), 35);
        photo("vitrine_7c_responsable", 15);

        // The chest screen gets a 22-tick wait, then two captures 71 ticks apart, one during the
        // display and one after it.
        p(() -> mc.method_1507(new PeonCoffreScreen(
            "cle_cristal", "cuivre", "detonateur", 1240)), 22);
        photo("vitrine_7d_roulette", 70);
        photo("vitrine_7e_roulette_fin", 15);

        p(() -> mc.method_1507(new PeonPiocheScreen()), 35);
        photo("vitrine_7f_pioche", 15);

        p(() -> mc.method_1507(new PeonTrainScreen(0x12)), 30);
        photo("vitrine_7i_train", 15);

        // Only when peon.cheat is exactly "1", thirty Action(0, 40) messages are sent in one plan.
        if ("1".equals(System.getProperty("peon.cheat"))) {
            p(() -> {
                for (int i = 0; i < 30; i++)
                    net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
                        .send(new gg.solvenor.peon.PeonNet.Action(0, 40));
            }, 40);
        }
        p(() -> mc.method_1507(null), 10);

        // Both apres values are 0, so the capture runs on the very next tick after the screen
        // opens.
        p(() -> mc.method_1507(new PeonAtelierScreen()), 0);
        photo("vitrine_7g_apparition", 0);

        // ecrans de deconnexion
        deco("triche", net.minecraft.class_2561.method_43469("peon.kick.triche", new Object[]{"7F3A"}));
        deco("banni", net.minecraft.class_2561.method_43471("multiplayer.disconnect.banned"));
        deco("plein", net.minecraft.class_2561.method_43471("multiplayer.disconnect.server_full"));
        deco("redemarrage", net.minecraft.class_2561.method_43471("multiplayer.disconnect.server_shutdown"));
        deco("expulse", net.minecraft.class_2561.method_43471("multiplayer.disconnect.kicked"));
        deco("reseau", net.minecraft.class_2561.method_43471("disconnect.timeout"));
        deco("version", net.minecraft.class_2561.method_43469("multiplayer.disconnect.outdated_client", new Object[]{"1.21.1"}));
        deco("inconnu", net.minecraft.class_2561.method_43470("Reviens a 18 h, on refait le sol de l'Allee."));

        p(() -> mc.method_1507(new PeonAtelierScreen()), 35);
        photo("vitrine_8_atelier", 15);

        p(() -> mc.method_1507(new PeonCompagnieScreen()), 35);
        photo("vitrine_9_compagnie", 15);

        p(() -> mc.method_1507(new PeonTreuilScreen()), 35);
        photo("vitrine_10_treuil", 15);

        p(() -> mc.method_1507(new PeonButinScreen()), 35);
        photo("vitrine_11_sac", 15);

        p(() -> mc.method_1507(new PeonAscenseurScreen()), 35);
        photo("vitrine_12_cage", 15);

        p(() -> mc.method_1507(new PeonWorkerScreen(1)), 35);
        photo("vitrine_15_mineur", 15);

        p(() -> mc.method_1507(new PeonWorkerScreen(-1)), 35);
        photo("vitrine_16_liftier", 15);

        p(() -> mc.method_1507(new PeonShopScreen()), 35);
        photo("vitrine_17_boutique", 15);
        // Closes the screen and sends a chat message through method_45729 when method_1562 is
        // non-null, then opens class_408 with empty text for the chat capture.
        p(() -> {
            mc.method_1507(null);
            if (mc.method_1562() != null) mc.method_1562().method_45729("Quelqu un veut rejoindre ma mine ?");
        }, 30);
        p(() -> mc.method_1507(new net.minecraft.class_408("")), 35);
        photo("vitrine_13_chat", 15);

        p(() -> mc.method_1507(null), 10);
        p(() -> mc.method_1507(new PeonLangueScreen()), 35);
        photo("vitrine_14_langue", 15);

        p(() -> {
            mc.method_1507(null);
            mc.field_1690.field_1842 = false;
        }, 10);
        // 'peon reset' is the last plan of the default tour; no method_1592 is queued here.
        p(() -> commande("peon reset"), 30);
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK
            .register(PeonVitrine::tick);
        // Prints the number of queued plans, including the three common opening plans.
        System.out.println("[Peon] vitrine armee : " + PLANS.size() + " plans");
    }

    /**
     * Every plan is appended in call order, so the order of p, photo and photoMonde calls in init
     * is the order in which tick runs them.
     */
    private static void p(Runnable a, int apres) {
        PLANS.add(new Plan(a, apres));
    }

    /** Les cadres du toon, chacun en paire, puis la flaque, les feuilles et les vues de diagnostic. */
    private static void toon() {
        final int y = 64;
        p(() -> {
            commande("gamemode spectator");
            gg.solvenor.peon.client.PeonPrefs.niveau(3);
        }, 30);
        p(() -> envoie(14), 80);

        paire("toon_1_maisons", () -> tp(-62, y + 5, 14, 90f, 10f));
        paire("toon_2_hangar", () -> vantageAbsolu(21, 1, 1, 180f, 6f));
        paire("toon_3_podium", () -> tp(0, y + 2, -47, 180f, 8f));
        paire("toon_4_cuve", () -> tp(-4, y + 8, -88, 180f, 4f));
        paire("toon_5_parcelle", () -> vantageAbsolu(-16, 8, -16, -45f, 22f));
        paire("toon_6_horizon", () -> tp(-50, y + 5, 6, 90f, -4f));
        paire("toon_7_vallee", () -> tp(0, y + 85, 190, 180f, 34f));
        paire("toon_8_ascenseur", () -> vantageAbsolu(11, 3, 1, 90f, 4f));
        paire("toon_9_maison", () -> vantageAbsolu(9, 3, 5, 100f, 6f));
        // Moves back to the hangar so that versFlaque searches from there; the puddle then becomes
        // the cadre of a pair through visee.
        p(() -> vantageAbsolu(21, 1, 1, 180f, 6f), 60); // retour au hangar
        // la flaque la plus proche
        p(PeonVitrine::versFlaque, 20);
        paire("toon_10_flaque", PeonVitrine::visee);

        // A 200-tick wait at the tree spot before toon_11_feuilles.
        p(() -> tp(-66, y + 2, 16, 90f, 2f), 200);
        photoMonde("toon_11_feuilles", 20);

        // les trois vues de diagnostic
        p(() -> tp(-62, y + 5, 14, 90f, 10f), 45);
        // The debug views set PeonReve.debug to 1 and then 2, and finally back to 0 together with
        // PeonToon.debugNormales = true. The last flag is cleared again before the end.
        p(() -> gg.solvenor.peon.client.PeonReve.debug = 1f, 6);
        photoMonde("toon_d1_profondeur", 20);
        p(() -> gg.solvenor.peon.client.PeonReve.debug = 2f, 6);
        photoMonde("toon_d2_encre", 20);
        p(() -> {
            gg.solvenor.peon.client.PeonReve.debug = 0f;
            gg.solvenor.peon.client.PeonToon.debugNormales = true;
        }, 6);
        photoMonde("toon_d3_normales", 20);
        p(() -> gg.solvenor.peon.client.PeonToon.debugNormales = false, 6);
        p(() -> commande("gamemode survival"), 30);
        p(() -> net.minecraft.class_310.method_1551().method_1592(), 10);
    }

    /**
     * Teleports beside the nearest puddle, looking down at it, and stores the angles for visee.
     * With no player it does nothing; with no puddle it only logs, and in both cases viseLacet and
     * viseTangage keep their earlier values.
     */
    private static void versFlaque() {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc.field_1724 == null) return;
        // proche gives an array with the puddle's x, y and z, or null; the log also prints
        // PeonAncres counts and PeonFeuille.vivantes.
        double[] f = gg.solvenor.peon.client.PeonFlaques.proche(mc.field_1724.method_19538());
        System.out.println("[Peon] vitrine flaque la plus proche : "
            + (f == null ? "aucune" : java.util.Arrays.toString(f))
            + " ; maisons suivies : " + gg.solvenor.peon.client.PeonAncres.maisons().size()
            + " ; arbres : " + gg.solvenor.peon.client.PeonAncres.arbres().size()
            + " ; feuilles vivantes : " + gg.solvenor.peon.client.PeonFeuille.vivantes);
        if (f == null) return;
        // camera en retrait et au-dessus de la flaque, regard vers elle
        double ox = f[0] + 1.6;
        double oy = f[1] + 1.2;
        double oz = f[2] + 1.6;
        double dx = f[0] - ox;
        double dy = f[1] - (oy + 1.62);
        double dz = f[2] - oz;
        float lacet = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float tangage = (float) Math.toDegrees(
            -Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        // Locale.ROOT keeps a dot as the decimal mark, so the command parses the same way whatever
        // the system locale.
        commande(String.format(java.util.Locale.ROOT,
            "tp @s %.2f %.2f %.2f %.1f %.1f", ox, oy, oz, lacet, tangage));
        // These angles are stored because the tp command only sends a request; visee applies them
        // directly in a later plan.
        viseLacet = lacet;
        viseTangage = tangage;
    }

    /**
     * Written by versFlaque, versArbre and versFaille, and read only by visee.
     */
    private static float viseLacet = 0f;
    private static float viseTangage = 0f;

    /**
     * Air count stored by compteFront(true), used by the next compteFront(false).
     */
    private static int airAvant;
    /**
     * Cash stored before each family's hits; the result line subtracts it from the cash read after
     * them.
     */
    private static double cashAvant;

    /** Se place face a la faille marquee ; sinon journalise les textes affiches alentour. */
    private static void versFaille() {
        // Places the camera facing the marked faille when PeonMarque gives both a block and a
        // face; otherwise it logs what is around and does not move.
        net.minecraft.class_2338 b = PeonMarque.failleBloc();
        net.minecraft.class_2350 d = PeonMarque.failleFace();
        if (b != null && d != null) {
            // The aimed point is the block centre pushed half a block along the face's two
            // offsets. The camera is 3.2 further along them and 0.6 below the block's y. For
            // example, offsets (1, 0) give the point at x + 1.0 and the camera at x + 4.2.
            double cx = b.method_10263() + 0.5 + d.method_10148() * 0.5;
            double cy = b.method_10264() + 0.5;
            double cz = b.method_10260() + 0.5 + d.method_10165() * 0.5;
            double ox = cx + d.method_10148() * 3.2;
            double oz = cz + d.method_10165() * 3.2;
            double oy = b.method_10264() - 0.6;
            double dx = cx - ox;
            double dy = cy - (oy + 1.62);
            double dz = cz - oz;
            viseLacet = (float) Math.toDegrees(Math.atan2(-dx, dz));
            viseTangage = (float) Math.toDegrees(-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
            commande(String.format(java.util.Locale.ROOT,
                "tp @s %.2f %.2f %.2f %.1f %.1f", ox, oy, oz, viseLacet, viseTangage));
            return;
        }
        // The fallback scans the entities of field_1687 for class_8113.class_8123 and prints each
        // one's rounded position with the hex codes of its first three characters.
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        StringBuilder sb = new StringBuilder();
        for (net.minecraft.class_1297 e : mc.field_1687.method_18112()) {
            if (e instanceof net.minecraft.class_8113.class_8123 t) {
                String s = t.method_48915().getString();
                StringBuilder hex = new StringBuilder();
                for (int i = 0; i < Math.min(3, s.length()); i++) {
                    hex.append(Integer.toHexString(s.charAt(i))).append(' ');
                }
                sb.append(String.format(java.util.Locale.ROOT, "[%.0f %.0f %.0f %s] ",
                    t.method_23317(), t.method_23318(), t.method_23321(), hex));
            }
        }
        System.out.println("[Peon] vitrine : pas de faille en vue ; joueur "
            + mc.field_1724.method_24515() + " mine "
            + net.minecraft.class_2338.method_10092(gg.solvenor.peon.client.PeonClientState.minePos)
            + " ; textes : " + sb);
    }

    /**
     * Reapplies the last angles stored by versFlaque, versArbre or versFaille through cap, with no
     * teleport.
     */
    private static void visee() {
        cap(viseLacet, viseTangage);
    }

    /** Se place a l'est de l'arbre feuillu le plus proche, regard vers son feuillage. */
    private static void versArbre() {
        // Teleports east of the nearest leafy tree and aims at 35 percent of its height, storing
        // the angles for visee. It does nothing when there is no player or no matching tree.
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc.field_1724 == null) return;
        net.minecraft.class_243 p = mc.field_1724.method_19538();
        gg.solvenor.peon.client.PeonAncres.Objet best = null;
        double bd = Double.MAX_VALUE;
        for (gg.solvenor.peon.client.PeonAncres.Objet o : gg.solvenor.peon.client.PeonAncres.arbres()) {
            // Trees whose name contains "pin" are skipped; the nearest of the rest is chosen by
            // squared horizontal distance, with ties keeping the first one found.
            if (o.nom().contains("pin")) continue; // on ignore les pins
            double d = (o.cx() - p.field_1352) * (o.cx() - p.field_1352)
                + (o.cz() - p.field_1350) * (o.cz() - p.field_1350);
            if (d < bd) { bd = d; best = o; }
        }
        if (best == null) return;
        // h is the difference of the two box bounds read here, and oy puts the feet at the lower
        // bound.
        double h = best.boite().field_1325 - best.boite().field_1322;
        // vu de l'est, regard a 35 % de la hauteur de l'arbre
        double ox = best.cx() + 5.0;
        double oy = best.boite().field_1322;
        double oz = best.cz() + 1.5;
        double dx = best.cx() - ox;
        double dy = best.boite().field_1322 + h * 0.35 - (oy + 1.62);
        double dz = best.cz() - oz;
        float lacet = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float tangage = (float) Math.toDegrees(
            -Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        System.out.println("[Peon] vitrine arbre : " + best.nom() + " a " + best.ancre());
        commande(String.format(java.util.Locale.ROOT,
            "tp @s %.2f %.2f %.2f %.1f %.1f", ox, oy, oz, lacet, tangage));
        viseLacet = lacet; viseTangage = tangage;
    }

    /** Une scene, sans puis avec le reve. */
    private static void paire(String nom, Runnable cadre) {
        // cadre gets 45 ticks to settle, then each reve setting gets eight ticks before its
        // photoMonde, so the _avant and _apres captures differ only in PeonPrefs.reve.
        p(cadre, 45);
        p(() -> gg.solvenor.peon.client.PeonPrefs.reve = false, 8);
        photoMonde(nom + "_avant", 20);
        p(() -> gg.solvenor.peon.client.PeonPrefs.reve = true, 8);
        photoMonde(nom + "_apres", 20);
    }

    private static void photoMonde(String nom, int apres) {
        // Trace: the ferme plan runs at tick N with a 10-tick wait, and the photo runs at N+11. By
        // then ferme has counted down from 20 to 9, so screens were closed on every tick before
        // the capture and for nine ticks after it.
        PLANS.add(new Plan(() -> ferme = 20, 10));  // ferme les ecrans pendant 20 ticks
        photo(nom, apres);
    }

    private static void photo(String nom, int apres) {
        // The file name is taken from nom when the plan runs; the log line is printed from
        // method_22690's callback, not when the plan runs.
        PLANS.add(new Plan(() -> {
            net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
            net.minecraft.class_318.method_22690(mc.field_1697, nom + ".png",
                mc.method_1522(), t -> System.out.println("[Peon] vitrine " + nom));
        }, apres));
    }

    /**
     * Sends Action(op, 0), the zero-argument form of envoieArg.
     */
    private static void envoie(int op) {
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
            .send(new gg.solvenor.peon.PeonNet.Action(op, 0));
    }

    /**
     * Called after every client tick. While in a world it applies the counters and then either
     * waits or runs exactly one plan. Outside a world it drives the title-screen capture and the
     * connection instead.
     */
    private static void tick(net.minecraft.class_310 mc) {
        // Once every plan has run, this return also ends the counters and the menu logic for good.
        if (index >= PLANS.size()) return;

        if (mc.field_1724 != null && mc.field_1687 != null) {
            // ferme closes the screen again on every tick it covers, so a screen opened by the
            // game during that time is closed again at once.
            if (ferme > 0) { mc.method_1507(null); ferme--; }
            if (marche > 0) {               // le joueur avance
                mc.field_1690.field_1894.method_23481(true);
                if (--marche == 0) mc.field_1690.field_1894.method_23481(false);
            }
            // Hits need cible to be set and field_1761 to be non-null; on each such tick the arm
            // is raised and one hit is made, using 1 of the frappe count.
            if (frappe > 0 && cible != null && mc.field_1761 != null) {
                mc.field_1724.method_6104(net.minecraft.class_1268.field_5808); // bras leve
                mc.field_1761.method_2902(cible, frappeFace);
                frappe--;
            }
            // auViseur counts down first, then drives the angles. On the last tick, when it
            // reaches 0, the yaw is 180 + sin(0) * 16 = 180 and the pitch 12 + cos(0) * 12 = 24. A
            // hit is made only when field_1765 is a class_3965 of type field_1332.
            if (auViseur > 0 && mc.field_1761 != null) { // frappes continues, regard qui balaie
                auViseur--;
                cap(180f + (float) Math.sin(auViseur * 0.07) * 16f,
                    12f + (float) Math.cos(auViseur * 0.05) * 12f);
                if (mc.field_1765 instanceof net.minecraft.class_3965 bh
                    && bh.method_17783() == net.minecraft.class_239.class_240.field_1332) {
                    mc.field_1761.method_2902(bh.method_17777(), bh.method_17780());
                    mc.field_1724.method_6104(net.minecraft.class_1268.field_5808);
                }
            }
            // Counters above have already run for this tick; only the plan step is skipped while
            // waiting.
            if (attente > 0) { attente--; return; }
            // index is advanced before the action runs, so a plan that throws is not retried.
            Plan pl = PLANS.get(index++);
            // A failing action is logged with its plan number, and its apres is still applied, so
            // the script keeps its timing and moves on.
            try { pl.action().run(); }
            catch (Exception e) { System.out.println("[Peon] vitrine, plan " + index + " : " + e); }
            attente = pl.apres();
            if (index >= PLANS.size()) System.out.println("[Peon] VITRINE TERMINEE");
            return;
        }

        // Hors d'un monde : ecran-titre, capture, puis connexion auto au serveur -Dpeon.serveur
        boolean auTitre = mc.field_1755 instanceof net.minecraft.class_442;

        // At 20 ticks on the title screen the window size, an option value and the HUD flag are
        // set; at 70 the v_menu.png capture is taken.
        if (auTitre && auMenu == 20) {
            mc.method_22683().method_36813(1600, 900);
            mc.field_1690.method_42474().method_41748(3);
            mc.field_1690.field_1842 = false;
        }
        if (auTitre && auMenu == 70) {
            net.minecraft.class_318.method_22690(mc.field_1697, "v_menu.png",
                mc.method_1522(), t -> System.out.println("[Peon] vitrine v_menu"));
        }
        // The checks at 20 and 70 read the count before this increment. The connection starts when
        // the increment reaches 85, and because the count only grows afterwards, it is never
        // attempted again.
        if (auTitre && ++auMenu == 85) { // on connecte
            // Without peon.serveur the address is "localhost", used both for parsing through
            // class_639.method_2950 and for the class_642 entry named "Peon".
            String adresse = System.getProperty("peon.serveur", "localhost");
            net.minecraft.class_412.method_36877(mc.field_1755, mc,
                net.minecraft.class_639.method_2950(adresse),
                new net.minecraft.class_642("Peon", adresse,
                    net.minecraft.class_642.class_8678.field_45611),
                false, null);
        }
    }

    /** Fait apparaitre l'ecran de deconnexion a la raison donnee puis le photographie. */
    private static void deco(String nom, net.minecraft.class_2561 raison) {
        // Opens class_419 with a new class_442 as its parent, the literal title "x" and the given
        // reason. The capture follows 23 ticks later, saved as deco_ plus the name.
        p(() -> net.minecraft.class_310.method_1551().method_1507(new net.minecraft.class_419(
            new net.minecraft.class_442(), net.minecraft.class_2561.method_43470("x"), raison)), 22);
        photo("deco_" + nom, 12);
    }

    /**
     * Sends Action(op, arg) to the server through ClientPlayNetworking.
     */
    private static void envoieArg(int op, int arg) {
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
            .send(new gg.solvenor.peon.PeonNet.Action(op, arg));
    }

    /**
     * Compte les blocs d'air du front (x -6..6, y 0..4, z -17..-13 autour du
     * puits). depart=true memorise ce compte et rend 0, sinon rend le nombre
     * de blocs tombes depuis.
     */
    private static int compteFront(boolean depart) {
        // Scans 13 by 5 by 5 = 325 positions relative to the mine origin and counts those whose
        // state reports method_26215. Trace: 40 air at the start and 52 at the end gives 12.
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        int n = 0;
        for (int x = -6; x <= 6; x++) for (int y = 0; y <= 4; y++) for (int z = -17; z <= -13; z++) {
            if (mc.field_1687.method_8320(rel(x, y, z)).method_26215()) n++;
        }
        if (depart) { airAvant = n; return 0; }
        return n - airAvant;
    }

    /** Frappe une fois le bloc vise. */
    private static void creuseVise() {
        // Hits only when field_1765 is a class_3965 of type field_1332, using its position and
        // face, then raises the arm; otherwise it does nothing for that tick.
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc.field_1765 instanceof net.minecraft.class_3965 b
            && b.method_17783() == net.minecraft.class_239.class_240.field_1332) {
            mc.field_1761.method_2902(b.method_17777(), b.method_17780());
            mc.field_1724.method_6104(net.minecraft.class_1268.field_5808);
        }
    }

    /**
     * Adds the offset to the position decoded from PeonClientState.minePos with
     * class_2338.method_10092.
     */
    private static net.minecraft.class_2338 rel(int dx, int dy, int dz) {
        return net.minecraft.class_2338.method_10092(gg.solvenor.peon.client.PeonClientState.minePos)
            .method_10069(dx, dy, dz);
    }

    /** Achete l'article du catalogue qui donne cet item. */
    private static void achete(net.minecraft.class_1792 item) {
        // Stops at the first catalogue entry whose item matches and sends Action(39, i * 2), so
        // index 3 sends argument 6. If no entry matches, nothing is sent.
        for (int i = 0; i < gg.solvenor.peon.PeonDomaine.CATALOGUE.length; i++) {
            if (gg.solvenor.peon.PeonDomaine.CATALOGUE[i].item() == item) {
                net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(
                    new gg.solvenor.peon.PeonNet.Action(39, i * 2));
                return;
            }
        }
    }

    /** Prend les planches en main et les pose sur le sol a (dx, dz). */
    private static void essaiPose(int dx, int dz) {
        // Logs whether the item reached the hotbar, then, only if it did, selects that slot and
        // uses the item on the ground block below (dx, dz).
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        net.minecraft.class_1661 inv = mc.field_1724.method_31548();
        int slot = -1;
        // The loop has no break, so the last matching hotbar slot wins; items in slots 2 and 6
        // give slot 6.
        for (int s = 0; s < 9; s++) {
            if (inv.method_5438(s).method_31574(net.minecraft.class_1802.field_8118)) { slot = s; }
        }
        System.out.println("[Peon] essai achat : " + (slot >= 0 ? "OK" : "ECHEC")
            + " (planches en poche : "
            + inv.method_18861(net.minecraft.class_1802.field_8118) + ")");
        if (slot < 0) return;
        inv.field_7545 = slot;
        // The ground block is one below the target; the hit point is its centre raised by 0.5,
        // with face field_11036, as method_2896 receives it.
        net.minecraft.class_2338 sol = rel(dx, -1, dz);
        mc.field_1761.method_2896(mc.field_1724, net.minecraft.class_1268.field_5808,
            new net.minecraft.class_3965(
                net.minecraft.class_243.method_24953(sol).method_1031(0, 0.5, 0),
                net.minecraft.class_2350.field_11036, sol, false));
    }

    /** Frappe le bloc a (dx, dy, dz) puis relache. */
    private static void essaiReprend(int dx, int dy, int dz) {
        // method_2910 on the block with face field_11036, followed at once by method_2925 in the
        // same tick.
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        mc.field_1761.method_2910(rel(dx, dy, dz), net.minecraft.class_2350.field_11036);
        mc.field_1761.method_2925();
    }

    /** Verifie que le bloc attendu est en place ; sinon liste les voisins non vides. */
    private static void essaiPresent(int dx, int dy, int dz,
                                     net.minecraft.class_2248 b, String quoi) {
        // Prints OK when the state at the offset matches b. Otherwise it first prints every
        // non-air state in the 3 by 3 by 3 cube around it, including the centre, then ECHEC with
        // the state found.
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        boolean ok = mc.field_1687.method_8320(rel(dx, dy, dz)).method_27852(b);
        if (!ok) for (int y = -1; y <= 1; y++) for (int z = -1; z <= 1; z++) for (int x = -1; x <= 1; x++) {
            var st = mc.field_1687.method_8320(rel(dx + x, dy + y, dz + z));
            if (!st.method_26215())
                System.out.println("[Peon] essai   voisin " + x + "," + y + "," + z + " = " + st);
        }
        System.out.println("[Peon] essai " + quoi + " : " + (ok ? "OK" : "ECHEC ("
            + mc.field_1687.method_8320(rel(dx, dy, dz)) + ")"));
    }

    /** Pose un bloc par /setblock. */
    private static void pose(int dx, int dy, int dz, String bloc) {
        // Converts the offset from the mine origin into absolute coordinates, because /setblock
        // receives world positions.
        net.minecraft.class_2338 q = rel(dx, dy, dz);
        commande(java.lang.String.format(java.util.Locale.ROOT, "setblock %d %d %d %s",
            q.method_10263(), q.method_10264(), q.method_10260(), bloc));
    }

    /** Decore la parcelle : jardin, abri, plantes et meubles. */
    private static void decore() {
        // le jardin : haies, fleurs, pas japonais et puits au centre
        for (int x = 18; x <= 28; x++) {
            // Hedges along z 19 and z 28 for x from 18 to 28, with a gap at x = 23 on the z 19
            // side for the path. On the z 28 side, every x divisible by 3 gets a flowering hedge.
            if (x != 23) pose(x, 0, 19, "peon:haie");
            pose(x, 0, 28, x % 3 == 0 ? "peon:haie_fleurie" : "peon:haie");
        }
        // Side hedges at x 18 and x 28 for z from 20 to 27; only the x 18 side alternates with
        // flowering hedges, at z divisible by 3.
        for (int z = 20; z <= 27; z++) {
            pose(18, 0, z, z % 3 == 0 ? "peon:haie_fleurie" : "peon:haie");
            pose(28, 0, z, "peon:haie");
        }
        String[] fleurs = {"peon:deco_marguerites", "peon:deco_fleurs_bleues",
            "peon:deco_fleurs_mauves", "peon:deco_touffe_eventail_v2"};
        // Flowers fill the inside on a checkerboard where x + z is even, skipping the path column
        // x = 23 and the 3 by 3 square around the well at (23, 24).
        for (int x = 19; x <= 27; x++) {
            for (int z = 20; z <= 27; z++) {
                if (x != 23 && !(java.lang.Math.abs(x - 23) <= 1 && java.lang.Math.abs(z - 24) <= 1)
                    && (x + z) % 2 == 0) {
                    // The flower is picked by floorMod(x * 3 + z, 4). For x 19 and z 21 the value
                    // is 78 mod 4 = 2, so peon:deco_fleurs_mauves is placed.
                    pose(x, 0, z, fleurs[java.lang.Math.floorMod(x * 3 + z, fleurs.length)]);
                }
            }
        }
        // Stepping stones fill z 20 to 22 on the path column, and the well sits at z 24, inside
        // the square left empty of flowers.
        for (int z = 20; z <= 22; z++) pose(23, 0, z, "peon:deco_pas_japonais");
        pose(23, 0, 24, "peon:deco_puits_village");
        pose(19, 0, 20, "peon:deco_lanterne_sentier");
        pose(27, 0, 20, "peon:deco_lanterne_sentier");
        // plantes en 2 sections
        pose(20, 0, 26, "minecraft:peony[half=lower]");
        pose(20, 1, 26, "minecraft:peony[half=upper]");
        pose(26, 0, 26, "minecraft:rose_bush[half=lower]");
        pose(26, 1, 26, "minecraft:rose_bush[half=upper]");
        // abri : poteaux en barrieres de chene, toit en dalles
        for (int[] c : new int[][]{{9, 22}, {13, 22}, {9, 26}, {13, 26}}) {
            // Each corner post is two oak fences high, so the roof layer at y = 2 rests on top of
            // them.
            pose(c[0], 0, c[1], "minecraft:oak_fence");
            pose(c[0], 1, c[1], "minecraft:oak_fence");
        }
        // The roof covers 7 by 7 blocks at y = 2 from (8, 21) to (14, 27); the outer ring uses
        // spruce slabs and the inside oak slabs.
        for (int x = 8; x <= 14; x++) for (int z = 21; z <= 27; z++)
            pose(x, 2, z, (x == 8 || x == 14 || z == 21 || z == 27)
                ? "minecraft:spruce_slab" : "minecraft:oak_slab");
        pose(11, 1, 24, "minecraft:lantern[hanging=true]");
        pose(10, 0, 24, "peon:deco_tabouret_mineur");
        pose(12, 0, 24, "peon:deco_tabouret_mineur");
        pose(11, 0, 25, "peon:deco_tonneau_cercles");
        pose(8, 0, 19, "peon:deco_cristaux_azur");
        pose(15, 0, 19, "peon:deco_amethyste_couronne");
        pose(26, 0, 8, "peon:deco_pin_vert");
        pose(29, 0, 11, "peon:deco_pin_bleu");
        pose(29, 0, 18, "peon:deco_pin_vert");

        // lilas en 2 sections
        for (int x = -12; x <= -7; x += 2) {
            // Lilacs at x -12, -10 and -8, each placed as a lower and an upper half.
            pose(x, 0, 20, "minecraft:lilac[half=lower]");
            pose(x, 1, 20, "minecraft:lilac[half=upper]");
        }
        pose(-11, 0, 11, "minecraft:flowering_azalea");
        pose(-8, 0, 11, "minecraft:azalea");

        // les meubles de la maison
        pose(-25, 0, 10, "peon:deco_lit_campement");
        pose(-26, 0, 13, "peon:deco_armoire_casiers");
        pose(-19, 0, 10, "peon:deco_bureau_contremaitre");
        pose(-19, 1, 10, "peon:deco_lanterne_table");
        pose(-20, 0, 11, "peon:deco_tabouret_mineur"); 

        pose(-26, 0, 17, "peon:deco_etagere_minerais");
        pose(-26, 0, 20, "peon:deco_tonneau_cercles");
        pose(-25, 0, 21, "peon:deco_coffre_outillage");
        pose(-22, 0, 21, "peon:deco_buches_rangees");
        pose(-21, 0, 21, "peon:deco_caisses_provisions");
        pose(-23, 0, 15, "minecraft:lantern");
        pose(-18, 0, 20, "peon:deco_ratelier_pioches");
        pose(-26, 0, 9, "peon:deco_cristaux_roses");
    }

    /** Achete les articles sans item de la teinte qui suit la teinte par defaut de la parcelle. */
    private static void repeint() {
        // Buys every catalogue entry that has no item and whose teinte is the one after the
        // parcel's default. Trace: a default of 2 gives (2 + 1) % 3 = 0. Each match sends
        // Action(39, i * 2), as achete does.
        net.minecraft.class_2338 o = net.minecraft.class_2338.method_10092(
            gg.solvenor.peon.client.PeonClientState.minePos);
        int t = (gg.solvenor.peon.PeonDomaine.teinteParDefaut(o) + 1) % 3;
        for (int i = 0; i < gg.solvenor.peon.PeonDomaine.CATALOGUE.length; i++) {
            var a = gg.solvenor.peon.PeonDomaine.CATALOGUE[i];
            if (a.item() == null && a.teinte() == t) {
                net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(
                    new gg.solvenor.peon.PeonNet.Action(39, i * 2));
            }
        }
    }

    /** Envoie une commande au serveur. */
    private static void commande(String c) {
        // When method_1562 is null the command is dropped without any message, so plans run before
        // a connection have no effect.
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc.method_1562() != null) mc.method_1562().method_45730(c);
    }

    /** Se place par rapport au puits, a la hauteur de la galerie ouverte du milieu. */
    private static void vantage(int dx, int dy, int dz, float lacet, float tangage) {
        // When minePos is 0 it returns without teleporting, like the other mine-relative helpers.
        if (gg.solvenor.peon.client.PeonClientState.minePos == 0) return;
        net.minecraft.class_2338 o = net.minecraft.class_2338.method_10092(
            gg.solvenor.peon.client.PeonClientState.minePos);
        // Counts leading entries of PeonClientState.shafts above zero and stops at the first entry
        // that is not.
        int ouverts = 0;
        while (ouverts < gg.solvenor.peon.client.PeonClientState.shafts.length
            && gg.solvenor.peon.client.PeonClientState.shafts[ouverts] > 0) ouverts++;
        // With five open shafts, milieu is galleryY(2); with none, it is galleryY(0). The teleport
        // then adds dy + 2 above that height.
        int milieu = gg.solvenor.peon.PeonMineBuilder.galleryY(java.lang.Math.max(0, ouverts / 2));
        commande(java.lang.String.format(java.util.Locale.ROOT,
            "tp @s %d %d %d %.1f %.1f",
            o.method_10263() + dx, o.method_10264() + milieu + dy + 2, o.method_10260() + dz, lacet, tangage));
    }

    /** Vise le minerai le plus proche dont la face ouest est degagee, puis lance les frappes. */
    private static void viseEtMartele() {
        // Searches a box of 21 by 7 by 21 blocks around the player for the nearest block that
        // PeonRoches.palierDe accepts (0 or more) and whose method_10067 neighbour is air. It aims
        // there and starts 130 frappe hits.
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        net.minecraft.class_2338 moi = mc.field_1724.method_24515();
        double mieux = Double.MAX_VALUE;
        // The field is cleared before the search, so when nothing qualifies cible stays null and
        // tick makes no hits.
        cible = null;
        for (net.minecraft.class_2338 q : net.minecraft.class_2338.method_10097(
                moi.method_10069(-10, -3, -10), moi.method_10069(10, 3, 10))) {
            if (gg.solvenor.peon.PeonRoches.palierDe(
                    mc.field_1687.method_8320(q).method_26204()) >= 0
                && mc.field_1687.method_8320(q.method_10067()).method_26215()) {
                // Squared distance from the player position; on ties the first block found in
                // iteration order is kept.
                double d = q.method_19770(mc.field_1724.method_19538());
                if (d < mieux) { mieux = d; cible = q.method_10062(); }
            }
        }
        if (cible == null) return;
        vise(net.minecraft.class_243.method_24953(cible));
        frappe = 130;
    }

    /** Teleporte aux coordonnees monde donnees. */
    private static void vantageMonde(int x, int y, int z, float lacet, float tangage) {
        // Only forwards to tp; the coordinates are already world coordinates.
        tp(x, y, z, lacet, tangage);
    }

    /** Teleporte par rapport a l'origine de la mine. */
    private static void vantageAbsolu(int dx, int dy, int dz, float lacet, float tangage) {
        // Integer offsets from the mine origin; nothing happens while minePos is 0.
        if (gg.solvenor.peon.client.PeonClientState.minePos == 0) return;
        net.minecraft.class_2338 o = net.minecraft.class_2338.method_10092(
            gg.solvenor.peon.client.PeonClientState.minePos);
        tp(o.method_10263() + dx, o.method_10264() + dy, o.method_10260() + dz,
            lacet, tangage);
    }

    /** Au fond du puits, en contrebas (hauteur galerie+dy). */
    private static void vantageBas(int dy, float lacet, float tangage) {
        // Places the view at (+1, +1) from the origin, at the height of the last open gallery plus
        // dy.
        if (gg.solvenor.peon.client.PeonClientState.minePos == 0) return;
        net.minecraft.class_2338 o = net.minecraft.class_2338.method_10092(
            gg.solvenor.peon.client.PeonClientState.minePos);
        // Fond du puits = derniere galerie ouverte
        int ouverts = 0;
        while (ouverts < gg.solvenor.peon.client.PeonClientState.shafts.length
            && gg.solvenor.peon.client.PeonClientState.shafts[ouverts] > 0) ouverts++;
        // With three open shafts this is galleryY(2); with none, max keeps the argument at 0
        // instead of -1.
        int fond = gg.solvenor.peon.PeonMineBuilder.galleryY(java.lang.Math.max(0, ouverts - 1));
        tp(o.method_10263() + 1, o.method_10264() + fond + dy, o.method_10260() + 1,
            lacet, tangage);
    }

    /** Dans la cage de l'ascenseur, a l'etage demande. */
    private static void vantageCage(int etage) {
        // Teleports to (+6, galleryY(etage) + 1, +1) from the origin with a fixed yaw of 90 and
        // pitch of 8.
        if (gg.solvenor.peon.client.PeonClientState.minePos == 0) return;
        net.minecraft.class_2338 o = net.minecraft.class_2338.method_10092(
            gg.solvenor.peon.client.PeonClientState.minePos);
        int y = gg.solvenor.peon.PeonMineBuilder.galleryY(etage);
        tp(o.method_10263() + 6, o.method_10264() + y + 1, o.method_10260() + 1,
            90f, 8f);
    }

    /** Dans la galerie de l'etage demande, a x du puits. */
    private static void vantageGalerie(int etage, int x) {
        // Teleports to (x, galleryY(etage), 0) from the origin with a fixed yaw of -90 and pitch
        // of 0.
        if (gg.solvenor.peon.client.PeonClientState.minePos == 0) return;
        net.minecraft.class_2338 o = net.minecraft.class_2338.method_10092(
            gg.solvenor.peon.client.PeonClientState.minePos);
        int y = gg.solvenor.peon.PeonMineBuilder.galleryY(etage);
        tp(o.method_10263() + x, o.method_10264() + y, o.method_10260(),
            -90f, 0f);
    }

    /**
     * Number of tenue calls so far, used only in the log line.
     */
    private static int tenueN = 0;

    /** Surcharge la tenue du modele de l'objet en main : {rz, ry, tx, ty, tz, s}, translation en 16es de bloc. */
    private static void tenue(float[] t) {
        // Changes the transformation found through method_4709().field_4304 on the held item's
        // model, in place. Every later draw that uses that transformation object shows the change,
        // not just one capture.
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        net.minecraft.class_1799 stack = mc.field_1724.method_6047();
        net.minecraft.class_1087 modele = mc.method_1480().method_4012().method_3308(stack);
        net.minecraft.class_804 tr = modele.method_4709().field_4304;
        // The row order is rz, ry, ..., but the vector is set as (0, ry, rz); translation values
        // are divided by 16, so 3.20 becomes 0.2.
        tr.field_4287.set(0f, t[1], t[0]);
        tr.field_4286.set(t[2] / 16f, t[3] / 16f, t[4] / 16f);
        tr.field_4285.set(t[5], t[5], t[5]); // zoom
        System.out.println("[Peon] tenue " + (tenueN++) + " : rz=" + t[0] + " ry=" + t[1]
            + " t=" + t[2] + "," + t[3] + "," + t[4] + " s=" + t[5]);
    }

    /** Teleporte par rapport a l'origine de la mine, au centieme de bloc. */
    private static void tpMine(double dx, double dy, double dz, float lacet, float tangage) {
        // The same rule for minePos as vantageAbsolu, but offsets are printed with two decimals,
        // so 0.5 and -10.8 are kept exactly.
        if (gg.solvenor.peon.client.PeonClientState.minePos == 0) return;
        net.minecraft.class_2338 o = net.minecraft.class_2338.method_10092(
            gg.solvenor.peon.client.PeonClientState.minePos);
        commande(java.lang.String.format(java.util.Locale.ROOT,
            "tp @s %.2f %.2f %.2f %.1f %.1f",
            o.method_10263() + dx, o.method_10264() + dy, o.method_10260() + dz, lacet, tangage));
    }

    /**
     * Absolute integer coordinates with one decimal for the angles, formatted under Locale.ROOT.
     */
    private static void tp(int x, int y, int z, float lacet, float tangage) {
        commande(java.lang.String.format(java.util.Locale.ROOT,
            "tp @s %d %d %d %.1f %.1f", x, y, z, lacet, tangage));
    }

    /** Oriente la camera et le corps du joueur. */
    private static void cap(float lacet, float tangage) {
        // The yaw goes through method_36456 and is also written to field_5982 and field_6241; the
        // pitch goes through method_36457 and into field_6004. No teleport is involved.
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        mc.field_1724.method_36456(lacet);
        mc.field_1724.method_36457(tangage);
        mc.field_1724.field_5982 = lacet;
        mc.field_1724.field_6004 = tangage;
        mc.field_1724.field_6241 = lacet;
    }

    /** Pointe la station la plus proche d'un type, a la hauteur donnee au-dessus de son centre. */
    private static void viseStation(String id, double haut) {
        // Scans a box of 49 by 13 by 49 blocks and compares each block's registry id string, such
        // as "peon:treuil", with id. It aims haut blocks above the nearest match's centre, or
        // changes nothing if there is none.
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        net.minecraft.class_2338 moi = mc.field_1724.method_24515();
        net.minecraft.class_2338 cible = null;
        double mieux = Double.MAX_VALUE;
        for (net.minecraft.class_2338 q : net.minecraft.class_2338.method_10097(
                moi.method_10069(-24, -6, -24), moi.method_10069(24, 6, 24))) {
            if (net.minecraft.class_7923.field_41175
                    .method_10221(mc.field_1687.method_8320(q).method_26204())
                    .toString().equals(id)) {
                double d = q.method_19770(mc.field_1724.method_19538());
                if (d < mieux) { mieux = d; cible = q.method_10062(); }
            }
        }
        if (cible != null) vise(net.minecraft.class_243.method_24953(cible).method_1031(0, haut, 0));
    }

    /** Vise le treuil le plus proche et l'utilise par un clic droit, comme un joueur. */
    private static void treuil() {
        // Finds the nearest peon:treuil within 14 blocks horizontally and 4 vertically, aims at
        // its centre and uses it with method_2896, with face field_11036 at that centre. It does
        // nothing if none is found.
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        net.minecraft.class_2338 moi = mc.field_1724.method_24515();
        net.minecraft.class_2338 station = null;
        double mieux = Double.MAX_VALUE;
        for (net.minecraft.class_2338 q : net.minecraft.class_2338.method_10097(
                moi.method_10069(-14, -4, -14), moi.method_10069(14, 4, 14))) {
            String id = net.minecraft.class_7923.field_41175
                .method_10221(mc.field_1687.method_8320(q).method_26204()).toString();
            if (!id.equals("peon:treuil")) continue;
            double d = q.method_19770(mc.field_1724.method_19538());
            if (d < mieux) { mieux = d; station = q.method_10062(); }
        }
        if (station == null) return;
        vise(net.minecraft.class_243.method_24953(station));
        mc.field_1761.method_2896(mc.field_1724, net.minecraft.class_1268.field_5808,
            new net.minecraft.class_3965(net.minecraft.class_243.method_24953(station),
                net.minecraft.class_2350.field_11036, station, false));
    }

    /** Vise le mineur employe le plus proche que le joueur voit. */
    private static void viseUnMineur() {
        // Keeps only players whose profile name PeonMineurs.estPersonnel accepts and that
        // method_6057 reports for the local player. It aims at the nearest one, 0.15 below its
        // method_5751 height, or does nothing if none qualify.
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        net.minecraft.class_742 proche = null;
        double mieux = Double.MAX_VALUE;
        for (net.minecraft.class_742 a : mc.field_1687.method_18456()) {
            if (!gg.solvenor.peon.client.PeonMineurs.estPersonnel(a.method_7334().getName())
                || !mc.field_1724.method_6057(a)) continue;
            double d = a.method_5858(mc.field_1724);
            if (d < mieux) { mieux = d; proche = a; }
        }
        if (proche != null) vise(proche.method_19538().method_1031(0, proche.method_5751() - 0.15, 0));
    }

    /** Vise le minerai le plus proche dont la face ouest est degagee. */
    private static void viseLaVeine() {
        // Same test as viseEtMartele over a wider box of 41 by 9 by 41 blocks, but it only aims
        // and starts no hits.
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        net.minecraft.class_2338 moi = mc.field_1724.method_24515();
        // This local variable hides the static field, so the target used by frappe in tick is left
        // unchanged.
        net.minecraft.class_2338 cible = null;
        double mieux = Double.MAX_VALUE;
        for (net.minecraft.class_2338 q : net.minecraft.class_2338.method_10097(
                moi.method_10069(-20, -4, -20), moi.method_10069(20, 4, 20))) {
            if (gg.solvenor.peon.PeonRoches.palierDe(
                    mc.field_1687.method_8320(q).method_26204()) >= 0
                && mc.field_1687.method_8320(q.method_10067()).method_26215()) {
                double d = q.method_19770(mc.field_1724.method_19538());
                if (d < mieux) { mieux = d; cible = q.method_10062(); }
            }
        }
        if (cible != null) vise(net.minecraft.class_243.method_24953(cible));
    }

    /**
     * Aims from the eye position given by method_33571. The yaw is atan2(dz, dx) in degrees minus
     * 90 and the pitch is the negated elevation angle. Trace: a point 3 blocks ahead on z gives
     * yaw 90 - 90 = 0, one ahead on x gives -90, and a point 2 up at a horizontal distance of 2
     * gives pitch -45.
     */
    private static void vise(net.minecraft.class_243 point) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        net.minecraft.class_243 oeil = mc.field_1724.method_33571();
        double dx = point.field_1352 - oeil.field_1352;
        double dy = point.field_1351 - oeil.field_1351;
        double dz = point.field_1350 - oeil.field_1350;
        double plan = java.lang.Math.sqrt(dx * dx + dz * dz);
        cap((float) (java.lang.Math.toDegrees(java.lang.Math.atan2(dz, dx)) - 90.0),
            (float) -java.lang.Math.toDegrees(java.lang.Math.atan2(dy, plan)));
    }
}
