/*
 * Runs the server side of the Peon mod. At load it calls each subsystem's init, registers the
 * network payload types, and then attaches handlers to server events. Three client-to-server
 * receivers and two block/entity use callbacks turn numbered operations and clicks into changes on
 * the sender's PeonState.Mine. Tick handlers advance every online player's mine and pace the
 * heavier sends by tick count. The join handler claims and builds the plot, pays offline and daily
 * income, then places the player. Most paths end in sync, which pushes the mine snapshot to the
 * client.
 */
package gg.solvenor.peon;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2191;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2772;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5251;
import net.minecraft.class_8113;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Peon implements ModInitializer {

    // Derniere repose de surface par joueuse (voir reposeUtile).
    private static final Map<UUID, Long> DERNIERE_REPOSE = new ConcurrentHashMap<>();

    /**
     * Time in milliseconds of the last surface repose granted to anyone. reposeUtile refuses any
     * repose within 3000 ms of it, whoever asks, and also keeps a per-player stamp in
     * DERNIERE_REPOSE. It starts at 0, so the first check after loading passes the global limit.
     */
    private static long derniereReposeGlobale = 0L;

    // Controles successifs ou la joueuse est restee prise dans un bloc.
    private static final Map<UUID, Integer> COINCES = new HashMap<>();

    /**
     * Set by the first call to ouvrirLaCarriere and cleared in SERVER_STOPPING. Because it is
     * static, only that reset lets a later server start in the same process run the opening again.
     */
    private static boolean ouvert = false;

    /**
     * Time in milliseconds of the last avenue extension made by batitAllee. Extensions closer than
     * 10 000 ms to it are skipped and left for a later call.
     */
    private static long derniereAllee = 0L;

    // Avis differes, rendus au fil des ticks.
    private static final List<Arrivee> ARRIVEES = new ArrayList<>();

    /**
     * Delay in ticks for the offline-income notice of a player who belongs to a clan. At the 20
     * ticks per second assumed by m.step(0.05), that is 2 seconds after the join handler queues it
     * through annonceHorsLigne and tickArrivees.
     */
    private static final int DECALAGE = 40;

    // Les bots ne sont poses qu'une fois, au premier tick.
    private static boolean botsPoses = false;

    // Derniere signature de chantier envoyee a chaque joueuse.
    private static final Map<UUID, String> BAIES_ENVOYEES = new HashMap<>();

    /**
     * Named logger used for start-up forgetting of empty mines, avenue length changes and player
     * resets, kept apart from the general output.
     */
    private static final Logger LOG_RESET = LoggerFactory.getLogger("peon-reset");

    /**
     * Returns a translatable text keyed peon.pick.<tier>. The tier comes straight from pickTier
     * and is not range-checked here, so each value up to PeonEconomy.MAX_PICK needs its own
     * language key.
     */
    private static class_2561 pickName(int tier) {
        return class_2561.method_43471("peon.pick." + tier);
    }

    /**
     * Runs once when the mod loads. Subsystem inits come first. The payload types are registered
     * before the global receivers further down, because Fabric networking needs a payload type
     * registered before a receiver for it can be added.
     */
    @Override
    public void onInitialize() {
        PeonSurvie.init();
        PeonParticules.init();
        PeonRoches.init();
        PeonStations.init();
        PeonDecors.init();
        PeonSols.init();
        PeonDomaineBlocs.init();
        PeonCarriereSols.init();
        PeonGeants.init();
        PeonCaisses.init();
        PeonEcran.init();
        PeonAscenseur.init();
        PeonPersonnages.init();
        PeonEnginEntity.init();
        PeonCirculation.init();
        PeonMolette.init();
        PeonPioches.init();
        PeonOutils.init();
        PeonItems.init();
        PeonSkins.init();
        PeonTraduction.init();
        PeonTickets.init();
        PeonProtection.init();
        PeonDomaine.init();
        PeonEquipe.init();
        PeonRangs.init();
        PeonClans.init();
        // All payload types are server-to-client except Action, ActionButin and Coup. Those three
        // are the only client-to-server types, and each gets a global receiver below.
        PayloadTypeRegistry.playS2C().register(PeonNet.Sync.ID, PeonNet.Sync.CODEC);
        PayloadTypeRegistry.playS2C().register(PeonNet.Open.ID, PeonNet.Open.CODEC);
        PayloadTypeRegistry.playS2C().register(PeonNet.OpenWorker.ID, PeonNet.OpenWorker.CODEC);
        PayloadTypeRegistry.playS2C().register(PeonNet.Flash.ID, PeonNet.Flash.CODEC);
        PayloadTypeRegistry.playS2C().register(PeonNet.OpenShop.ID, PeonNet.OpenShop.CODEC);
        PayloadTypeRegistry.playS2C().register(PeonNet.OpenCatalogue.ID, PeonNet.OpenCatalogue.CODEC);
        PayloadTypeRegistry.playS2C().register(PeonNet.Outils.ID, PeonNet.Outils.CODEC);
        PayloadTypeRegistry.playS2C().register(PeonNet.OpenLangue.ID, PeonNet.OpenLangue.CODEC);
        PayloadTypeRegistry.playS2C().register(PeonNet.Intro.ID, PeonNet.Intro.CODEC);
        PayloadTypeRegistry.playS2C().register(PeonNet.OpenAscenseur.ID, PeonNet.OpenAscenseur.CODEC);
        PayloadTypeRegistry.playS2C().register(PeonNet.Plots.ID, PeonNet.Plots.CODEC);
        PayloadTypeRegistry.playS2C().register(PeonNet.Parole.ID, PeonNet.Parole.CODEC);
        PayloadTypeRegistry.playS2C().register(PeonNet.Avis.ID, PeonNet.Avis.CODEC);
        PayloadTypeRegistry.playC2S().register(PeonNet.Action.ID, PeonNet.Action.CODEC);
        PayloadTypeRegistry.playS2C().register(PeonNet.Butin.ID, PeonNet.Butin.CODEC);
        PayloadTypeRegistry.playS2C().register(PeonNet.Coffre.ID, PeonNet.Coffre.CODEC);
        PayloadTypeRegistry.playS2C().register(PeonNet.Choc.ID, PeonNet.Choc.CODEC);
        PayloadTypeRegistry.playS2C().register(PeonNet.Filon.ID, PeonNet.Filon.CODEC);
        PayloadTypeRegistry.playS2C().register(PeonNet.Foreuse.ID, PeonNet.Foreuse.CODEC);
        PayloadTypeRegistry.playS2C().register(PeonNet.Revelation.ID, PeonNet.Revelation.CODEC);
        PayloadTypeRegistry.playS2C().register(PeonNet.OuvreResponsable.ID, PeonNet.OuvreResponsable.CODEC);
        PayloadTypeRegistry.playS2C().register(PeonNet.OuvreTrain.ID, PeonNet.OuvreTrain.CODEC);
        PayloadTypeRegistry.playS2C().register(PeonNet.Atelier.ID, PeonNet.Atelier.CODEC);
        PayloadTypeRegistry.playS2C().register(PeonNet.Tuto.ID, PeonNet.Tuto.CODEC);
        PayloadTypeRegistry.playS2C().register(PeonNet.OuvreTreuil.ID, PeonNet.OuvreTreuil.CODEC);
        PayloadTypeRegistry.playS2C().register(PeonNet.OuvreCoupe.ID, PeonNet.OuvreCoupe.CODEC);
        PayloadTypeRegistry.playS2C().register(PeonNet.Equipe.ID, PeonNet.Equipe.CODEC);
        PayloadTypeRegistry.playS2C().register(PeonNet.Treuil.ID, PeonNet.Treuil.CODEC);
        PayloadTypeRegistry.playS2C().register(PeonNet.Compagnie.ID, PeonNet.Compagnie.CODEC);
        PayloadTypeRegistry.playS2C().register(PeonNet.Quetes.ID, PeonNet.Quetes.CODEC);
        PayloadTypeRegistry.playS2C().register(PeonNet.Confort.ID, PeonNet.Confort.CODEC);
        PayloadTypeRegistry.playC2S().register(PeonNet.ActionButin.ID, PeonNet.ActionButin.CODEC);
        PayloadTypeRegistry.playS2C().register(PeonNet.Bourse.ID, PeonNet.Bourse.CODEC);
        PayloadTypeRegistry.playS2C().register(PeonNet.OuvreRangs.ID, PeonNet.OuvreRangs.CODEC);
        PayloadTypeRegistry.playS2C().register(PeonNet.Ecrit.ID, PeonNet.Ecrit.CODEC);
        PayloadTypeRegistry.playS2C().register(PeonNet.Troc.ID, PeonNet.Troc.CODEC);
        PayloadTypeRegistry.playS2C().register(PeonNet.ClanInfo.ID, PeonNet.ClanInfo.CODEC);
        PayloadTypeRegistry.playS2C().register(PeonNet.OuvreClan.ID, PeonNet.OuvreClan.CODEC);
        PayloadTypeRegistry.playS2C().register(PeonNet.OuvreEngins.ID, PeonNet.OuvreEngins.CODEC);
        PayloadTypeRegistry.playS2C().register(PeonNet.Chantiers.ID, PeonNet.Chantiers.CODEC);
        PayloadTypeRegistry.playS2C().register(PeonNet.Baies.ID, PeonNet.Baies.CODEC);
        PayloadTypeRegistry.playS2C().register(PeonNet.Cadence.ID, PeonNet.Cadence.CODEC);
        PayloadTypeRegistry.playC2S().register(PeonNet.Coup.ID, PeonNet.Coup.CODEC);

        // Un clan dissous rend son site et rase sa carriere.
        PeonClans.quandDissous((serveur, site) -> {
            // The site is handed back through PeonEngins before the quarry at that same site is
            // razed. Both calls receive the server and site index given by PeonClans.
            PeonEngins.rendSite(serveur, site);
            PeonCarrieres.rase(serveur, site);
        });

        PeonGarde.init();

        PeonAbattage.init();

        // The integration runs only when the loader reports a mod with that id present, so
        // PeonYeux is never initialized otherwise.
        if (FabricLoader.getInstance().isModLoaded("thousandeyes")) PeonYeux.init();

        // Handles loot-panel operations. PeonGarde.passe gates the request under the "butin"
        // category before any state is read. op selects the action, and id names the item for the
        // ops that need one. Ops 0 to 5 are handled and any other value does nothing, but every
        // request that passes the gate still ends with a sync.
        ServerPlayNetworking.registerGlobalReceiver(PeonNet.ActionButin.ID, (payload, ctx) -> {
            class_3222 p = ctx.player();
            if (!PeonGarde.passe(p, "butin")) return;
            PeonState.Mine m = PeonState.get(p.field_13995).of(p.method_5667());
            switch (payload.op()) {
                case 0 -> PeonButin.vendre(p, m, payload.id(), false);
                case 1 -> PeonButin.vendreTout(p, m);
                case 2 -> PeonButin.utiliser(p, m, payload.id());
                case 3 -> {
                    // Op 3 tries to open a chest. A false result only plays the refusal sound. A
                    // success sends the refreshed loot list before the general sync below.
                    if (!PeonButin.ouvrirCoffre(p, m, true)) {
                        PeonSons.refus(p);
                    } else {
                        PeonButin.envoyer(p, m);
                    }
                }
                case 4 -> PeonTroc.troque(p, m, payload.id(), false);
                // Op 5 passes a null id with true, the bulk form of the single trade in op 4.
                case 5 -> PeonTroc.troque(p, m, null, true);
                default -> {}
            }
            sync(p, m);
        });

        // Handles strike payloads, gated under the "abattage" category. Only the serie value from
        // the payload reaches PeonAbattage, and nothing is synced here.
        ServerPlayNetworking.registerGlobalReceiver(PeonNet.Coup.ID, (payload, ctx) -> {
            class_3222 p = ctx.player();
            if (!PeonGarde.passe(p, "abattage")) return;
            PeonAbattage.coup(p, payload.serie());
        });

        // Main dispatcher for UI buttons. Each op number maps to one action on the sender's own
        // Mine. arg carries a gallery index, level, item or setting where the op needs one. Any op
        // with no case, such as 12 or anything above 43, is ignored. Unlike ActionButin, this
        // handler does not sync at the end; each branch that changes state syncs through feedback,
        // sync or its own module.
        ServerPlayNetworking.registerGlobalReceiver(PeonNet.Action.ID, (payload, ctx) -> {
            class_3222 p = ctx.player();

            if (!PeonGarde.passe(p, "action")) return;

            PeonState.Mine m = PeonState.get(p.field_13995).of(p.method_5667());
            switch (payload.op()) {
                case 0 -> PeonGarde.clickInterdit(p);
                // Op 1 upgrades gallery i. PeonLot.repete runs achatPuits as many times as the
                // player's lot setting allows and returns how many succeeded. When none did,
                // upgradeShaft runs instead and returns early, so its own checks give the refusal
                // feedback, or nothing on a bad index.
                case 1 -> {
                    int i = payload.arg();
                    PeonTuto.note(p, m);
                    int n = PeonLot.repete(m, () -> achatPuits(m, i));
                    if (n == 0) { upgradeShaft(p, m, i); return; }
                    // i + 1 shows the gallery 1-based to the player. m.shafts[i] is the level
                    // reached after the whole lot, for example 12 after buying three levels from
                    // 9.
                    feedback(p, m, class_2561.method_43469("peon.msg.shaft_up", i + 1, m.shafts[i]));
                    refreshStaff(p, m);
                    // Only a lot of two or more purchases gets the extra action-bar line and sound
                    // from avisLot.
                    if (n > 1) avisLot(p, n);
                    PeonTuto.geste(p, m, PeonTuto.Geste.NIVEAU);
                }
                case 2 -> newShaft(p, m);
                case 3 -> {
                    int n = PeonLot.repete(m, () -> achatSimple(m, true));
                    if (n == 0) { upgradeElevator(p, m); return; }
                    // achatSimple changes only numbers, not blocks. So after an elevator lot the
                    // shaft entrance is opened here if it is still capped, which upgradeElevator
                    // would otherwise do for level 1.
                    ouvreLePuitsSiPremier(p, m);
                    feedback(p, m, class_2561.method_43469("peon.msg.elevator_up", m.elevatorLvl));
                    if (n > 1) avisLot(p, n);
                }
                case 4 -> {
                    int n = PeonLot.repete(m, () -> achatSimple(m, false));
                    if (n == 0) { upgradeWarehouse(p, m); return; }
                    feedback(p, m, class_2561.method_43469("peon.msg.warehouse_up", m.warehouseLvl));
                    if (n > 1) avisLot(p, n);
                }
                // Op 5 is prestige. It needs totalEarned at least the gate for the current
                // prestige, and that gate is halved when m.sceau is set: for example, a gate of 1
                // 000 000 becomes 500 000. Below the gate the request returns with no feedback at
                // all.
                case 5 -> {
                    if (m.totalEarned < PeonEconomy.prestigeGate(m.prestige) * (m.sceau ? 0.5 : 1.0)) return;
                    m.doPrestige();
                    // Only a placed mine is rebuilt. doPrestige runs first, so the builder and the
                    // totem see the new prestige value.
                    if (m.built()) {
                        class_3218 mine = PeonWorlds.shared(p.field_13995);
                        PeonMineBuilder.build(mine, class_2338.method_10092(m.minePos), m);
                        PeonSocial.totem(mine, m.plot, m.prestige);
                    }
                    refreshStaff(p, m);
                    PeonCelebration.prestige(p.field_13995, p, m);
                    sync(p, m);
                }
                case 6 -> {
                    int i = payload.arg();
                    // Op 6 upgrades the pick of gallery i. The index must be 0 to 7, the gallery
                    // must be open, and the tier must still be under MAX_PICK. Any failed check
                    // returns silently, before pay can charge.
                    if (i < 0 || i >= 8 || m.shafts[i] <= 0 || m.pickTier[i] >= PeonEconomy.MAX_PICK) { return; }
                    double cost = PeonEconomy.pickCost(i, m.pickTier[i]);
                    if (!pay(p, m, cost)) return;
                    m.pickTier[i]++;
                    // The message shows the new tier's name and multiplier, read after the
                    // increment.
                    feedback(p, m, class_2561.method_43469("peon.msg.pick_up", i + 1, pickName(m.pickTier[i]), PeonEconomy.fmt(PeonEconomy.pickMult(m.pickTier[i]))));
                    refreshStaff(p, m);
                }
                case 7 -> {
                    int i = payload.arg();
                    if (i < 0 || i >= 8 || m.shafts[i] <= 0) { return; }
                    // Achats en lot tant que la caisse suit ; aucun achat possible = refus par pay().
                    int n = PeonLot.repete(m, () -> {
                        // The cost is recomputed each round from the speed level already raised by
                        // earlier rounds of the same lot, and cash is taken directly without pay's
                        // feedback.
                        double c = PeonEconomy.speedCost(i, m.speedLvl[i]);
                        if (m.cash < c) return false;
                        m.cash -= c; m.speedLvl[i]++;
                        return true;
                    });
                    if (n == 0) { pay(p, m, PeonEconomy.speedCost(i, m.speedLvl[i])); return; }
                    feedback(p, m, class_2561.method_43469("peon.msg.speed_up", i + 1, m.speedLvl[i], PeonEconomy.fmt(PeonEconomy.speedMult(m.speedLvl[i]))));
                    if (n > 1) avisLot(p, n);
                }
                case 8 -> PeonBoutique.acheterPioche(p, m);
                case 9 -> PeonBoutique.kitDuJour(p, m);
                case 10 -> PeonBoutique.acheterBoost(p, m);
                case 11 -> PeonBoutique.acheterConso(p, m, payload.arg());
                case 13 -> PeonTraduction.choisir(p, payload.arg());
                case 14 -> { // rescue / spawn: back to own plot
                    class_3218 mine = PeonWorlds.shared(p.field_13995);
                    // The plot index comes from PeonPlots.assign for this player. The teleport
                    // runs as a callback handed to PeonSons.teleport, landing on the centre of the
                    // spawn block thanks to the +0.5 offsets, facing PeonPlots.YAW.
                    int plot = PeonPlots.assign(PeonState.get(p.field_13995), p.method_5667());
                    class_2338 sp = PeonPlots.spawn(plot);
                    PeonSons.teleport(p.method_51469(), p, () ->
                    p.method_14251(mine, sp.method_10263() + 0.5, sp.method_10264(), sp.method_10260() + 0.5, PeonPlots.YAW, 0f));
                }
                case 15 -> { // retour a l'allee
                    // Op 15 sends the player to the fixed avenue point (0.5, 64, 0.5) in the
                    // shared world, facing yaw 90. This is the same spot as /peon allee, without
                    // the chat message.
                    PeonSons.teleport(p.method_51469(), p, () ->
                    p.method_14251(PeonWorlds.shared(p.field_13995),
                                 0.5, 64.0, 0.5, 90f, 0f));
                }
                case 16 -> {
                    PeonSons.classement(p);
                    PeonClassement.afficher(p);
                }
                case 17 -> {
                    if (PeonAtelier.achete(m, payload.arg())) { PeonTuto.geste(p, m, PeonTuto.Geste.ATELIER); PeonSons.reglage(p); PeonChoc.secoue(p.method_51469(), p.method_19538(), 0.25); }
                    else PeonSons.refus(p);
                }
                case 18 -> PeonTuto.ecran(p, m, payload.arg());
                case 19 -> PeonTreuil.regle(p, m, payload.arg());
                case 20 -> PeonTreuil.collier(p, m);
                case 21 -> rideElevator(p);
                case 22 -> {
                    // Contracts, quests and the comfort settings (lot size and auto-sell mode) are
                    // resent whether or not the touch succeeded, so the client panel is refreshed
                    // even after a refusal.
                    if (!PeonContrats.touche(p, m, payload.arg())) PeonSons.refus(p);
                    PeonContrats.envoie(p, m);
                    PeonQuetes.envoie(p, m);
                    PeonNet.envoie(p, new PeonNet.Confort(m.lot, m.autoVente));
                }
                case 23 -> PeonLot.regle(p, m, payload.arg());
                case 24 -> {
                    // Cycles the auto-sell mode 0 → 1 → 2 → 0. floorMod also brings a stored
                    // negative value back into range, for example -1 + 1 gives 0.
                    m.autoVente = Math.floorMod(m.autoVente + 1, 3);
                    PeonSons.reglage(p);
                    p.method_7353(class_2561.method_43469("peon.auto.regle", class_2561.method_43471("peon.auto." + m.autoVente)), true);
                }
                // Panel targets are shifted down by one: arg 0 becomes -1, the surface, and arg k
                // becomes gallery k - 1. rideElevatorVers ignores targets past the open galleries.
                case 25 -> rideElevatorVers(p, payload.arg() - 1); // du panneau ; 0 = remonter
                case 26 -> { if (!PeonTrain.descend(p, payload.arg())) PeonSons.refus(p); }
                case 27 -> PeonRangs.achete(p, m, payload.arg());
                case 28 -> PeonEcrit.recoit(p, payload.arg() != 0);
                case 29 -> {
                    PeonClans.quitte(p);
                }
                // The clan view is refreshed only when the engine purchase succeeds. Op 31 does
                // the same for emptying, and also syncs the mine.
                case 30 -> { if (PeonEngins.achete(p, payload.arg())) PeonClans.rafraichit(p.field_13995, PeonClans.clanDe(p)); }
                case 31 -> { if (PeonEngins.vide(p)) { PeonClans.rafraichit(p.field_13995, PeonClans.clanDe(p)); sync(p, m); } }
                case 32 -> {
                    PeonPortail.franchit(p);
                }
                // Engines are advanced to the current wall-clock time before the clan data is
                // sent, so the panel shows current progress. A player with no clan still gets the
                // send, without the advance.
                case 33 -> { PeonState.Clan k = PeonClans.clanDe(p); if (k != null) PeonEngins.avance(k, System.currentTimeMillis()); PeonClans.envoie(p); }
                case 34 -> { PeonState.Clan k = PeonClans.clanDe(p); if (k != null) PeonEngins.avance(k, System.currentTimeMillis()); PeonClans.ouvreEngins(p); }
                case 35 -> envoieBaies(p);
                case 36 -> PeonForeuse.achete(p, m);
                case 37 -> {
                    // Fin de l'intro : seule la premiere fin accueille une nouvelle venue.
                    boolean premiere = !m.intro;
                    // m.intro is set before the welcome check. A second end-of-intro message
                    // therefore finds premiere false and does not repeat the welcome.
                    m.intro = true;
                    if (premiere && PeonOuverture.vierge(m)) PeonOuverture.accueil(p, m);
                }
                case 38 -> PeonGrosCoup.coup(p, m, payload.arg() == 1);
                case 39 -> PeonDomaine.achete(p, m, payload.arg());
                case 40 -> PeonOutils.ouvre(p, m, payload.arg());
                case 41 -> PeonOutils.equipe(p, m, payload.arg());
                case 42 -> PeonOutils.ameliore(p, m, payload.arg());
                case 43 -> PeonOutils.remise(p, m, payload.arg());
                default -> {}
            }
        });

        // Handles right-clicks on entities, on the server side only. The train, the player's own
        // seller and trader, and the player's own workers consume the click by returning
        // field_5812. Anything else returns field_5811 so other handlers see it.
        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            if (world.field_9236) return class_1269.field_5811;
            if (!(player instanceof class_3222 p)) return class_1269.field_5811;
            // The train is recognized by the "peon_train" tag. When it is not in the station, the
            // player gets an action-bar line and the refusal sound, but the click is still
            // consumed.
            if (entity.method_5752().contains("peon_train")) {
                // Le train doit etre a quai ; sinon on le dit
                if (PeonTrain.enGare()) {
                    PeonNet.envoie(p, new PeonNet.OuvreTrain(PeonTrain.resteEnGare()));
                    PeonSons.reglage(p);
                } else {
                    p.method_7353(class_2561.method_43471("peon.train.roule"), true);
                    PeonSons.refus(p);
                }
                return class_1269.field_5812;
            }
            if (PeonNpcs.estVendeur(p.method_5667(), entity.method_5667())) {
                PeonDialogue.parleVendeur(p, entity);
                PeonNet.envoie(p, new PeonNet.OpenShop());
                return class_1269.field_5812;
            }
            if (PeonNpcs.estTroqueur(p.method_5667(), entity.method_5667())) {
                PeonDialogue.parleTroqueur(p, entity);
                PeonTroc.parle(p, PeonState.get(p.field_13995).of(p.method_5667()));
                return class_1269.field_5812;
            }
            // not one of this player's workers: leave the click alone
            int gallery = PeonNpcs.galleryOf(p.method_5667(), entity.method_5667());
            // galleryOf answers Integer.MIN_VALUE when the entity is not one of this player's
            // workers. -1 marks the liftier booth, and 0 or more is a gallery index. Any other
            // negative value opens the worker panel without a dialogue line.
            if (gallery == Integer.MIN_VALUE) return class_1269.field_5811;
            if (gallery == -1) PeonDialogue.parleLiftier(p, entity);           // the liftier
            else if (gallery >= 0) PeonDialogue.parlePeon(p, entity, gallery); // a pickaxe worker
            PeonNet.envoie(p, new PeonNet.OpenWorker(gallery));
            return class_1269.field_5812;
        });

        // First block-use handler. It acts only inside the quarry world returned by
        // PeonCarrieres.ouvert(). Fabric stops at the first handler that does not return
        // field_5811, so every pass below lets the mine handler registered after this one try the
        // same click.
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            if (world.field_9236) return class_1269.field_5811;
            if (!(player instanceof class_3222 p)) return class_1269.field_5811;
            class_3218 w = p.method_51469();

            // Dans la carriere : un clic sur la coque ou l'ancre de la tremie de son clan la vide.
            if (w == PeonCarrieres.ouvert()) {
                class_2680 touche = w.method_8320(hit.method_17777());
                // Only the hull and anchor blocks of the giant structures are considered. Any
                // other block in the quarry is passed on.
                if (touche.method_27852(PeonGeants.COQUE) || touche.method_27852(PeonGeants.ANCRE)) {
                    PeonState.Clan k = PeonClans.clanDe(p);
                    // The player's clan must exist and hold a site (site >= 0). Otherwise the
                    // click is passed on.
                    if (k != null && k.site >= 0) {
                        class_2338 touchePos = hit.method_17777();
                        // Blocks at or below the Y of the site's hopper position are passed on.
                        // Only blocks above it that estTremie recognizes as part of this site's
                        // hopper empty it.
                        if (touchePos.method_10264() <= PeonCarrieres.tremie(k.site).method_10264()) return class_1269.field_5811;
                        if (!PeonCarrieres.estTremie(touchePos, k.site)) return class_1269.field_5811;
                        // The click is consumed even when vide returns false. Only a real emptying
                        // refreshes the clan and syncs the clicking player's mine.
                        if (PeonEngins.vide(p)) {
                            PeonClans.rafraichit(p.field_13995, k);
                            sync(p, PeonState.get(p.field_13995).of(p.method_5667()));
                        }
                        return class_1269.field_5812;
                    }
                    return class_1269.field_5811;
                }
                return class_1269.field_5811;
            }
            return class_1269.field_5811;
        });

        // Mine-side block clicks, only for players whose mine is built. The checks run in priority
        // order: figures, the floor wheel, the drill, crates, the wagon post, the upgrade panels,
        // the elevator cab, then the gallery panels. The first match consumes the click, and
        // positions are compared relative to the mine origin.
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            if (world.field_9236) return class_1269.field_5811;
            if (!(player instanceof class_3222 p)) return class_1269.field_5811;

            PeonState.Mine m = PeonState.get(p.field_13995).of(p.method_5667());
            if (!m.built()) return class_1269.field_5811;
            class_2338 hitPos = hit.method_17777();
            // A click on the hull right above a figure counts as a click on the figure.
            if (world.method_8320(hitPos).method_27852(PeonGeants.COQUE)
                && world.method_8320(hitPos.method_10074()).method_27852(PeonPersonnages.BLOC)) {
                hitPos = hitPos.method_10074();
            }
            // click a figure of the booth
            if (world.method_8320(hitPos).method_27852(PeonPersonnages.BLOC)) {
                // Every figure click first triggers that figure's reaction with the argument 100,
                // whatever the later checks decide.
                PeonPersonnages.reagit(p.method_51469(), hitPos, 100);
                // box art → open the catalogue
                class_2586 be0 = world.method_8321(hitPos);
                if (be0 instanceof PeonPersonnages.PersonnageEntity boite
                  && "dc_boite".equals(boite.modele())) {
                    PeonNet.envoie(p, new PeonNet.OpenCatalogue());
                    PeonSons.reglage(p);
                    return class_1269.field_5812;
                }
                // un responsable : ouvre son ecran
                class_2586 bep = world.method_8321(hitPos);
                if (bep instanceof PeonPersonnages.PersonnageEntity pne) {
                   // Three model ids map to responsable screens 0, 1 and 2. Any other figure, and
                   // a figure without that block entity, falls through to the checks below.
                   int quel = "maurice_ventes".equals(pne.modele()) ? 0
                           : "basile_ascenseur".equals(pne.modele()) ? 1
                           : "oscar_foreur".equals(pne.modele()) ? 2 : -1;
                   if (quel >= 0) {
                      PeonNet.envoie(p, new PeonNet.OuvreResponsable(quel));
                      PeonSons.reglage(p);
                      return class_1269.field_5812;
                   }
                }
            }
            // la molette : ouvre la console des etages
            if (world.method_8320(hitPos).method_27852(PeonMolette.BLOC)) {
                PeonNet.envoie(p, new PeonNet.OpenAscenseur());
                PeonSons.reglage(p);
                return class_1269.field_5812;
            }
            // rel is computed from hitPos, which may have been moved one block down onto a figure.
            // The drill, crate and block lookups below use the raw hit position instead.
            class_2338 rel = hitPos.method_10059(class_2338.method_10092(m.minePos));
            // The drill gets the first claim on any remaining click. A true result consumes it
            // before crates or panels are checked.
            if (PeonForeuse.clic(p, m, hit.method_17777())) return class_1269.field_5812;
            class_2680 touche = world.method_8320(hit.method_17777());
            // A crate or hull click opens a crate only if PeonCaisses.proche finds a crate entity
            // near the hit and the click lies within 40 blocks of the own origin on X and Z.
            if (touche.method_27852(PeonCaisses.CAISSE) || touche.method_27852(PeonGeants.COQUE)) {
                PeonCaisses.CaisseEntity caisse = PeonCaisses.proche(world, hit.method_17777());
                if (caisse != null && chezMoi(rel)) {
                    PeonCaisses.ouvre(p, m, caisse);
                    return class_1269.field_5812;
                }
            }
            // The wagon post sells the load and syncs right away, so the new cash shows without
            // waiting for the 10-tick sync.
            if (rel.equals(PeonWagon.POSTE)) {
                PeonWagon.vend(p, m, hit.method_17777());
                sync(p, m);
                return class_1269.field_5812;
            }

            // right-click an upgrade sign
            if (rel.equals(PeonMineBuilder.WAREHOUSE_PANEL)) {
                upgradeWarehouse(p, m); return class_1269.field_5812;
            }
            // The elevator panel opens the winch screen rather than buying a level. Elevator
            // levels are bought through op 3.
            if (rel.equals(PeonMineBuilder.ELEVATOR_PANEL)) {
                PeonNet.envoie(p, new PeonNet.OuvreTreuil());
                PeonSons.reglage(p);
                return class_1269.field_5812;
            }
            if (rel.equals(PeonMineBuilder.NEW_SHAFT_PANEL)) {
                newShaft(p, m); return class_1269.field_5812;
            }
            // right-click inside the elevator cab
            if (dansAscenseur(rel)) {
                rideElevator(p);
                return class_1269.field_5812;
            }
            // Only opened galleries (level > 0) have active panels. The first panel position that
            // matches upgrades that gallery.
            for (int i = 0; i < m.shafts.length; i++) {
                if (m.shafts[i] > 0 && rel.equals(PeonMineBuilder.galleryPanel(i))) {
                    upgradeShaft(p, m, i); return class_1269.field_5812;
                }
            }
            return class_1269.field_5811;
        });

        // Returning false cancels the break. Client-side worlds, non-server players and other
        // world types are always allowed. PeonMining.frappe gets the first look, and a hit it
        // handles cancels the normal break.
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, be) -> {
            if (world.field_9236 || !(player instanceof class_3222 p)
                    || !(world instanceof class_3218 sw)) {
                return true;
            }
            if (PeonMining.frappe(sw, p, pos, state)) return false;
            // Dans un monde Peon, seul le creatif casse les blocs.
            return !PeonWorlds.estPeon(world) || p.method_7337();
        });

        // Each handler runs at the end of every server tick, in the order registered here, and
        // before the large tick handler registered further down.
        ServerTickEvents.END_SERVER_TICK.register(PeonTrain::tick);
        ServerTickEvents.END_SERVER_TICK.register(PeonPodium::tick);

        ServerTickEvents.END_SERVER_TICK.register(PeonNettoyage::tick);
        ServerTickEvents.END_SERVER_TICK.register(PeonGarde::tick);
        ServerTickEvents.END_SERVER_TICK.register(PeonEffaceur::tick);
        ServerTickEvents.END_SERVER_TICK.register(PeonEngins::tick);
        ServerTickEvents.END_SERVER_TICK.register(PeonAbattage::tick);
        ServerTickEvents.END_SERVER_TICK.register(PeonPortail::tick);

        // Every entity that loads into any server world is passed to PeonFaille.garde, whatever
        // its type.
        ServerEntityEvents.ENTITY_LOAD.register((entite, monde) -> PeonFaille.garde(entite));

        // Start-up preparation of the saved state. Empty mines are forgotten first, then the
        // stored avenue length is set if missing, and last PeonEffaceur is prepared.
        ServerLifecycleEvents.SERVER_STARTED.register(serveur -> {
            PeonState st = PeonState.get(serveur);
            // Un plot sans aucune trace de jeu est oublie des le demarrage.
            int n = st.oublieLesVides();
            // The count is logged only when at least one mine was dropped.
            if (n > 0) LOG_RESET.info("[Peon] {} mines sans trace de jeu oubliees au demarrage", n);

            // Carriere neuve demandee : rien n'est encore bati.
            if (Boolean.getBoolean("peon.carriere.neuve") && st.alleeBatie < 0) {
                // The system property peon.carriere.neuve applies only when no avenue length is
                // stored. It records a length of 0 and botsEffaces as 1, then calls method_80 like
                // the other state writes here.
                st.alleeBatie = 0;
                st.botsEffaces = 1;
                st.method_80();
            }

            // Sans valeur enregistree, l'avenue est supposee batie jusqu'aux parcelles ouvertes.
            if (st.alleeBatie < 0) {
                // With no length stored, alleeBatie becomes plotsOuverts, which is at least 1. If
                // the property branch above ran, alleeBatie is already 0, so this branch is
                // skipped.
                st.alleeBatie = plotsOuverts(serveur);
                st.method_80();
                LOG_RESET.info("[Peon] avenue supposee batie jusqu a {} parcelles", st.alleeBatie);
            }

            PeonEffaceur.preparer(serveur);
        });
        // Main per-tick driver. ouvrirLaCarriere does its work only on its first call, and bots
        // are placed once. After the shared subsystems, each online non-NPC player's mine
        // advances, and heavier sends follow a tick schedule: state every 10 ticks, texts and the
        // plot map every 20, ambience every 40.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            ouvrirLaCarriere(server);
            PeonNpcs.tick(server);
            PeonFx.tick(server);
            PeonCelebration.tick(server);
            PeonMining.tick(server);
            PeonFaille.tick(server);
            // The flag is set before the call, so an exception in peuplerSiDemande is not retried
            // on the next tick.
            if (!botsPoses) {
                botsPoses = true;
                PeonBots.peuplerSiDemande(server);
            }
            PeonRecolte.tick(server);
            PeonIcones.tick(server);
            PeonReperes.tick(server);
            PeonDialogue.tick(server);
            PeonGains.tick(server);
            PeonKee.tick(server);
            PeonFriche.tick(server);
            PeonOuverture.tick(server);
            tickArrivees(server);
            PeonClans.diffuseChantiers(server); diffuseBaies(server);
            PeonPortail.rangeLArche(server);
            // Every 20 ticks, about once a second at 20 ticks per second.
            if (server.method_3780() % 20 == 0) {
                PeonSocial.refresh(server, PeonWorlds.shared(server));
            }
            PeonState state = PeonState.get(server);
            // syncs/actionbars throttled (accumulation still every tick)
            boolean syncNow    = server.method_3780() % 10 == 0;
            boolean textsNow   = server.method_3780() % 20 == 0;
            boolean ambientNow = server.method_3780() % 40 == 0;
            PeonFilon.tick(server);
            PeonTuto.tick(server);
            PeonContrats.tick(server);
            PeonSurvie.tick(server);
            PeonCabine.tick(server);
            PeonCaisses.tick(server);
            PeonAscenseur.tick(server);
            PeonForeuse.tick(server);
            // La carte des plots n'est recalculee qu'une fois par seconde.
            PeonNet.Plots carte = server.method_3780() % 20 == 0 ? carteDesPlots(state, server) : null;
            // sur une copie : la liste des joueurs peut changer pendant la boucle
            for (class_3222 p : List.copyOf(server.method_3760().method_14571())) {
                if (PeonNpcs.isNpc(p.method_5667())) continue;
                PeonState.Mine m = state.of(p.method_5667());
                m.step(0.05); // 20 tps -> 1/20s
                // desencastre and balayeVendeur are called every tick but check their own
                // intervals, 10 and 200 ticks.
                desencastre(p, m, server);
                balayeVendeur(p, m, server);

                // The wagon ticks only while the player is in the shared world with a placed mine.
                // It gets the absolute position of the wagon post: the origin plus POSTE.
                if (m.built() && p.method_51469() == PeonWorlds.shared(server)) {
                    PeonWagon.tick(p, m, class_2338.method_10092(m.minePos).method_10081(PeonWagon.POSTE));
                }

                // Refreshed every tick while online. The join handler turns the gap since this
                // time into offline income.
                m.lastSeenMs = System.currentTimeMillis();
                if (syncNow) {
                    sync(p, m);
                    PeonFilon.envoie(p);
                    // The atelier array is cloned so the payload carries a snapshot instead of the
                    // mine's live array.
                    PeonNet.envoie(p, new PeonNet.Atelier(m.atelier.clone()));
                    PeonNet.envoie(p, new PeonNet.Treuil(m.treuilMode, m.effortFin, m.effortPret));
                    PeonNet.envoie(p, new PeonNet.Foreuse(PeonForeuse.possede(m), PeonForeuse.dansLaTremie(m), 32, PeonForeuse.prix(m)));
                    PeonContrats.envoie(p, m); PeonQuetes.envoie(p, m);
                }
                // Loot is resent only on sync ticks and only while butinSale marks it as changed.
                if (syncNow && m.butinSale) PeonButin.envoyer(p, m);
                // The heavy world building is deferred out of the BUY
                // click and processed here.
                if (m.permisDemande > 0 && m.built()) {
                    // permisDemande holds a gallery index plus one, with 0 meaning no request. For
                    // example, 3 builds gallery 2. It is cleared before building, so a request is
                    // handled once even if the building calls are slow.
                    int g = m.permisDemande - 1;
                    m.permisDemande = 0;
                    class_3218 mine = PeonWorlds.shared(server);
                    class_2338 o = class_2338.method_10092(m.minePos);
                    PeonMineBuilder.digGallery(mine, o, g);
                    PeonMining.buildFront(mine, o, g);
                    PeonNpcs.ensure(mine, o, m, p.method_5667());
                    PeonSons.puitsOuvert(mine, o);
                }
                // plot map — ~1Hz
                if (carte != null) {
                    PeonNet.envoie(p, carte);
                }
                if (textsNow) PeonFx.updateTexts(p.method_5667(), m);
                // Ambience only for a built base.
                if (ambientNow && m.built()) {
                    class_3218 mine = PeonWorlds.shared(server);
                    PeonMineBuilder.ambient(mine, class_2338.method_10092(m.minePos), m);
                    PeonNpcs.ensure(mine, class_2338.method_10092(m.minePos), m, p.method_5667());
                }
            }
        });

        // On a join: claim the player's plot, build it if needed, sync.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // NPC connections are skipped entirely. The steps run in this order: clan and stuck
            // relocation, hologram sweep, save migrations, offline income, daily bonus, plot
            // construction, surface repose, and finally placement, NPCs and sync.
            class_3222 p = handler.method_32311();
            if (PeonNpcs.isNpc(p.method_5667())) return;
            PeonSkinPremium.habiller(p);
            PeonEquipe.diffuseA(p);
            PeonButin.envoyer(p, PeonState.get(server).of(p.method_5667()));
            PeonFilon.annonce(p, PeonState.get(server));

            PeonState.Mine m = PeonState.get(server).of(p.method_5667());
            // Membre d'un clan connectee hors de la carriere : ramenee a sa parcelle.
            if (!PeonWorlds.isCarriere(p.method_51469()) && PeonState.get(server).clanDe(p.method_5667()) != null) {
                // A clan member joining anywhere but the quarry is moved to the spawn of the plot
                // from PeonPlots.assign and told why with a notice of kind 0.
                int plot = PeonPlots.assign(PeonState.get(server), p.method_5667());
                class_2338 sp = PeonPlots.spawn(plot);
                p.method_14251(PeonWorlds.shared(server), sp.method_10263() + 0.5, sp.method_10264(), sp.method_10260() + 0.5, PeonPlots.YAW, 0f);
                avis(p, 0, "peon.portail.range", "", "peon.portail.range_sous", "");
            }
            // Coincee dans un bloc a la connexion : on la ramene au spawn de sa parcelle.
            if (m.plot >= 0 && !p.method_51469().method_8587(p, p.method_5829().method_1011(1e-6d))) {
                class_2338 sp = PeonPlots.spawn(m.plot);
                p.method_14251(PeonWorlds.shared(server), sp.method_10263() + 0.5, sp.method_10264(), sp.method_10260() + 0.5, PeonPlots.YAW, 0f);
                p.method_7353(
                    class_2561.method_43471("peon.msg.desencastre")
                        .method_27692(class_124.field_1065), false);
            }
            // hologrammes restes autour de sa mine : on les retire
            if (m.built()) {
                class_3218 mine0 = PeonWorlds.shared(server);
                class_2338 o0 = class_2338.method_10092(m.minePos);
                // The box spans 40 blocks in every direction from the mine origin. Every entity of
                // that type inside it is removed, tagged or not, unlike balayeVendeur, which
                // removes only untagged ones.
                class_238 boite = new class_238(
                    o0.method_10263() - 40, o0.method_10264() - 40, o0.method_10260() - 40,
                    o0.method_10263() + 40, o0.method_10264() + 40, o0.method_10260() + 40);
                var morts = mine0.method_8390(
                    class_8113.class_8123.class, boite,
                    e -> true);
                for (var e : morts) e.method_31472();
                if (!morts.isEmpty())
                    System.out.println("[Peon] " + morts.size() + " hologrammes balayes chez "
                        + p.method_7334().getName());
            }
            // Une joueuse qui a deja avance saute le tuto.
            if (m.etape < PeonTuto.NB && (m.clicks > 40 || m.shafts[1] > 0 || m.prestige > 0)) {
                // For example, a player with 41 clicks but the tutorial at step 0 is moved
                // straight to the last step, PeonTuto.NB. So is one with gallery 2 opened or any
                // prestige.
                m.etape = PeonTuto.NB;
            }
            // Migration old saves: levels were introduced later, so no player
            // may be left with a level below 1.
            if (m.elevatorLvl < 1) m.elevatorLvl = 1;
            if (m.warehouseLvl < 1) m.warehouseLvl = 1;
            // Une mine batie avant les veines les recoit une fois, sur ses galeries ouvertes.
            if (m.built() && !m.veineFaite) {
                m.veineFaite = true;
                class_3218 mine = PeonWorlds.shared(server);
                class_2338 o = class_2338.method_10092(m.minePos);
                // The loop stops at the first unopened gallery, so only the run that starts at
                // gallery 0 and has no gap gets veins. veineFaite is set before the loop, so this
                // runs once per mine.
                for (int i = 0; i < m.shafts.length && m.shafts[i] > 0; i++) {
                    PeonMineBuilder.reveine(mine, o, i);
                }
            }
            PeonFriche.retour(p, m);
            // replay offline income since last seen
            if (m.lastSeenMs > 0) {
                // elapsed is in whole seconds since the last tick that saw the player. offlineGain
                // turns the current per-second rate into the amount earned. Amounts under 1 are
                // dropped without a notice.
                long elapsed = (System.currentTimeMillis() - m.lastSeenMs) / 1000;
                double cps = PeonEconomy.cashPerSec(m.shafts, m.pickTier, m.speedLvl, m.elevatorLvl, m.warehouseLvl, m.prestige);
                double gain = PeonEconomy.offlineGain(cps, elapsed);
                if (gain >= 1) {
                    m.cash += gain; m.totalEarned += gain;
                    boolean enClan = PeonState.get(server).clanDe(p.method_5667()) != null;
                    // Clan members get the notice DECALAGE ticks later through the ARRIVEES queue.
                    // Others get it at once, with the offline sound.
                    annonceHorsLigne(p, enClan ? DECALAGE : 0, 1, "peon.avis.offline",
                        PeonEconomy.fmt(gain), "peon.avis.offline_sous", "");
                }
            }
            PeonForeuse.connexion(p, m);
            PeonEngins.connexion(p);
            PeonClans.envoie(p);

            // Pris avant le bonus du jour, qui compte dans totalEarned.
            boolean rienFait = m.totalEarned <= 0 && m.etape <= 0;
            // Daily logbook. The first login of a new day starts (or
            // continues, if they came back the day right after) a streak and
            // pays a bonus that scales with it.
            m.lastSeenMs = System.currentTimeMillis(); // start a fresh offline window either way
            // today is the whole number of UTC days since the epoch, from dividing milliseconds by
            // 86 400 000. For example, a return on day 100 after a last day of 99 continues the
            // streak, while after day 98 it resets to 1.
            long today = System.currentTimeMillis() / 86_400_000L;
            if (today != m.lastDailyDay) {
                m.streak = (today == m.lastDailyDay + 1) ? m.streak + 1 : 1;
                m.lastDailyDay = today;
                double cps = PeonEconomy.cashPerSec(m.shafts, m.pickTier, m.speedLvl, m.elevatorLvl, m.warehouseLvl, m.prestige);
                // For example, 2 per second gives 1200 for a streak of 1 and 3600 for a streak of
                // 3. Any rate under about 0.083 per second uses the floor of 50 times the streak.
                double bonus = Math.max(50.0, cps * 600.0) * m.streak; // floor + streak multiplier
                m.cash += bonus; m.totalEarned += bonus;
                celebrate(p, "peon.avis.streak", String.valueOf(m.streak),
                    "peon.avis.streak_sous", PeonEconomy.fmt(bonus));
                // Le rang offre des coffres chaque jour de presence.
                int offerts = PeonRangs.coffresJour(m.rang);
                if (offerts > 0) {
                    m.coffres += offerts;
                    m.butinSale = true;
                    avis(p, 0, "peon.rang.coffre_offert", String.valueOf(offerts), "peon.rang.coffre_sous", "");
                }
            }

            class_3218 mine = PeonWorlds.shared(server);
            // The plot index is fetched fresh here rather than read from m.plot, so the checks
            // below compare the mine against the current plot origin.
            int plot = PeonPlots.assign(PeonState.get(server), p.method_5667());
            class_2338 o = PeonPlots.origin(plot);
            // La parcelle n'est « sur place » que si la mine est a la bonne
            // origine, posee sur un sol et avec son front de taille.
            boolean surPlace = m.built()
                && m.minePos == o.method_10063()
                && !mine.method_8320(o.method_10074()).method_26215()
                && PeonMining.frontExiste(mine, o);
            // If any of the four checks fails, the avenue, island, ramp, mine and fronts are
            // rebuilt at the plot origin, and minePos is moved there before the mine builder runs.
            if (!surPlace) {
                batitAllee(mine, server, plot);
                PeonWorlds.buildIsland(mine, o);
                PeonWorlds.bretelle(mine, plot);
                m.minePos = o.method_10063();
                PeonMineBuilder.build(mine, o, m);
                PeonMining.buildFronts(mine, o, m);
                avis(p, 0, "peon.avis.plot", String.valueOf(plot + 1),
                    "peon.avis.plot_sous", "");
                PeonSons.parcelleBatie(mine, p);
            }
            PeonDomaine.annonce(p, m);
            PeonOutils.annonce(p, m);
            // En-tete et pied de la liste TAB.
            p.field_13987.method_14364(new class_2772(
                class_2561.method_43470("\u25c6 ").method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(14262570)))
                   .method_10852(class_2561.method_43470("PEON").method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(16777215)).method_10982(true)))
                   .method_10852(class_2561.method_43470(" \u25c6\n").method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(14262570)).method_10982(false)))
                   .method_10852(class_2561.method_43471("peon.tab.sous").method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(9276813)).method_10982(false))),
                class_2561.method_43470("203.0.113.10:25595").method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(9276813)))));
            PeonSocial.totem(mine, plot, m.prestige);
            // Repose de la surface, limitee dans le temps (voir reposeUtile).
            if (reposeUtile(p.method_5667())) {
                PeonMining.buildFronts(mine, o, m);
                PeonSurface.rase(mine, o);
                // The capped entrance is laid again only while no elevator level has been bought.
                // At level 1 or more, the shaft stays open.
                if (m.elevatorLvl == 0) PeonSurface.puitsBouche(mine, o);
                PeonSurface.voie(mine, o);
                PeonSurface.oriel(mine, o, m);
                PeonForeuse.pose(mine, o, m);
                PeonSurface.stations(mine, o);
                PeonEcran.pose(mine, o);
                PeonStyles.effacer(mine, o, m);
                batitAllee(mine, p.field_13995, plot);
                PeonIcones.ensure(mine, o, p.method_5667());
            }
            // Le choix de langue n'est propose qu'a une joueuse qui n'a encore rien fait.
            if (rienFait) {
                PeonNet.envoie(p, new PeonNet.OpenLangue());
            }
            // vierge decides the first visit. First-timers land on the arrival point of their
            // plot, and returning players on the plot spawn.
            boolean premiereFois = PeonOuverture.vierge(m);

            if (!premiereFois) PeonKee.accueille(p, m);
            class_2338 sp = premiereFois ? PeonOuverture.arrivee(plot) : PeonPlots.spawn(plot);
            // A returning player who is already in the shared world is left where they stand. Only
            // a player in another world, or a first-timer, is teleported.
            if (p.method_51469() != mine) {
                p.method_14251(mine, sp.method_10263() + 0.5, sp.method_10264(), sp.method_10260() + 0.5, PeonPlots.YAW, 0f);
            } else if (premiereFois) {
                // Deja dans le monde partage : une premiere venue est quand
                // meme posee au point d'arrivee de sa parcelle.
                p.method_14251(mine, sp.method_10263() + 0.5, sp.method_10264(), sp.method_10260() + 0.5, PeonPlots.YAW, 0f);
            }
            // NPCs per owned mine: a worker per gallery + the liftier booth.
            PeonNpcs.ensure(mine, o, m, p.method_5667());
            PeonFx.ensure(mine, o, m, p.method_5667());
            PeonMining.equipe(p);

            // First-timers get PeonFaille.premiere with their mine. Others have theirs moved with
            // deplace and a null last argument.
            if (premiereFois) PeonFaille.premiere(mine, o, p.method_5667(), m);
            else PeonFaille.deplace(mine, o, p.method_5667(), null);
            // A la premiere descente, on ouvre sur le recit si le client sait le recevoir.
            boolean route = premiereFois && !m.intro && m.built()
                    && ServerPlayNetworking.canSend(p, PeonNet.Intro.ID);
            // canSend checks that the client has registered the Intro channel. Without it, or with
            // the intro already done, a first-timer gets the welcome through PeonOuverture.accueil
            // instead.
            if (route) {
                PeonNet.envoie(p, new PeonNet.Intro(m.minePos));
            } else if (premiereFois) {
                PeonOuverture.accueil(p, m);
            }

            sync(p, m);
        });

        // Au demarrage, les hologrammes restes dans le monde partage sont retires.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> server.execute(() -> {
            // Wrapped in server.execute, so the sweep runs as a queued task on the server thread.
            // It scans every entity of the shared world, unlike the per-mine sweeps at join and
            // every 200 ticks.
            class_3218 mine = PeonWorlds.shared(server);
            List<class_1297> morts = new ArrayList<>();
            for (class_1297 e : mine.method_27909()) {
                if (e instanceof class_8113.class_8123) morts.add(e);
            }
            for (class_1297 e : morts) e.method_31472();
            if (!morts.isEmpty()) System.out.println("[Peon] " + morts.size() + " hologrammes balayes");
        }));

        // On stop, NPC owners, the podium and floating texts are cleared, and ouvert is reset so
        // the next start runs the quarry opening again.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> { PeonNpcs.removeAllOwners(); PeonPodium.retireTout(); PeonFx.videFloaters(); ouvert = false; });

        // Drops the per-player caches of a leaving player. PeonOutils and PeonEcrit are cleared in
        // the handler itself. The rest is queued with server.execute and runs later on the server
        // thread, after the connection is gone.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            UUID id = handler.method_32311().method_5667();
            if (PeonNpcs.isNpc(id)) return;
            PeonOutils.oublie(id);
            PeonEcrit.recoit(handler.method_32311(), false); PeonEcrit.oubli(id);
            server.execute(() -> {
                PeonNpcs.remove(id);
                PeonFx.removeAll(id);
                PeonWagon.oublie(id);
                PeonMining.oublie(id);
                PeonFaille.efface(id);
                PeonIcones.retire(id);
                PeonReperes.retire(id);
                PeonTuto.oublie(id);
                PeonGrosCoup.oublie(id);
                PeonDialogue.oublie(id);
                PeonGains.oublie(id);
            });
        });

        // Builds the /peon command tree. Most admin branches require method_9259(2) or a PeonPerms
        // predicate. The root and the equipe list, mine, intro, top, kit, allee and visiter
        // branches have no requires and are open to every player.
        CommandRegistrationCallback.EVENT.register((dispatcher, registry, env) -> {
            dispatcher.register(class_2170.method_9247("peon")
                // /peon -> sync my state + open the client UI
                .executes(c -> {
                    // Plain /peon sends a fresh sync before the Open payload, so the UI opens on
                    // current numbers.
                    class_3222 p = c.getSource().method_9207();
                    PeonState state = PeonState.get(p.field_13995);
                    sync(p, state.of(p.method_5667()));
                    PeonNet.envoie(p, new PeonNet.Open());
                    return 1;
                })
                // /peon rebuild — rebuild MY mine (debug/recovery)
                .then(class_2170.method_9247("rebuild")
                    .requires(s -> s.method_9259(2))
                    .executes(c -> {
                        // Rebuilds the caller's own mine at the origin of their plot, like the
                        // join rebuild, but always, with a forced totem and fresh workers.
                        class_3222 p = c.getSource().method_9207();
                        PeonState state = PeonState.get(p.field_13995);
                        PeonState.Mine m = state.of(p.method_5667());
                        class_3218 mine = PeonWorlds.shared(p.field_13995);
                        int plot = PeonPlots.assign(PeonState.get(p.field_13995), p.method_5667());
                        class_2338 o = PeonPlots.origin(plot);
                        batitAllee(mine, p.field_13995, plot);
                        PeonWorlds.buildIsland(mine, o);
                        PeonWorlds.bretelle(mine, plot);
                        m.minePos = o.method_10063();
                        PeonMineBuilder.build(mine, o, m);
                        PeonMining.buildFronts(mine, o, m);
                        PeonSocial.forceTotem(mine, plot, m.prestige);
                        // Workers are removed before ensure, so they are spawned again rather than
                        // kept as they were.
                        PeonNpcs.remove(p.method_5667());
                        PeonNpcs.ensure(mine, o, m, p.method_5667());
                        PeonFx.ensure(mine, o, m, p.method_5667());
                        p.method_7353(class_2561
                            .method_43471("peon.msg.rebuilt").method_27692(class_124.field_1065), false);
                        return 1;
                    }))
                .then(class_2170.method_9247("equipe")
                    .executes(c -> {
                        class_3222 p = c.getSource().method_9207();
                        // Lines are grouped by role in Role.values() order. Each role makes one
                        // pass over the whole table, so a player appears once, under their role.
                        var table = PeonEquipe.tout();
                        if (table.isEmpty()) {
                            p.method_7353(class_2561.method_43471("peon.equipe.vide")
                                .method_27692(class_124.field_1080), false);
                            return 1;
                        }
                        p.method_7353(class_2561.method_43471("peon.equipe.titre")
                            .method_27692(class_124.field_1065), false);
                        for (var r : PeonEquipe.Role.values()) {
                            table.forEach((u, role) -> {
                                if (role == r) p.method_7353(PeonEquipe.ligne(p.field_13995, u, r), false);
                            });
                        }
                        return 1;
                    })
                    .then(class_2170.method_9247("set")
                        .requires(PeonPerms.direction())
                        .then(class_2170.method_9244("joueur", class_2186.method_9305())
                        .then(class_2170.method_9244("role", StringArgumentType.word())
                            .suggests((c, b) -> {
                                for (String s : PeonEquipe.idsDesRoles()) b.suggest(s);
                                return b.buildFuture();
                            })
                            .executes(c -> {
                                class_3222 cible = class_2186.method_9315(c, "joueur");
                                PeonEquipe.Role r = PeonEquipe.Role.parId(StringArgumentType.getString(c, "role"));
                                // An unknown role id returns 0, with an error message, before any
                                // change is made.
                                if (r == null) {
                                    c.getSource().method_9213(class_2561.method_43471("peon.equipe.role_inconnu"));
                                    return 0;
                                }
                                PeonEquipe.pose(c.getSource().method_9211(), cible.method_5667(), r);
                                c.getSource().method_9226(() -> class_2561.method_43469(
                                    "peon.equipe.pose", cible.method_7334().getName()).method_27693(" ").method_10852(r.badge()), true);
                                cible.method_7353(class_2561.method_43471(
                                    "peon.equipe.recu").method_27693(" ").method_10852(r.badge()), false);
                                return 1;
                            }))))
                    .then(class_2170.method_9247("retirer")
                        .requires(PeonPerms.direction())
                        .then(class_2170.method_9244("joueur", class_2186.method_9305())
                        .executes(c -> {
                            class_3222 cible = class_2186.method_9315(c, "joueur");
                            // Passing null as the role clears the player's role.
                            PeonEquipe.pose(c.getSource().method_9211(), cible.method_5667(), null);
                            c.getSource().method_9226(() -> class_2561.method_43469(
                                "peon.equipe.retire", cible.method_7334().getName()), true);
                            return 1;
                        }))))
                // /peon batiment <nom> [quart] — pose un batiment devant le joueur.
                .then(class_2170.method_9247("batiment")
                    .requires(PeonPerms.req("peon.command.batiment"))
                    .then(class_2170.method_9244("nom", StringArgumentType.word())
                        .suggests((c, b) -> {
                            // Suggestions list PeonGeants.NOMS but do not limit the argument.
                            // Without quart, pose runs with rotation 0, and quart itself is
                            // limited to 0–3.
                            for (String s : PeonGeants.NOMS) b.suggest(s);
                            return b.buildFuture();
                        })
                        .executes(c -> pose(c, 0))
                        .then(class_2170.method_9244("quart", IntegerArgumentType.integer(0, 3))
                            .executes(c -> pose(c, IntegerArgumentType.getInteger(c, "quart"))))))
                // /peon debatir — enleve le batiment le plus proche (28 blocs)
                .then(class_2170.method_9247("debatir")
                    .requires(PeonPerms.req("peon.command.batiment"))
                    .executes(c -> {
                        class_3222 p = c.getSource().method_9207();
                        // Looks for the nearest anchor within 28 blocks of the caller's block
                        // position. Without one, nothing is removed.
                        class_2338 a = PeonGeants.ancreProche(p.method_51469(), p.method_24515(), 28);
                        if (a == null) {
                            p.method_7353(class_2561.method_43470("aucun batiment a 28 blocs")
                                .method_27692(class_124.field_1061), false);
                            return 1;
                        }
                        int n = PeonGeants.retire(p.method_51469(), a);
                        p.method_7353(class_2561.method_43470(n + " blocs retires")
                            .method_27692(class_124.field_1065), false);
                        return 1;
                    }))
                // /peon decors — pose une planche de decors autour du joueur.
                .then(class_2170.method_9247("decors")
                    .requires(PeonPerms.req("peon.command.decors"))
                    .executes(c -> {
                        class_3222 p = c.getSource().method_9207();
                        // The count of decor pieces placed around the caller comes back in chat.
                        int n = PeonDecors.planche(p.method_51469(), p.method_24515());
                        p.method_7353(class_2561.method_43470(n + " decors poses")
                            .method_27692(class_124.field_1065), false);
                        return 1;
                    }))
                    .then(class_2170.method_9247("mine").executes(c -> {
                    // Sends the caller to their plot spawn without any check that the mine is
                    // built.
                    class_3222 p = c.getSource().method_9207();
                    class_3218 mine = PeonWorlds.shared(p.field_13995);
                    int plot = PeonPlots.assign(PeonState.get(p.field_13995), p.method_5667());
                    class_2338 sp = PeonPlots.spawn(plot);
                    p.method_14251(mine, sp.method_10263() + 0.5, sp.method_10264(), sp.method_10260() + 0.5, PeonPlots.YAW, 0f);
                    return 1;
                }))
                .then(class_2170.method_9247("nettoyer")
                    .requires(s -> s.method_9259(2))
                    .executes(c -> {
                        // Sweeps with true as the second argument and reports the returned count
                        // to the source.
                        int n = PeonNettoyage.balaie(c.getSource().method_9211(), true);
                        c.getSource().method_9226(() -> class_2561.method_43469("peon.balai.fait", n), true);
                        return 1;
                    }))
                // /peon reperereset — oublie les reperes du joueur
                .then(class_2170.method_9247("reperereset")
                    .requires(s -> s.method_9259(2))
                    .executes(c -> {
                        // Only the caller's own markers are forgotten.
                        class_3222 p = c.getSource().method_9207();
                        PeonReperes.retire(p.method_5667());
                        return 1;
                    }))
                // /peon intro — rejoue l'intro depuis le point d'arrivee
                .then(class_2170.method_9247("intro")
                    .executes(c -> {
                        class_3222 p = c.getSource().method_9207();
                        PeonState.Mine mt = PeonState.get(p.field_13995).of(p.method_5667());
                        // Returns 0 when the caller's mine is not placed, so there is no arrival
                        // point to use.
                        if (!mt.built()) return 0;
                        class_2338 sp = PeonOuverture.arrivee(mt.plot);
                        p.method_14251(PeonWorlds.shared(p.field_13995),
                            sp.method_10263() + 0.5, sp.method_10264(), sp.method_10260() + 0.5, PeonPlots.YAW, 0f);
                        PeonNet.envoie(p, new PeonNet.Intro(mt.minePos));
                        return 1;
                    }))
                // /peon tuto [n] — place le tuto a l'etape n (sans arg : relance le tuto a zero).
                .then(class_2170.method_9247("tuto")
                    .requires(s -> s.method_9259(2))
                    .then(class_2170.method_9244("n", IntegerArgumentType.integer(0, 32))
                        .executes(c -> {
                            class_3222 p = c.getSource().method_9207();
                            PeonState.Mine mt = PeonState.get(p.field_13995).of(p.method_5667());
                            // Values above PeonTuto.NB are clamped to it. The tutorial cache is
                            // forgotten first, so envoie starts from the new step.
                            mt.etape = Math.min(PeonTuto.NB, IntegerArgumentType.getInteger(c, "n"));
                            PeonTuto.oublie(p.method_5667());
                            PeonTuto.envoie(p, mt);
                            return 1;
                        }))
                    .executes(c -> {
                        // Without n, the tutorial restarts at step 0.
                        class_3222 p = c.getSource().method_9207();
                        PeonState.Mine mt = PeonState.get(p.field_13995).of(p.method_5667());
                        mt.etape = 0;
                        PeonTuto.oublie(p.method_5667());
                        PeonTuto.envoie(p, mt);
                        PeonSons.reglage(p);
                        return 1;
                    }))
                // /peon friche <niveau> — force la friche (test).
                .then(class_2170.method_9247("friche")
                    .requires(s -> s.method_9259(2))
                    .then(class_2170.method_9244("niveau", IntegerArgumentType.integer(0, PeonFriche.NIVEAUX))
                        .executes(c -> {
                            class_3222 p = c.getSource().method_9207();
                            int n = IntegerArgumentType.getInteger(c, "niveau");
                            PeonState.Mine mf = PeonState.get(p.field_13995).of(p.method_5667());
                            // Forces the caller's own mine to the given level, from 0 to
                            // PeonFriche.NIVEAUX.
                            PeonFriche.force(PeonWorlds.shared(p.field_13995), mf, n);
                            c.getSource().method_9226(() -> class_2561.method_43470("friche " + n), true);
                            return 1;
                        })))
                // /peon quete <rarete> — ouvre une quete (test).
                .then(class_2170.method_9247("quete")
                    .requires(s -> s.method_9259(2))
                    .then(class_2170.method_9244("rarete", IntegerArgumentType.integer(0, 2))
                        .executes(c -> {
                            class_3222 p = c.getSource().method_9207();
                            var mq = PeonState.get(p.field_13995).of(p.method_5667());
                            int r = IntegerArgumentType.getInteger(c, "rarete");
                            // A false result means three quests are already open, and the reply
                            // says so.
                            boolean ok = PeonQuetes.ouvrir(p, mq, r);
                            c.getSource().method_9226(() -> class_2561.method_43470(ok
                                    ? "parchemin deroule (rarete " + r + ")" : "trois quetes deja ouvertes"), false);
                            return 1;
                        })))
                // /peon butin <id> <nb> — remplit le sac (test).
                .then(class_2170.method_9247("butin")
                    .requires(s -> s.method_9259(2))
                    .then(class_2170.method_9244("id", StringArgumentType.word())
                        .suggests((c2, b) -> {
                            // Suggestions come from the PeonItems.TOUS keys, but the id itself is
                            // passed to PeonButin.ajoute unchecked.
                            for (String k : PeonItems.TOUS.keySet()) b.suggest(k);
                            return b.buildFuture();
                        })
                        .then(class_2170.method_9244("combien", IntegerArgumentType.integer(1, 999))
                            .executes(c -> {
                                class_3222 p = c.getSource().method_9207();
                                var mb = PeonState.get(p.field_13995).of(p.method_5667());
                                String id = StringArgumentType.getString(c, "id");
                                int n = IntegerArgumentType.getInteger(c, "combien");
                                PeonButin.ajoute(mb, id, n);
                                sync(p, mb);
                                c.getSource().method_9226(() -> class_2561.method_43470("sac : +" + n + " " + id), false);
                                return 1;
                            }))))
                .then(class_2170.method_9247("parcelle")
                    .requires(s -> s.method_9259(2))
                    // /peon parcelle rebatir <joueur> — rebatit la parcelle du joueur
                    // (hors ligne accepte).
                    .then(class_2170.method_9247("rebatir")
                        .then(class_2170.method_9244("joueur", class_2191.method_9329())
                            .executes(c -> {
                                MinecraftServer sv = c.getSource().method_9211();
                                // Works for offline profiles too: rebatir assigns a plot if needed
                                // and returns its index, shown 1-based.
                                for (var gp : class_2191.method_9330(c, "joueur")) {
                                    int n = rebatir(sv, gp.getId());
                                    c.getSource().method_9226(() -> class_2561.method_43470(
                                        gp.getName() + " : parcelle " + (n + 1) + " rebatie"), true);
                                }
                                return 1;
                            })))
                    // /peon parcelle liberer <joueur> — efface la mine et libere la parcelle.
                    .then(class_2170.method_9247("liberer")
                        .then(class_2170.method_9244("joueur", class_2191.method_9329())
                            .executes(c -> {
                                MinecraftServer sv = c.getSource().method_9211();
                                for (var gp : class_2191.method_9330(c, "joueur")) {
                                    // libere returns the previous plot, shown 1-based. A player
                                    // without a plot shows 0.
                                    int n = libere(sv, gp.getId());
                                    c.getSource().method_9226(() -> class_2561.method_43470(
                                        gp.getName() + " : parcelle " + (n + 1) + " liberee"), true);
                                }
                                return 1;
                            })))
                    // /peon parcelle aller <joueur> — teleport au spawn de sa parcelle.
                    .then(class_2170.method_9247("aller")
                        .then(class_2170.method_9244("joueur", class_2191.method_9329())
                            .executes(c -> {
                                class_3222 moi = c.getSource().method_9207();
                                MinecraftServer sv = c.getSource().method_9211();
                                for (var gp : class_2191.method_9330(c, "joueur")) {
                                    var mp = PeonState.get(sv).of(gp.getId());
                                    // A profile with no plot is reported and skipped, and the loop
                                    // goes on to the next one.
                                    if (mp.plot < 0) {
                                        c.getSource().method_9226(() -> class_2561.method_43470(
                                            gp.getName() + " n a pas de parcelle"), false);
                                        continue;
                                    }
                                    class_2338 sp = PeonPlots.spawn(mp.plot);
                                    moi.method_48105(PeonWorlds.shared(sv), sp.method_10263() + 0.5, sp.method_10264(), sp.method_10260() + 0.5,
                                        Set.of(), PeonPlots.YAW, 0f);
                                    c.getSource().method_9226(() -> class_2561.method_43470(
                                        "parcelle " + (mp.plot + 1) + " de " + gp.getName()), false);
                                }
                                return 1;
                            }))))
                // /peon decor — repose le decor de l'allee pour les parcelles ouvertes.
                .then(class_2170.method_9247("decor")
                    .requires(s -> s.method_9259(2))
                    .executes(c -> {
                        MinecraftServer sv = c.getSource().method_9211();
                        class_3218 w = PeonWorlds.shared(sv);
                        // The avenue, signs and portal are laid again for the current count of
                        // opened plots.
                        int n = plotsOuverts(sv);
                        PeonWorlds.rebatirToutLAllee(w, n);
                        PeonWorlds.panneaux(w, n);
                        PeonPortail.batit(w);
                        c.getSource().method_9226(() -> class_2561.method_43470(
                            "decor repose pour " + n + " parcelles"), true);
                        return 1;
                    }))
                // /peon reset [joueur] — remise a zero de la mine (la parcelle
                // reste acquise), expulsion si la joueuse est en ligne.
                .then(class_2170.method_9247("reset")
                    .requires(s -> s.method_9259(2))
                    .executes(c -> {
                        // The caller's own mine is reset, and the caller is disconnected by
                        // recommence.
                        class_3222 p = c.getSource().method_9207();
                        recommence(p.field_13995, p.method_5667(), p.method_7334().getName());
                        return 1;
                    })
                    .then(class_2170.method_9244("joueur", class_2191.method_9329())
                        .executes(c -> {
                            Collection<GameProfile> profils = class_2191.method_9330(c, "joueur");
                            MinecraftServer server = c.getSource().method_9211();
                            for (var gp : profils) {
                                // Each named profile is reset whether online or not. Online ones
                                // are disconnected.
                                recommence(server, gp.getId(), gp.getName());
                                c.getSource().method_9226(() -> class_2561.method_43470(
                                    gp.getName() + " : remis a zero"), true);
                            }
                            return 1;
                        })))
                // /peon set <joueur> <montant> — fixe le cash.
                .then(class_2170.method_9247("set")
                    .requires(s -> s.method_9259(2))
                    .then(class_2170.method_9244("joueur", class_2186.method_9305())
                        .then(class_2170.method_9244("montant", DoubleArgumentType.doubleArg(0))
                            .executes(c -> {
                                class_3222 cible = class_2186.method_9315(c, "joueur");
                                double montant = DoubleArgumentType.getDouble(c, "montant");
                                PeonState.Mine mc = PeonState.get(cible.field_13995).of(cible.method_5667());
                                // Only cash is set. totalEarned stays as it was, unlike give,
                                // which adds to both.
                                mc.cash = montant;
                                sync(cible, mc);
                                c.getSource().method_9226(() -> class_2561.method_43470(
                                    cible.method_7334().getName() + " : caisse = " + PeonEconomy.fmt(montant)), true);
                                return 1;
                            }))))
                // /peon give <joueur> <montant> — ajoute au cash (et au total).
                .then(class_2170.method_9247("give")
                    .requires(s -> s.method_9259(2))
                    .then(class_2170.method_9244("joueur", class_2186.method_9305())
                        .then(class_2170.method_9244("montant", DoubleArgumentType.doubleArg(1))
                            .executes(c -> {
                                class_3222 cible = class_2186.method_9315(c, "joueur");
                                double montant = DoubleArgumentType.getDouble(c, "montant");
                                PeonState.Mine mc = PeonState.get(cible.field_13995).of(cible.method_5667());
                                // Adds to both cash and totalEarned. The notice credits the
                                // source's name as the giver.
                                mc.cash += montant; mc.totalEarned += montant;
                                avis(cible, 0, "peon.avis.don", PeonEconomy.fmt(montant),
                                    "peon.avis.don_sous", c.getSource().method_9214());
                                PeonSons.cadeau(cible);
                                sync(cible, mc);
                                c.getSource().method_9226(() -> class_2561.method_43470(
                                    "+" + PeonEconomy.fmt(montant) + " -> " + cible.method_7334().getName()), true);
                                return 1;
                            }))))
                // /peon cle <joueur> <palier> [n] — donne N cles d'un palier. Sans [n] = 1.
                .then(class_2170.method_9247("cle")
                    .requires(s -> s.method_9259(2))
                    .then(class_2170.method_9244("joueur", class_2186.method_9305())
                        .then(class_2170.method_9244("palier", IntegerArgumentType.integer(0, 3))
                            .executes(c -> donneCle(c, 1))
                            .then(class_2170.method_9244("n", IntegerArgumentType.integer(1, 64))
                                .executes(c -> donneCle(c, IntegerArgumentType.getInteger(c, "n")))))))
                .then(class_2170.method_9247("top")
                .executes(c -> { PeonClassement.afficher(c.getSource().method_9207()); return 1; }))
                .then(class_2170.method_9247("kit")
                .executes(c -> { class_3222 p = c.getSource().method_9207(); PeonBoutique.kitDuJour(p, PeonState.get(p.field_13995).of(p.method_5667())); return 1; }))
                .then(class_2170.method_9247("allee")
                    .executes(c -> {
                        // Fixed avenue point in the shared world, the same as op 15 of the Action
                        // payload.
                        class_3222 p = c.getSource().method_9207();
                        p.method_14251(PeonWorlds.shared(p.field_13995),
                            0.5, 64.0, 0.5, 90f, 0f);
                        p.method_7353(class_2561
                            .method_43471("peon.msg.allee").method_27692(class_124.field_1065), false);
                        return 1;
                    }))
                // /peon visiter <joueur> — teleport a sa parcelle.
                .then(class_2170.method_9247("visiter")
                    .then(class_2170.method_9244("joueur", StringArgumentType.word())
                        .executes(c -> {
                            class_3222 p = c.getSource().method_9207();
                            String cible = StringArgumentType.getString(c, "joueur");
                            // Returns 1 when the visit happens and 0 when no matching plot is
                            // found.
                            return visiter(p, cible);
                        })))
            );
        });
    }

    // Le clic vise-t-il sa propre parcelle (a 40 blocs de l'origine) ?
    private static boolean chezMoi(class_2338 rel) {
        // A square of half-width 40 on X and Z around the origin; Y is not checked. For example,
        // rel (40, -5, -40) is inside, but (41, 0, 0) is not.
        int demi = 40;
        return Math.abs(rel.method_10263()) <= demi && Math.abs(rel.method_10260()) <= demi;
    }

    // Une repose au plus toutes les 3 s sur le serveur, et par joueuse au plus une par minute.
    private static boolean reposeUtile(UUID u) {
        // The global check comes first, so an attempt it refuses records nothing for the player.
        // The player's minute then starts only from a successful repose.
        long now = System.currentTimeMillis();
        if (now - derniereReposeGlobale < 3_000L) return false;
        Long dernier = DERNIERE_REPOSE.get(u);
        if (dernier != null && now - dernier < 60_000L) return false;
        DERNIERE_REPOSE.put(u, now);
        derniereReposeGlobale = now;
        return true;
    }

    // ── upgrades ───────────────────────────────────────────────────────
    private static void upgradeShaft(class_3222 p, PeonState.Mine m, int i) {
        // Upgrades one level with the standard pay feedback. A bad index or an unopened gallery
        // returns before any charge.
        if (i < 0 || i >= 8 || m.shafts[i] <= 0) return;
        double cost = PeonEconomy.shaftUpCost(i, m.shafts[i]);
        if (!pay(p, m, cost)) return;
        PeonTuto.note(p, m);
        m.shafts[i]++;
        PeonTuto.geste(p, m, PeonTuto.Geste.NIVEAU);
        feedback(p, m, class_2561.method_43469("peon.msg.shaft_up", i + 1, m.shafts[i]));
        refreshStaff(p, m);
        // Tous les 10 niveaux : celebration.
        if (m.shafts[i] % 10 == 0) {
            // For example, reaching level 20 on gallery 3 shows "3 / 20". Only multiples of 10
            // celebrate.
            celebrate(p, "peon.avis.shaft_lvl", (i + 1) + " / " + m.shafts[i],
                "peon.avis.shaft_x2", "");
        }
    }

    /**
     * Sends a notice of kind 1, plays two sounds to the player and bursts 40 particles 1.2 blocks
     * above their feet.
     */
    private static void celebrate(class_3222 p, String titreCle, String titreArg,
                                  String sousCle, String sousArg) {
        avis(p, 1, titreCle, titreArg, sousCle, sousArg);
        p.method_5783(class_3417.field_14702, 1f, 1f);
        p.method_5783(class_3417.field_14917, 1f, 1f);
        p.method_51469().method_14199(class_2398.field_11220, p.method_23317(), p.method_23318() + 1.2, p.method_23321(),
            40, 0.8, 0.8, 0.8, 0.3);
    }

    private static void upgradeElevator(class_3222 p, PeonState.Mine m) {
        // On success, the level rises by one. A placed mine reaching level 1 has its shaft
        // entrance opened.
        double cost = PeonEconomy.elevatorUpCost(m.elevatorLvl);
        if (!pay(p, m, cost)) return;
        m.elevatorLvl++;
        // A la premiere mise en marche le puits s'ouvre : l'entree bouchee s'efface.
        if (m.elevatorLvl == 1 && m.built()) {
            class_3218 mine = PeonWorlds.shared(p.field_13995);
            class_2338 o = class_2338.method_10092(m.minePos);
            // Clears 8 blocks: x and z from 0 to 1 from the origin, at y -1 and 0. A sound then
            // plays at the origin.
            for (int x = 0; x <= 1; x++) for (int z = 0; z <= 1; z++) {
                for (int y = -1; y <= 0; y++)
                    mine.method_8501(o.method_10069(x, y, z), class_2246.field_10124.method_9564());
            }
            mine.method_8396(null, o, class_3417.field_14785, class_3419.field_15245, 1f, 0.7f);
        }
        // Level 1 shows the bought message, and higher levels the level number.
        feedback(p, m, m.elevatorLvl == 1 ? class_2561.method_43471("peon.msg.elevator_bought")
                       : class_2561.method_43469("peon.msg.elevator_lvl", m.elevatorLvl));
        refreshStaff(p, m);
    }

    private static void upgradeWarehouse(class_3222 p, PeonState.Mine m) {
        // Same shape as upgradeElevator, without any block change.
        double cost = PeonEconomy.warehouseUpCost(m.warehouseLvl);
        if (!pay(p, m, cost)) return;
        m.warehouseLvl++;
        feedback(p, m, m.warehouseLvl == 1 ? class_2561.method_43471("peon.msg.warehouse_bought")
                       : class_2561.method_43469("peon.msg.warehouse_lvl", m.warehouseLvl));
        refreshStaff(p, m);
    }

    // ── ascenseur : -1 = surface, k >= 0 = galerie k ───────

    private static void rideElevator(class_3222 p) {
        // Picks the next stop. Sneaking always means the surface. Otherwise the current gallery is
        // the last open one within 1 block of the player's relative Y, and the target is the next,
        // wrapping to the surface past the last. For example, with 3 open galleries, standing at
        // gallery 2 targets -1, and at the surface targets 0.
        PeonState.Mine m = PeonState.get(p.field_13995).of(p.method_5667());
        if (!m.built()) return;
        class_2338 o = class_2338.method_10092(m.minePos);
        // open counts galleries from index 0 up to the first unopened one, at most 8. The gallery
        // loops below look only at that run.
        int open = 0;
        while (open < 8 && m.shafts[open] > 0) open++;
        int relY = p.method_24515().method_10264() - o.method_10264();
        int target;
        if (p.method_5715()) {
            target = -1; // accroupie = surface
        } else {
            int current = -1;
            for (int i = 0; i < open; i++)
                if (Math.abs(relY - PeonMineBuilder.galleryY(i)) <= 1) current = i;
            target = (current + 1 >= open) ? -1 : current + 1; // galerie suivante, sinon surface
        }
        rideElevatorVers(p, target);
    }

    // Trajet direct vers un palier ; PeonCabine prend le trajet s'il le peut,
    // sinon teleportation.
    private static void rideElevatorVers(class_3222 p, int target) {
        // Targets at or past the open count are ignored, and negative targets mean the surface.
        // The current stop is found as in rideElevator and handed with the target to
        // PeonCabine.lance. A true result leaves the trip to the cab.
        PeonState.Mine m = PeonState.get(p.field_13995).of(p.method_5667());
        if (!m.built()) return;
        class_2338 o = class_2338.method_10092(m.minePos);
        int open = 0;
        while (open < 8 && m.shafts[open] > 0) open++;
        if (target >= open) return;

        int relY = p.method_24515().method_10264() - o.method_10264();
        int courant = -1;
        for (int i = 0; i < open; i++)
            if (Math.abs(relY - PeonMineBuilder.galleryY(i)) <= 1) courant = i;

        if (PeonCabine.lance(p, m, target, courant)) return; // la cabine prend le trajet
        // Teleport fallback: the player lands 3.5 blocks along X from the origin, at the gallery's
        // Y or the origin's Y, facing yaw 90 at the surface and -90 in a gallery.
        double ty = target < 0 ? o.method_10264() : o.method_10264() + PeonMineBuilder.galleryY(target);
        p.method_14251(p.method_51469(), o.method_10263() + 3.5, ty, o.method_10260() + 0.5, target < 0 ? 90f : -90f, 0f);
        p.method_5783(class_3417.field_24061, 0.8f, 1f);
        p.method_7353(
            (target < 0 ? class_2561.method_43471("peon.msg.surface")
                        : class_2561.method_43469("peon.msg.shaft_go", target + 1))
                .method_27692(class_124.field_1065), true);
    }

    // Toutes les 200 ticks, retire les hologrammes sans tag autour de la mine.
    private static void balayeVendeur(class_3222 p, PeonState.Mine m, MinecraftServer server) {
        // Runs only on ticks divisible by 200. The box spans 24 blocks on X and Z, and from 8
        // below to 20 above the origin. Only entities with no tags at all are removed.
        if (server.method_3780() % 200 != 0) return;
        if (!m.built()) return;
        class_3218 mine = PeonWorlds.shared(server);
        class_2338 v = class_2338.method_10092(m.minePos);
        class_238 boite = new class_238(
            v.method_10263() - 24, v.method_10264() - 8, v.method_10260() - 24,
            v.method_10263() + 24, v.method_10264() + 20, v.method_10260() + 24);
        var morts = mine.method_8390(class_8113.class_8123.class, boite,
            e -> e.method_5752().isEmpty());
        if (morts.isEmpty()) return;
        for (var e : morts) e.method_31472();
        System.out.println("[Peon] " + morts.size() + " hologrammes de vente balayes");
    }

    /** Anti-coincage : prise dans un bloc deux controles d'affilee
     *  (toutes les 10 ticks), on la ramene a SA parcelle, avec message et son.
     *  Ni spectatrice ni creatif. */
    private static void desencastre(class_3222 p, PeonState.Mine m, MinecraftServer server) {
        // Spectators, creative players and players without a plot have their count cleared and are
        // never moved.
        if (server.method_3780() % 10 != 0) return; // test toutes les 0,5 s
        if (p.method_7325() || p.method_7337() || m.plot < 0) {
            COINCES.remove(p.method_5667());
            return;
        }
        boolean pris = !p.method_51469().method_8587(p, p.method_5829().method_1011(1e-6d));
        if (!pris) {
            COINCES.remove(p.method_5667());
            return;
        }
        // merge counts stuck checks in a row. The second one, about half a second after the first,
        // triggers the move. Any free check in between removes the entry and starts again from
        // zero.
        int n = COINCES.merge(p.method_5667(), 1, Integer::sum);
        if (n < 2) return;
        COINCES.remove(p.method_5667());
        class_2338 sp = PeonPlots.spawn(m.plot);
        p.method_14251(PeonWorlds.shared(server), sp.method_10263() + 0.5, sp.method_10264(), sp.method_10260() + 0.5, PeonPlots.YAW, 0f);
        p.method_7353(
            class_2561.method_43471("peon.msg.desencastre")
                .method_27692(class_124.field_1065), false);
        PeonSons.arrivee(p.method_51469(), p);
    }

    // ── grid/visit ─────────────────────────────────────────────────────

    private static int visiter(class_3222 p, String cible) {
        // Scans every stored mine for a display name matching cible, ignoring case. The first
        // match decides: with a plot the caller is teleported and 1 is returned. Without one the
        // loop stops and the no-plot message follows with 0.
        MinecraftServer server = p.field_13995;
        for (Map.Entry<UUID, PeonState.Mine> e : PeonState.get(server).mines.entrySet()) {
            if (PeonSocial.nomDe(server, e.getKey()).equalsIgnoreCase(cible)) {
                int plot = e.getValue().plot;
                if (plot >= 0) {
                    class_2338 sp = PeonPlots.spawn(plot);
                    p.method_14251(PeonWorlds.shared(server), sp.method_10263() + 0.5, sp.method_10264(), sp.method_10260() + 0.5, PeonPlots.YAW, 0f);
                    p.method_7353(class_2561
                        .method_43469("peon.msg.visit", PeonSocial.nomDe(server, e.getKey()))
                        .method_27692(class_124.field_1065), false);
                    return 1;
                }
                break;
            }
        }
        p.method_7353(class_2561.method_43469("peon.msg.no_plot", cible)
            .method_27692(class_124.field_1061), false);
        return 0;
    }

    // Une seule fois par demarrage : nettoyage, classement, carrieres, allee et totems.
    private static void ouvrirLaCarriere(MinecraftServer server) {
        // Guarded by ouvert, so the body runs on the first tick of each server run. It sweeps
        // leftovers of the subsystems before anything is rebuilt.
        if (ouvert) return;
        ouvert = true;
        class_3218 w = PeonWorlds.shared(server);
        PeonSocial.sweep(w); PeonFaille.sweep(w); PeonRecolte.sweep(w);
        PeonIcones.sweep(w); PeonReperes.sweep(w); PeonDialogue.sweep(w); PeonGains.sweep(w);
        PeonClassement.batir(w);
        PeonCarrieres.ouvre(server);
        PeonState etat = PeonState.get(server);
        int veut = plotsOuverts(server);
        // A negative stored length counts as 0. The avenue only grows, from deja to veut, and the
        // new length is written back. For example, a stored length of 3 with plot 4 clicked
        // extends it from 3 to 5.
        int deja = Math.max(0, etat.alleeBatie);
        if (veut > deja) {
            PeonWorlds.extendAllee(w, veut, deja);
            PeonWorlds.panneaux(w, veut, deja);
            PeonPortail.batit(w);
            etat.alleeBatie = veut;
            etat.method_80();
            LOG_RESET.info("[Peon] avenue allongee de {} a {} parcelles a l ouverture", deja, veut);
        }
        // Every placed mine gets its totem at its current prestige, online or not.
        for (PeonState.Mine m : PeonState.get(server).mines.values()) {
            if (m.plot >= 0) PeonSocial.totem(w, m.plot, m.prestige);
        }
    }

    /** Nombre de parcelles ouvertes : le plus haut plot (1-indexe) dont la
     *  mine a deja ete cliquee, au moins 1. */
    static int plotsOuverts(MinecraftServer server) {
        // For example, clicked mines on plots 0 and 4 give 5. Mines with no clicks or no plot are
        // skipped, and an empty state still gives 1.
        int max = 0;
        for (var e : PeonState.get(server).mines.values()) {
            if (e.plot >= 0 && e.clicks > 0) max = Math.max(max, e.plot + 1);
        }
        return Math.max(1, max); // au moins l'ile de depart, jamais d'allee vide
    }

    /**
     * Returns plotsOuverts for the whole server. The plot argument does not change the result.
     */
    private static int etendue(MinecraftServer server, int plot) {
        return plotsOuverts(server);
    }

    /** Allonge l'avenue jusqu'aux parcelles ouvertes, au plus une fois toutes les 10 s. */
    private static boolean batitAllee(class_3218 mine, MinecraftServer server, int plot) {
        // Returns false without touching the world when the avenue is already long enough, or when
        // less than 10 s has passed since the last extension. Such a skip is not queued, and a
        // later call picks it up.
        PeonState st = PeonState.get(server);
        int deja = Math.max(0, st.alleeBatie);
        int veut = etendue(server, plot);
        if (veut <= deja) return false;
        long maintenant = System.currentTimeMillis();
        if (maintenant - derniereAllee < 10_000L) return false;
        // The timestamp is set before the building calls, so the 10-second spacing also holds if
        // building takes long.
        derniereAllee = maintenant;
        PeonWorlds.extendAllee(mine, veut, deja);
        PeonWorlds.panneaux(mine, veut, deja);
        PeonPortail.batit(mine);
        st.alleeBatie = veut;
        st.method_80();
        LOG_RESET.info("[Peon] avenue allongee de {} a {} parcelles", deja, veut);
        return true;
    }

    /**
     * Makes sure workers and effects exist for a placed mine after any level change. Unplaced
     * mines are skipped.
     */
    private static void refreshStaff(class_3222 p, PeonState.Mine m) {
        if (m.built()) {
            class_3218 mine = PeonWorlds.shared(p.field_13995);
            PeonNpcs.ensure(mine, class_2338.method_10092(m.minePos), m, p.method_5667());
            PeonFx.ensure(mine, class_2338.method_10092(m.minePos), m, p.method_5667());
        }
    }

    // Pose le batiment 4 blocs devant le joueur, dans la direction du regard.
    private static int pose(CommandContext<class_2168> ctx, int quart) throws CommandSyntaxException {
        // The look vector's X and Z are scaled by 4 and rounded, and its Y is ignored. For
        // example, looking along +X gives an offset of (4, 0, 0), and looking diagonally about (3,
        // 0, 3).
        class_3222 p = ctx.getSource().method_9207();
        String nom = StringArgumentType.getString(ctx, "nom");
        class_243 dir = p.method_5828(1.0F);
        class_2338 coin = p.method_24515()
            .method_10069((int) Math.round(dir.field_1352 * 4.0), 0, (int) Math.round(dir.field_1350 * 4.0));
        // A negative count from PeonGeants.pose means the model name is unknown, and the reply
        // turns red.
        int n = PeonGeants.pose(p.method_51469(), coin, nom, quart);
        p.method_7353(n < 0 ? class_2561.method_43470("modele inconnu : " + nom).method_27692(class_124.field_1061)
            : class_2561.method_43470(n + " blocs de coque \u2014 " + nom + " (quart " + quart + ")")
                .method_27692(class_124.field_1065), false);
        return 1;
    }

    /**
     * Uses the same mine-relative position as the panel checks.
     */
    private static boolean dansAscenseur(class_2338 rel) {
        return PeonAscenseur.dans(rel);
    }

    private static void newShaft(class_3222 p, PeonState.Mine m) {
        // Galleries open in order: the new one is the first index with level 0, scanning from 0.
        int open = 0;
        while (open < 8 && m.shafts[open] > 0) open++;
        // With all 8 galleries open, the cut screen opens instead and nothing is charged.
        if (open >= 8) {
            PeonNet.envoie(p, new PeonNet.OuvreCoupe());
            PeonSons.reglage(p);
            p.method_7353(class_2561.method_43471("peon.msg.shafts_max").method_27692(class_124.field_1065), true);
            return;
        }
        double cost = PeonEconomy.newShaftCost(open);
        if (!pay(p, m, cost)) return;
        PeonTuto.note(p, m);
        // A new gallery starts at level 1. The world is dug only for a placed mine, and an
        // unplaced one gets it when it is built.
        m.shafts[open] = 1;
        if (m.built()) {
            class_3218 mine = PeonWorlds.shared(p.field_13995);
            PeonMineBuilder.digGallery(mine, class_2338.method_10092(m.minePos), open);
            PeonMining.buildFront(mine, class_2338.method_10092(m.minePos), open);
            PeonNpcs.ensure(mine, class_2338.method_10092(m.minePos), m, p.method_5667());
        }
        class_3218 w = p.method_51469();
        w.method_8396(null, p.method_24515(), class_3417.field_15152.comp_349(), class_3419.field_15245, 0.6f, 1.4f);
        if (m.built()) {
            class_2338 o = class_2338.method_10092(m.minePos);
            w.method_14199(class_2398.field_17430, o.method_10263() + 0.5, o.method_10264() + 0.5,
                o.method_10260() + 0.5, 60, 1.2, 0.6, 1.2, 0.06);
            w.method_14199(class_2398.field_11207, o.method_10263() + 0.5, o.method_10264() + 1.5,
                o.method_10260() + 0.5, 25, 0.8, 1.2, 0.8, 0.08);
        }
        // Un coffre par puits creuse, parfois un second selon l'atelier.
        m.coffres++;
        // The second chest's chance is PeonAtelier.coffre(m) times 10, compared against the draw
        // from method_43058. For example, a coffre value of 0.02 sets the threshold at 0.2.
        if (p.method_59922().method_43058() < PeonAtelier.coffre(m) * 10.0) {
            m.coffres++;
            PeonSons.cadeau(p);
        }
        m.butinSale = true;
        PeonTuto.geste(p, m, PeonTuto.Geste.PUITS);
        feedback(p, m, class_2561.method_43469("peon.msg.shaft_dug", open + 1));
    }

    // Un achat de niveau de puits, sans retour a la joueuse (utilise par les lots).
    private static boolean achatPuits(PeonState.Mine m, int i) {
        // Same checks as upgradeShaft, but with no message, sound or sync. It returns true only
        // when one level was paid for and added.
        if (i < 0 || i >= 8 || m.shafts[i] <= 0) return false;
        double c = PeonEconomy.shaftUpCost(i, m.shafts[i]);
        if (m.cash < c) return false;
        m.cash -= c;
        m.shafts[i]++;
        return true;
    }

    // Un achat d'ascenseur ou d'entrepot, sans retour a la joueuse (utilise par les lots).
    private static boolean achatSimple(PeonState.Mine m, boolean ascenseur) {
        // The cost is read from the current level of whichever building is chosen. A refused
        // purchase leaves cash and levels untouched.
        double c = ascenseur ? PeonEconomy.elevatorUpCost(m.elevatorLvl) : PeonEconomy.warehouseUpCost(m.warehouseLvl);
        if (m.cash < c) return false;
        m.cash -= c;
        if (ascenseur) {
            m.elevatorLvl++;
        } else {
            m.warehouseLvl++;
        }
        return true;
    }

    // Ouvre l'entree du puits si elle est encore bouchee.
    private static void ouvreLePuitsSiPremier(class_3222 p, PeonState.Mine m) {
        // Only the origin block is tested. If it is not empty, the same 8 blocks as in
        // upgradeElevator are cleared and the same sound plays.
        if (m.elevatorLvl < 1 || !m.built()) return;
        class_3218 mine = PeonWorlds.shared(p.field_13995);
        class_2338 o = class_2338.method_10092(m.minePos);
        if (!mine.method_8320(o.method_10069(0, 0, 0)).method_26215()) {
            for (int x = 0; x <= 1; x++) for (int z = 0; z <= 1; z++) {
                for (int y = -1; y <= 0; y++)
                    mine.method_8501(o.method_10069(x, y, z), class_2246.field_10124.method_9564());
            }
            mine.method_8396(null, o, class_3417.field_14785, class_3419.field_15245, 1f, 0.7f);
        }
    }

    private static void avisLot(class_3222 p, int n) {
        p.method_7353(class_2561.method_43469("peon.lot.achete", n).method_27692(class_124.field_1065), true);
        PeonSons.classement(p);
    }

    /** Deduct or refuse with feedback. Returns true if paid. */
    private static boolean pay(class_3222 p, PeonState.Mine m, double cost) {
        // On refusal, cash is unchanged and the message gives the missing amount. For example, a
        // cost of 150 with 100 in cash shows 50. A sound and a few particles at the player's feet
        // come with it.
        if (m.cash < cost) {
            p.method_7353(class_2561.method_43469("peon.refus.manque", PeonEconomy.fmt(cost - m.cash))
                .method_27692(class_124.field_1061), true);
            p.method_5783(class_3417.field_14624.comp_349(), 0.8f, 0.6f);
            // The particles are sent only when the player's world is a class_3218.
            if ((Object) p.method_51469() instanceof class_3218 wr) {
                wr.method_14199(class_2398.field_11251, p.method_23317(), p.method_23318() + 0.3, p.method_23321(),
                    10, 0.3, 0.1, 0.3, 0.01);
            }
            return false;
        }
        m.cash -= cost;
        return true;
    }

    /**
     * Styles the message for the action bar, plays a sound, emits 12 particles and then syncs.
     * Callers that change cash or levels reach the client through it.
     */
    private static void feedback(class_3222 p, PeonState.Mine m, class_2561 msg) {
        p.method_7353(msg.method_27661().method_27692(class_124.field_1065), true);
        p.method_5783(class_3417.field_14709, 0.7f, 1.4f);
        class_3218 w = p.method_51469();
        w.method_14199(class_2398.field_11211, p.method_23317(), p.method_23318() + 1.0, p.method_23321(),
                12, 0.6, 0.6, 0.6, 0.1);
        sync(p, m);
    }

    // Carte des plots : index, nom (24 car. max), total gagne et grade de chaque mine placee.
    private static PeonNet.Plots carteDesPlots(PeonState state, MinecraftServer server) {
        // Only mines with a plot are listed. Each name is looked up by UUID in method_3793 when
        // that is not null, then among online players, and falls back to "?".
        List<Integer> idx = new ArrayList<>();
        List<String> noms = new ArrayList<>();
        List<Double> tot = new ArrayList<>();
        List<Integer> gra = new ArrayList<>();
        state.mines.forEach((u, m) -> {
            if (m.plot < 0) return;
            GameProfile gp = server.method_3793() == null ? null
                : server.method_3793().method_14512(u).orElse(null);
            String nom = gp != null ? gp.getName() : null;
            if (nom == null) {
                class_3222 en = server.method_3760().method_14602(u);
                nom = en != null ? en.method_7334().getName() : "?";
            }
            idx.add(m.plot);
            noms.add(nom.length() > 24 ? nom.substring(0, 24) : nom);
            tot.add(m.totalEarned);
            gra.add(PeonGrades.gradeDe(m.gradePoints));
        });
        // The four lists grow together in one pass, so index i in each array describes the same
        // mine.
        int[] a = new int[idx.size()];
        String[] b = new String[idx.size()];
        double[] c = new double[idx.size()];
        int[] g = new int[idx.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = idx.get(i);
            b[i] = noms.get(i);
            c[i] = tot.get(i);
            g[i] = gra.get(i);
        }
        return new PeonNet.Plots(a, b, c, g);
    }

    /**
     * Hands n keys of tier palier, from 0 to 3, to the target through PeonCaisses.donne with
     * false, then reports the key name to the source.
     */
    private static int donneCle(CommandContext<class_2168> ctx, int n)
            throws CommandSyntaxException {
        class_3222 cible = class_2186.method_9315(ctx, "joueur");
        int palier = IntegerArgumentType.getInteger(ctx, "palier");
        PeonState.Mine mc = PeonState.get(cible.field_13995).of(cible.method_5667());
        PeonCaisses.donne(cible, mc, palier, n, false);
        ctx.getSource().method_9226(() -> class_2561.method_43470(n + " x " + PeonCaisses.cle(palier)
            + " -> " + cible.method_7334().getName()), true);
        return 1;
    }

    /**
     * Notices are only forwarded to the client as an Avis payload. genre 0 is used for plain
     * notices and 1 for celebrations in this class.
     */
    public static void avis(class_3222 p, int genre, String titreCle, String titreArg, String sousCle, String sousArg) {
        PeonNet.envoie(p, new PeonNet.Avis(genre, titreCle, titreArg, sousCle, sousArg));
    }

    /** Avis immediat si attente <= 0, sinon mis en file et rendu apres
     *  {@code attente} ticks. */
    private static void annonceHorsLigne(class_3222 p, int attente, int genre, String titreCle, String titreArg, String sousCle, String sousArg) {
        // The zero-delay branch also plays the offline sound, like tickArrivees does for a delayed
        // one.
        if (attente <= 0) { avis(p, genre, titreCle, titreArg, sousCle, sousArg); PeonSons.horsLigne(p.method_51469(), p); return; }
        Arrivee a = new Arrivee();
        a.joueur = p.method_5667();
        a.attente = attente; a.genre = genre;
        a.titreCle = titreCle; a.titreArg = titreArg;
        a.sousCle = sousCle; a.sousArg = sousArg;
        ARRIVEES.add(a);
    }

    // Decompte les avis en attente ; ceux dont la joueuse est partie sont abandonnes.
    private static void tickArrivees(MinecraftServer server) {
        // Returns at once on an empty queue. Entries are removed through the iterator while the
        // loop runs.
        if (ARRIVEES.isEmpty()) return;
        Iterator<Arrivee> it = ARRIVEES.iterator();
        while (it.hasNext()) {
            Arrivee a = it.next();
            // attente is decremented before the test, so an entry queued with 40 is shown on the
            // 40th call.
            if (--a.attente > 0) continue;
            it.remove();
            class_3222 p = server.method_3760().method_14602(a.joueur);
            // A player who left by then loses the entry silently.
            if (p == null) continue;
            avis(p, a.genre, a.titreCle, a.titreArg, a.sousCle, a.sousArg);
            PeonSons.horsLigne(p.method_51469(), p);
        }
    }

    /** Un avis en attente. La joueuse n'est resolue qu'au moment de sortir,
     *  par son UUID. */
    private static final class Arrivee {
        /**
         * Plain mutable record; tickArrivees lowers attente in place.
         */
        UUID joueur; int attente; int genre;
        String titreCle, titreArg, sousCle, sousArg;
    }

    /**
     * Builds fixed 8-slot arrays. Slot r holds the r-th member's name, cut to 16 characters, and
     * that slot's dug count, floored at 0. Slots past the member list or the creuse array get ""
     * and 0. The tint is wrapped into TEINTES with floorMod: for example, -1 with 6 tints gives 5.
     */
    private static PeonNet.Baies baiesDe(MinecraftServer server, PeonState.Clan k) {
        String[] noms = new String[8];
        int[] creuses = new int[8];
        for (int r = 0; r < 8; r++) {
            noms[r] = r < k.membres.size() ? borneNom(PeonSocial.nomDe(server, k.membres.get(r))) : "";
            creuses[r] = r < k.creuse.length ? Math.max(0, k.creuse[r]) : 0;
        }
        return new PeonNet.Baies(k.site, Math.floorMod(k.teinte, PeonClans.TEINTES.length), noms, creuses);
    }

    /** Nom coupe a 16 caracteres. */
    private static String borneNom(String s) {
        // Null becomes "". Longer names keep their first 16 characters.
        if (s == null) return "";
        return s.length() <= 16 ? s : s.substring(0, 16);
    }

    /**
     * Sending on request also records the signature, so the next diffuseBaies pass skips an
     * unchanged send to this player.
     */
    private static void envoieBaies(class_3222 p) {
        PeonState.Clan k = PeonClans.clanDe(p);
        if (k == null || k.site < 0) return;
        PeonNet.Baies b = baiesDe(p.field_13995, k);
        BAIES_ENVOYEES.put(p.method_5667(), signatureBaies(b));
        PeonNet.envoie(p, b);
    }

    /** Une fois par seconde, envoie le chantier de son clan a chaque joueuse
     *  de la carriere, seulement s'il a change depuis le dernier envoi. */
    private static void diffuseBaies(MinecraftServer server) {
        // Runs on ticks divisible by 20. The map is rebuilt with only the players seen this pass,
        // so someone who leaves the quarry and comes back is sent the data again.
        if (server.method_3780() % 20 != 0) return;
        Map<UUID, String> encore = new HashMap<>();
        for (class_3222 p : server.method_3760().method_14571()) {
            // Only players in the CARRIERES world, not NPCs or bots, and with a clan holding a
            // site are considered.
            if (!p.method_51469().method_27983().method_29177().equals(PeonWorlds.CARRIERES)) continue;
            if (PeonNpcs.isNpc(p.method_5667()) || PeonBots.estUnBot(p.method_5667())) continue;
            PeonState.Clan k = PeonClans.clanDe(p);
            if (k == null || k.site < 0) continue;
            PeonNet.Baies b = baiesDe(server, k);
            String signature = signatureBaies(b);
            encore.put(p.method_5667(), signature);
            if (signature.equals(BAIES_ENVOYEES.get(p.method_5667()))) continue; // rien n'a bouge
            PeonNet.envoie(p, b);
        }
        // On ne garde que les joueuses vues a ce tour.
        BAIES_ENVOYEES.clear();
        BAIES_ENVOYEES.putAll(encore);
    }

    /**
     * Joins the site, the tint and each slot's name and count into one string. For example, site
     * 2, tint 1 and a first slot "X" with 5 starts "2/1|X:5".
     */
    private static String signatureBaies(PeonNet.Baies b) {
        StringBuilder sb = new StringBuilder().append(b.site()).append('/').append(b.teinte());
        for (int i = 0; i < b.noms().length; i++) sb.append('|').append(b.noms()[i]).append(':').append(b.creuses()[i]);
        return sb.toString();
    }

    /** Rebatit la parcelle d'un joueur (en lui attribuant un plot au besoin)
     *  et renvoie le numero du plot. */
    static int rebatir(MinecraftServer server, UUID id) {
        // Plots are assigned only when the mine has none, so an existing plot is rebuilt in place.
        PeonState state = PeonState.get(server);
        PeonState.Mine m = state.of(id);
        if (m.plot < 0) m.plot = PeonPlots.assign(state, id);
        class_3218 mine = PeonWorlds.shared(server);
        // Without a shared world the plot is returned without building, but any assignment made
        // above stays.
        if (mine == null) return m.plot;
        class_2338 o = PeonPlots.origin(m.plot);
        m.minePos = o.method_10063();
        batitAllee(mine, server, m.plot);
        PeonWorlds.buildIsland(mine, o);
        PeonWorlds.bretelle(mine, m.plot);
        PeonMineBuilder.build(mine, o, m);
        PeonMining.buildFronts(mine, o, m);
        if (m.elevatorLvl == 0) PeonSurface.puitsBouche(mine, o);
        PeonSurface.voie(mine, o);
        PeonSurface.oriel(mine, o, m);
        PeonForeuse.pose(mine, o, m);
        PeonSurface.stations(mine, o);
        PeonEcran.pose(mine, o);
        PeonStyles.effacer(mine, o, m);
        // Signs are laid for the single step from m.plot to m.plot + 1, using the same (target,
        // start) order as batitAllee.
        PeonWorlds.panneaux(mine, m.plot + 1, m.plot);
        PeonSocial.totem(mine, m.plot, m.prestige);
        state.method_80();
        // Online owners also get icons, staff and a sync. Offline ones get only the world and
        // state changes.
        class_3222 p = server.method_3760().method_14602(id);
        if (p != null) {
            PeonIcones.ensure(mine, o, id);
            refreshStaff(p, m);
            sync(p, m);
        }
        return m.plot;
    }

    /** Efface la mine, libere la parcelle, expulse le joueur s'il est en
     *  ligne ; renvoie l'ancien plot. */
    static int libere(MinecraftServer server, UUID id) {
        PeonState state = PeonState.get(server);
        PeonState.Mine m = state.of(id);
        int ancien = m.plot;
        class_3218 mine = PeonWorlds.shared(server);
        if (m.built() && mine != null) {
            PeonNpcs.remove(id);
            PeonFx.removeAll(id);
            PeonMineBuilder.efface(mine, class_2338.method_10092(m.minePos));
        }
        // minePos 0 and plot -1 leave the record unplaced, and friche is reset too. method_80 is
        // called before the online player is disconnected.
        m.minePos = 0L;
        m.plot = -1;
        m.friche = 0;
        state.method_80();
        class_3222 p = server.method_3760().method_14602(id);
        if (p != null) {
            p.field_13987.method_52396(class_2561.method_43471("peon.reset.kick"));
        }
        return ancien;
    }

    /** Remplace la mine par une neuve sur la meme parcelle, efface l'ancienne
     *  du monde et expulse le joueur s'il est en ligne. */
    static void recommence(MinecraftServer server, UUID id, String nom) {
        PeonState state = PeonState.get(server);
        PeonState.Mine ancien = state.of(id);
        // Only the plot carries over to the new Mine; every other value starts from the Mine
        // defaults. The new record replaces the old one in the map before any world change.
        PeonState.Mine neuf = new PeonState.Mine();
        neuf.plot = ancien.plot;
        state.mines.put(id, neuf);
        state.method_80();
        class_3218 mine = PeonWorlds.shared(server);
        // The old record is still used after the swap to find which blocks, NPCs and effects to
        // erase.
        if (ancien.built() && mine != null) {
            PeonNpcs.remove(id);
            PeonFx.removeAll(id);
            PeonMineBuilder.efface(mine, class_2338.method_10092(ancien.minePos));
        }
        class_3222 p = server.method_3760().method_14602(id);
        if (p != null) {
            p.field_13987.method_52396(class_2561.method_43471("peon.reset.kick"));
        }
        LOG_RESET.info("[Peon] {} remis a zero (parcelle {})", nom, neuf.plot);
    }

    /**
     * Sends three things: the full mine snapshot with its arrays cloned, then the tool state, then
     * PeonRangs.bourse. Callers depend on it after any change to cash, levels or loot.
     */
    static void sync(class_3222 p, PeonState.Mine m) {
        PeonNet.envoie(p, new PeonNet.Sync(m.cash, m.totalEarned, m.clicks, m.shafts.clone(),
            m.shaftOre.clone(), m.elevatorLvl, m.warehouseLvl, m.elevatorBuffer, m.prestige, m.streak,
            m.pickTier.clone(), m.speedLvl.clone(), m.pioche, m.boostFin, PeonBoutique.kitPret(m),
            m.style, m.minePos));
        PeonNet.envoie(p, new PeonNet.Outils(m.outil, m.familles, m.arbre.clone()));
        PeonRangs.bourse(p, m);
    }
}
