/*
 * Sets up the client side of the mod once at startup. It registers a built-in resource pack,
 * renderers for block entities and entities, block tints and cutout layers, particle factories and
 * key bindings, then registers per-tick, world-render and HUD callbacks and one network receiver
 * per payload type. Many receivers move onto the client thread with execute, then either copy
 * payload fields into static state (PeonClientState, screen classes, HUD classes) or call
 * method_1507 with a new screen; others pass the payload to a helper class. Tick callbacks poll
 * the bindings to open screens, and several per-frame and per-tick hooks run through
 * PeonCompat.sur under a named key. A screen-init hook swaps the class_433 screen for
 * PeonPauseScreen and plays open and close sounds for this package's screens.
 */
package gg.solvenor.peon.client;

import gg.solvenor.eyes.api.Focus;
import gg.solvenor.peon.PeonAscenseur;
import gg.solvenor.peon.PeonAtelier;
import gg.solvenor.peon.PeonCaisses;
import gg.solvenor.peon.PeonCirculation;
import gg.solvenor.peon.PeonDecors;
import gg.solvenor.peon.PeonEcran;
import gg.solvenor.peon.PeonEnginEntity;
import gg.solvenor.peon.PeonGeants;
import gg.solvenor.peon.PeonNet;
import gg.solvenor.peon.PeonParticules;
import gg.solvenor.peon.PeonPersonnages;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.event.client.player.ClientPlayerBlockBreakEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.ResourcePackActivationType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1921;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_433;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

/** Enregistrement client : touches, rendus, écrans, HUD et packets. */
@Environment(EnvType.CLIENT)
public class PeonClient implements ClientModInitializer {

    /**
     * Assigned once in onInitializeClient through lie and read by the END_CLIENT_TICK handler
     * registered right after; they are null until that assignment, so nothing may poll them before
     * initialization has run.
     */
    public static class_304 toucheCoupe, toucheButin, toucheAtelier, toucheCompagnie, toucheCatalogue, toucheArsenal;
    /** Instant de lancement du client. */
    public static final long debut = System.currentTimeMillis();

    /**
     * Builds the translation key from the prefix: lie("coupe", GLFW.GLFW_KEY_C) yields
     * "peon.touche.coupe" bound to C by default, grouped under the shared category
     * "peon.touche.categorie". Callers must keep the returned binding, because that object is what
     * gets polled.
     */
    private static class_304 lie(String nom, int code) {
        return KeyBindingHelper.registerKeyBinding(new class_304("peon.touche." + nom,
                class_3675.class_307.field_1668, code, "peon.touche.categorie"));
    }

    /**
     * Runs once at client start. The tick handlers below dereference the key-binding statics,
     * which this same method assigns before those handlers can first run.
     */
    @Override
    public void onInitializeClient() {
        // Pack de ressources intégré, activé par défaut
        ResourceManagerHelper.registerBuiltinResourcePack(
                class_2960.method_60655("peon", "peon_rendu"),
                FabricLoader.getInstance().getModContainer("peon").orElseThrow(),
                class_2561.method_43471("peon.pack.rendu"),
                ResourcePackActivationType.DEFAULT_ENABLED);

        // Si thousandeyes est présent, il se focalise sur ce mod.
        if (FabricLoader.getInstance().isModLoaded("thousandeyes"))
            Focus.sur("peon");

        // Rendus des blocs-entités
        BlockEntityRendererRegistry.register(PeonGeants.TYPE, PeonGeantRenderer::new);
        // Each block-entity type from the common side gets its renderer by constructor reference;
        // the registry invokes the constructor itself when renderers are built, so nothing here
        // creates renderer instances directly.
        BlockEntityRendererRegistry.register(PeonCaisses.TYPE, PeonCaisseRenderer::new);
        BlockEntityRendererRegistry.register(PeonAscenseur.TYPE, PeonAscenseurRenderer::new);
        BlockEntityRendererRegistry.register(PeonEcran.TYPE, PeonEcranRenderer::new);
        PeonEcranClic.init();
        BlockEntityRendererRegistry.register(PeonPersonnages.TYPE, PeonPersonnageRenderer::new);

        // Les engins circulants : rendus des entités
        EntityRendererRegistry.register(
                PeonEnginEntity.TYPE, PeonEnginRenderer::new);
        EntityRendererRegistry.register(
                PeonCirculation.TYPE, PeonCirculationRenderer::new);
        PeonEnginVue.init();

        // Teinte quasi neutre (0xFFFFFE) pour les décors végétaux
        ColorProviderRegistry.BLOCK.register(
                (st, view, pos, i) -> 0xFFFFFE,
                PeonDecors.DECO_TOUFFE_EVENTAIL_V2,
                PeonDecors.DECO_HERBES_FINES,
                PeonDecors.DECO_MARGUERITES,
                PeonDecors.DECO_FLEURS_BLEUES,
                PeonDecors.DECO_FLEURS_MAUVES,
                PeonDecors.DECO_FOUGERE_BASSE,
                PeonDecors.DECO_POUSSES_BUISSON);

        // Tous les décors sont rendus en découpe
        for (class_2248 b : PeonDecors.toutes())
            BlockRenderLayerMap.INSTANCE.putBlock(b,
                    class_1921.method_23581());

        // Réception des stats
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Sync.ID,
                (p, ctx) -> PeonClientState.applySync(
                        p.cash(), p.totalEarned(), p.clicks(), p.shafts(), p.shaftOre(),
                        p.elevatorLvl(), p.warehouseLvl(), p.elevatorBuffer(),
                        p.prestige(), p.streak(), p.pickTier(), p.speedLvl(), p.pioche(),
                        p.boostFin(), p.kitPret(), p.style(), p.minePos()));
        // Les plots (index, noms, totaux, grades)
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Plots.ID, (p, ctx) ->
                ctx.client().execute(() -> {
                    // All four plot fields are written in one client-thread task, so code on that
                    // thread never mixes the index of one packet with the names of another. The
                    // payload arrays replace the old references outright; nothing is merged.
                    PeonClientState.plotIndex = p.index();
                    PeonClientState.plotNoms = p.noms();
                    PeonClientState.plotTotaux = p.totaux();
                    PeonClientState.plotGrades = p.grades();
                }));
        // Le butin (ids, quantités, valeur, coffres)
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Butin.ID, (p, ctx) ->
                ctx.client().execute(() -> {
                    // Loot ids, counts, value and chests are replaced together by the same task,
                    // so all four always come from a single packet.
                    PeonClientState.butinIds = p.ids();
                    PeonClientState.butinN = p.n();
                    PeonClientState.butinValeur = p.valeur();
                    PeonClientState.coffres = p.coffres();
                }));
        // Ouvre l'écran du train
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.OuvreTrain.ID, (p, ctx) ->
                ctx.client().execute(() -> ctx.client().method_1507(new PeonTrainScreen(p.secondes()))));
        // Ouvre l'écran du responsable
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.OuvreResponsable.ID, (p, ctx) ->
                ctx.client().execute(() -> ctx.client().method_1507(new PeonResponsableScreen(p.quel()))));
        // Le coffre : ouvre l'écran avec le contenu reçu
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Coffre.ID, (p, ctx) ->
                ctx.client().execute(() -> ctx.client().method_1507(
                        new PeonCoffreScreen(p.a(), p.b(), p.c(), p.bourse()))));
        // L'état de la foreuse (posée, trémie, plafond, prix)
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Foreuse.ID, (p, ctx) ->
                ctx.client().execute(() -> {
                    // Drill state lives in PeonShopScreen statics rather than on an instance, so
                    // it is updated whether or not a shop screen is open and is kept from one
                    // screen instance to the next.
                    PeonShopScreen.foreusePosee = p.posee();
                    PeonShopScreen.foreuseTremie = p.tremie();
                    PeonShopScreen.foreusePlafond = p.plafond();
                    PeonShopScreen.foreusePrix = p.prix();
                }));
        // Secousse d'écran
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Choc.ID, (p, ctx) ->
                ctx.client().execute(() -> PeonSecousse.choc(p.force())));
        // La mana et le rang du joueur
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Bourse.ID, (p, ctx) -> ctx.client().execute(() -> {
            // Fully qualified, but the same PeonClientState class as elsewhere in this method;
            // mana and rank change in one task.
            gg.solvenor.peon.client.PeonClientState.mana = p.mana();
            gg.solvenor.peon.client.PeonClientState.rang = p.rang();
        }));
        // Ouvre l'écran des rangs
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.OuvreRangs.ID, (p, ctx) -> ctx.client().execute(() -> {
            // The rank screen opens only while field_1724 is set; when it is null the packet has
            // no effect.
            if (ctx.client().field_1724 != null)
                ctx.client().method_1507(new gg.solvenor.peon.client.PeonRangScreen());
        }));
        // Le troc : état reçu, et ouverture de l'écran si demandé
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Troc.ID, (p, ctx) -> ctx.client().execute(() -> {
            // Trade data is written to PeonTrocScreen statics even when no trade screen is open,
            // so this packet also acts as a background refresh of that state.
            PeonTrocScreen.ids = p.ids(); PeonTrocScreen.n = p.n();
            PeonTrocScreen.mana = p.mana(); PeonTrocScreen.bourse = p.bourse();
            PeonTrocScreen.secondes = p.secondes();
            // The local receive time is stored next to secondes, so the two together let a reader
            // measure how much time has passed since this packet arrived.
            PeonTrocScreen.recuA = System.currentTimeMillis();
            // The screen opens only when the payload sets ouvre and field_1724 is non-null;
            // otherwise only the statics above change.
            if (p.ouvre() && ctx.client().field_1724 != null)
                ctx.client().method_1507(new PeonTrocScreen());
        }));
        // Indicateur d'écriture dans le chat
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Ecrit.ID, (p, ctx) -> ctx.client().execute(() ->
                PeonChat.ecrit(p.nom(), p.actif())));
        // L'état du clan
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.ClanInfo.ID, (p, ctx) -> ctx.client().execute(() -> {
            PeonClientState.clanId = p.id(); PeonClientState.clanNom = p.nom();
            PeonClientState.clanTeinte = p.teinte(); PeonClientState.clanChef = p.chef();
            PeonClientState.clanMembres = p.membres(); PeonClientState.clanContributions = p.contributions();
            PeonClientState.clanTresor = p.tresor();
            PeonClientState.clanSite = p.site(); PeonClientState.clanEngins = p.engins();
            PeonClientState.clanStock = p.stock();
            PeonClientState.clanDebit = p.debit(); PeonClientState.clanCapacite = p.capacite();
            // The timestamp is taken after every clan field has been written in this task, so it
            // marks a complete update.
            PeonClientState.clanRecu = System.currentTimeMillis();
        }));
        // Ouverture du clan et des engins
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.OuvreClan.ID,
                (p, ctx) -> ctx.client().execute(() -> ctx.client().method_1507(new PeonClanScreen())));
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.OuvreEngins.ID,
                (p, ctx) -> ctx.client().execute(() -> ctx.client().method_1507(new PeonEnginsScreen())));
        // Le panneau de chantiers : son contenu
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Chantiers.ID, (p, ctx) -> ctx.client().execute(() ->
                PeonPanneau.chantiers(p.sites(), p.noms(), p.teintes())));
        // Les baies du chantier
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Baies.ID, (p, ctx) -> ctx.client().execute(() ->
                PeonClientState.baies(p.site(), p.teinte(), p.noms(), p.creuses())));
        // Fabriques des particules
        ParticleFactoryRegistry pfr = ParticleFactoryRegistry.getInstance();
        // Each particle type gets its own Fabrique over the sprite set sp with a fixed Reglage of
        // four numbers and two flags. PIECE, ETINCELLE, ECLAT and HALO differ only in these
        // arguments, so retuning one type means editing its Reglage alone.
        pfr.register(PeonParticules.PIECE,
                sp -> new PeonParticule.Fabrique(sp,
                        new PeonParticule.Reglage(0.055f, 0.94f, 26, 0.11f, true, true)));
        pfr.register(PeonParticules.ETINCELLE,
                sp -> new PeonParticule.Fabrique(sp,
                        new PeonParticule.Reglage(-0.006f, 0.90f, 18, 0.09f, false, false)));
        pfr.register(PeonParticules.ECLAT,
                sp -> new PeonParticule.Fabrique(sp,
                        new PeonParticule.Reglage(0.085f, 0.96f, 22, 0.10f, true, true)));
        pfr.register(PeonParticules.HALO,
                sp -> new PeonParticule.Fabrique(sp,
                        new PeonParticule.Reglage(0.0f, 0.82f, 12, 0.22f, false, false)));
        // Le filon : palier, cumul, objectif
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Filon.ID, (p, ctx) -> ctx.client().execute(() -> {
            PeonClientState.filonTier = p.tier(); PeonClientState.filonCumul = p.cumul();
            PeonClientState.filonObjectif = p.objectif(); PeonClientState.filonFait = p.fait();
        }));
        // L'atelier : les niveaux achetés, recopiés dans un tableau de taille NB
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Atelier.ID, (p, ctx) -> ctx.client().execute(() -> {
            // Copies the received levels into a fresh array of exactly PeonAtelier.NB entries: a
            // shorter payload leaves trailing zeros and a longer one is cut. Example with NB = 4:
            // niveaux {2, 1} gives {2, 1, 0, 0}, and niveaux {1, 2, 3, 4, 5} gives {1, 2, 3, 4}.
            int[] n = p.niveaux(); int[] d = new int[PeonAtelier.NB];
            System.arraycopy(n, 0, d, 0, Math.min(n.length, d.length));
            // A new array replaces the reference, so any holder of the previous array keeps the
            // old levels.
            PeonClientState.atelier = d;
        }));
        // Révélation d'un palier, affichée par le HUD du tuto
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Revelation.ID,
                (p, ctx) -> ctx.client().execute(() -> PeonTutoHud.revelation(
                        p.cle(), p.avant(), p.apres(), p.bride())));
        // L'état du tuto
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Tuto.ID, (p, ctx) -> ctx.client().execute(() -> {
            // Tutorial progress goes straight into PeonTutoHud statics, separately from the
            // revelation call above, which receives its own packet.
            PeonTutoHud.etape = p.etape(); PeonTutoHud.fait = p.fait();
            PeonTutoHud.combien = p.combien(); PeonTutoHud.cible = p.cible();
        }));
        // L'état du treuil
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Treuil.ID, (p, ctx) -> ctx.client().execute(() -> {
            PeonClientState.treuilMode = p.mode(); PeonClientState.effortFin = p.fin();
            PeonClientState.effortPret = p.pret();
        }));
        // L'équipe
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Equipe.ID, (p, ctx) ->
                PeonEquipeClient.recois(p.table()));
        // Ouvre l'écran de la mine
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.OuvreCoupe.ID, (p, ctx) -> {
            // Calls method_1507 directly instead of deferring through execute; it returns without
            // opening anything when field_1724 is null.
            class_310 c = ctx.client();
            if (c.field_1724 == null) return;
            c.method_1507(new PeonMineScreen());
        });
        // Ouvre l'écran du treuil
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.OuvreTreuil.ID, (p, ctx) ->
                ctx.client().execute(() ->
                        ctx.client().method_1507(new PeonTreuilScreen())));
        // Les quêtes
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Quetes.ID, (p, ctx) -> ctx.client().execute(() -> {
            // Quests and company state come in separate packets and write disjoint statics of
            // PeonCompagnieScreen (qButs/qFaits here, buts/faits in the next receiver), so neither
            // packet overwrites the other's data.
            PeonCompagnieScreen.qButs = p.buts(); PeonCompagnieScreen.qFaits = p.faits();
            PeonCompagnieScreen.qObjectifs = p.objectifs(); PeonCompagnieScreen.qRaretes = p.raretes();
            PeonCompagnieScreen.qTotal = p.total();
        }));
        // L'état de la compagnie
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Compagnie.ID, (p, ctx) -> ctx.client().execute(() -> {
            PeonCompagnieScreen.formes = p.formes(); PeonCompagnieScreen.faits = p.faits();
            PeonCompagnieScreen.buts = p.buts(); PeonCompagnieScreen.pris = p.pris();
            PeonCompagnieScreen.points = p.points(); PeonCompagnieScreen.prime = p.prime();
        }));
        // Les réglages de confort (lot, auto-vente)
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Confort.ID, (p, ctx) -> ctx.client().execute(() -> {
            // Comfort settings are only mirrored into PeonClientState here; this receiver sends
            // nothing back.
            gg.solvenor.peon.client.PeonClientState.lot = p.lot();
            gg.solvenor.peon.client.PeonClientState.autoVente = p.autoVente();
        }));

        // Touches dédiées (modifiables dans les commandes Minecraft)
        toucheCoupe = lie("coupe", GLFW.GLFW_KEY_C);
        // Default keys are C, B, V, N, K and O; players can rebind them, and the tick handler
        // reads the bindings through these fields, never by key code.
        toucheButin = lie("butin", GLFW.GLFW_KEY_B);
        toucheAtelier = lie("atelier", GLFW.GLFW_KEY_V);
        toucheCompagnie = lie("compagnie", GLFW.GLFW_KEY_N);
        toucheCatalogue = lie("catalogue", GLFW.GLFW_KEY_K);
        toucheArsenal = lie("arsenal", GLFW.GLFW_KEY_O);
        // Skips the whole tick when field_1724 is null or field_1755 is set. Each binding is
        // checked once per tick with method_1436, and each hit calls method_1507 with a new
        // screen. If two bindings fire in the same tick, both calls run in the order written, so
        // the later one (for example Arsenal after Butin) is the screen left open.
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            if (mc.field_1724 == null || mc.field_1755 != null) return;
            if (toucheCoupe.method_1436()) mc.method_1507(new PeonMineScreen());
            if (toucheButin.method_1436()) mc.method_1507(new PeonButinScreen());
            if (toucheAtelier.method_1436()) mc.method_1507(new PeonAtelierScreen());
            if (toucheCompagnie.method_1436()) mc.method_1507(new PeonCompagnieScreen());
            if (toucheCatalogue.method_1436()) mc.method_1507(new PeonCatalogueScreen());
            if (toucheArsenal.method_1436()) mc.method_1507(new PeonArsenalScreen());
        });
        // Further client modules are set up in sequence; PeonPrefs.charge runs after all the init
        // calls above it and before PeonVisee.init.
        PeonAutoTest.init();
        PeonVitrine.init();
        PeonBanc.init();
        PeonEssaiCarriere.init();
        PeonEssaiTrain.init();
        PeonEssaiReddit.init();
        PeonShaders.init();
        PeonPrefs.charge();
        PeonVisee.init();

        // ── Le rêve ──────────────────────────────────────────────────────────
        // Au début de chaque frame, le rêve suit la caméra.
        WorldRenderEvents.START.register(c -> PeonReve.monde(c.camera()));
        // Mesure de profondeur en fin de rendu
        WorldRenderEvents.END.register(c -> PeonCompat.sur("profondeur", PeonReve::profondeur));
        // Follows the dream hooks, which run at the START of each world render (following the
        // camera) and at its END (depth).
        PeonAncres.init();
        // Les feuilles
        ClientTickEvents.END_CLIENT_TICK.register(c ->
                PeonCompat.sur("feuilles", () -> PeonFeuilles.tick(c)));
        // Les ombres
        WorldRenderEvents.AFTER_ENTITIES.register(c ->
                PeonCompat.sur("ombres", () -> PeonOmbres.rendre(c)));
        // La marque : tick, rendu et réaction à la casse
        ClientTickEvents.END_CLIENT_TICK.register(c ->
                PeonCompat.sur("marque", () -> PeonMarque.tick(c)));
        // Uses the same "marque" key as the tick hook above and the break and flash hooks below,
        // so every PeonMarque entry point passes through PeonCompat.sur under one name.
        WorldRenderEvents.AFTER_ENTITIES.register(c ->
                PeonCompat.sur("marque", () -> PeonMarque.rendre(c)));
        // After a client-side block break, the mark and the pick react in separate PeonCompat.sur
        // calls under their own keys; the mark receives world, position and state, the pick only
        // the state.
        ClientPlayerBlockBreakEvents.AFTER.register((w, p, pos, st) -> {
            PeonCompat.sur("marque", () -> PeonMarque.surCasse(w, pos, st));
            PeonCompat.sur("pioche", () -> PeonPioche.surCasse(st));
        });
        // La pioche
        ClientTickEvents.END_CLIENT_TICK.register(c ->
                PeonCompat.sur("pioche", () -> PeonPioche.tick(c)));
        // Les flaques
        WorldRenderEvents.AFTER_ENTITIES.register(c ->
                PeonCompat.sur("flaques", () -> PeonFlaques.rendre(c)));
        // Flaques registers its render hook before its tick hook; both use the key "flaques".
        ClientTickEvents.END_CLIENT_TICK.register(c ->
                PeonCompat.sur("flaques", () -> PeonFlaques.tick(c)));
        PeonJonction.init();
        PeonBrins.init();
        // Rendus dans le monde : panneaux de chantier, étiquettes, écran
        WorldRenderEvents.AFTER_ENTITIES.register(PeonPanneau::rendre);
        // These three world renderers are registered by method reference without going through
        // PeonCompat.sur, unlike the hooks above.
        WorldRenderEvents.AFTER_ENTITIES.register(PeonEtiquette::rendre);
        WorldRenderEvents.AFTER_ENTITIES.register(PeonEcranMonde::rendre);
        // HUD
        HudRenderCallback.EVENT.register((ctx, tickCounter) ->
                PeonHud.render(ctx, class_310.method_1551()));
        // HUD de la pioche
        HudRenderCallback.EVENT.register((ctx, tickCounter) -> PeonCompat.sur("pioche",
                () -> PeonPioche.hud(ctx, class_310.method_1551())));
        // HUD d'abattage
        HudRenderCallback.EVENT.register((ctx, tickCounter) ->
                PeonAbattageHud.rendre(ctx, class_310.method_1551()));
        // The felling HUD gets a tick hook, a draw callback and a Cadence receiver that hands the
        // whole payload to recois.
        ClientTickEvents.END_CLIENT_TICK.register(PeonAbattageHud::tick);
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Cadence.ID,
                (p, ctx) -> ctx.client().execute(() -> PeonAbattageHud.recois(p)));
        // Touche d'ouverture de l'écran principal
        openKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.peon.open",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_M,
                "key.categories.peon"
        ));

        // ── Le profil ─────────────────────────────────────────────────────
        ClientTickEvents.END_CLIENT_TICK.register(PeonProfil::tick);
        // Choix des sections après la préparation du rendu
        WorldRenderEvents.AFTER_SETUP.register(c -> PeonProfil.sectionsChoisies());
        // La cuisson
        PeonCuisson.init();
        // Fin d'image du profil
        WorldRenderEvents.END.register(c -> PeonProfil.finImage());
        // The while loop drains every queued press of openKey, so none is left pending for a later
        // tick. When field_1724 is null or field_1755 is set, continue still consumes the press
        // but opens nothing.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            while (openKey.method_1436()) {
                if (client.field_1724 == null || client.field_1755 != null) continue;
                client.method_1507(new PeonScreen());
            }
            // Tick + passe espace → cartes
            PeonParole.tick();
            // PeonParole and PeonAvis are ticked on every client tick, before the held-key check
            // below.
            PeonAvis.tick();
            // Edge detection on the held key. The condition needs field_1724 set, field_1755 null,
            // field_1690.field_1903 held and method_24828 true on field_1724. PeonParole.passe
            // fires only on the tick the condition first becomes true, and any tick where it fails
            // clears espaceTenu. Example: holding for five ticks gives one passe; releasing for
            // one tick and pressing again gives a second.
            if (client.field_1724 != null && client.field_1755 == null
                    && client.field_1690.field_1903.method_1434()
                    && client.field_1724.method_24828()) {
                if (!espaceTenu) { espaceTenu = true; PeonParole.passe(); }
            } else espaceTenu = false;
        });
        // Parole is drawn before Avis in the same HUD callback; each takes the client from
        // class_310.method_1551.
        HudRenderCallback.EVENT.register((ctx3, tickCounter) -> {
            PeonParole.render(ctx3, class_310.method_1551());
            PeonAvis.render(ctx3, class_310.method_1551());
        });
        // Les paroles
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Parole.ID,
                (p, ctx) -> ctx.client().execute(() -> PeonParole.recois(p)));
        // Les avis
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Avis.ID,
                (p, ctx) -> ctx.client().execute(() -> PeonAvis.recois(p)));
        // Le flash plein écran
        HudRenderCallback.EVENT.register((ctx2, tickCounter) -> PeonFlash.render(ctx2));
        // A flash packet starts the full-screen flash and notifies the mark under "marque". It
        // also alerts the pick when the colour's low 24 bits equal 0x4DE8FF. The mask drops the
        // top byte, so 0xFF4DE8FF and 0x804DE8FF both match while 0xFF4DE8FE does not.
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Flash.ID, (p, ctx) ->
                ctx.client().execute(() -> {
                    PeonFlash.go(p.couleur());
                    PeonCompat.sur("marque", () -> PeonMarque.surFlash(p.couleur()));
                    // Couleur de la faille : la pioche réagit
                    if ((p.couleur() & 0xFFFFFF) == 0x4DE8FF)
                        PeonPioche.surFaille();
                }));

        ClientPlayNetworking.registerGlobalReceiver(PeonNet.OpenAscenseur.ID, (p, ctx) -> {
            class_310 client = ctx.client();
            client.execute(() -> client.method_1507(new PeonAscenseurScreen()));
        });

        // Les affiches
        WorldRenderEvents.AFTER_ENTITIES.register(c ->
                PeonCompat.sur("affiches", () -> PeonAffiches.rendre(c)));

        // Animation d'ouverture
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Intro.ID, (payload, ctx) ->
                ctx.client().execute(() -> PeonIntro.demande(payload.mine())));
        // The intro is requested by the Intro packet with its mine value, advanced every tick,
        // drawn after entities under the key "intro", and informed of disconnects by the hook
        // below.
        ClientTickEvents.END_CLIENT_TICK.register(PeonIntro::tick);
        WorldRenderEvents.AFTER_ENTITIES.register(c ->
                PeonCompat.sur("intro", () -> PeonIntro.rendre(c)));
        // execute defers deconnecte to the client thread instead of running it inside the
        // disconnect callback itself.
        ClientPlayConnectionEvents.DISCONNECT.register((h, c) ->
                c.execute(PeonIntro::deconnecte));

        // Open commands
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.OpenLangue.ID,
                (p, ctx) -> {
                    class_310 cc = ctx.client();
                    // The language screen opens only when field_1724 is set, and without going
                    // through execute.
                    if (cc.field_1724 != null) cc.method_1507(new PeonLangueScreen());
                });
        // Les outils : outil, familles, et l'arbre s'il a la taille attendue
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Outils.ID, (p, ctx) -> ctx.client().execute(() -> {
            gg.solvenor.peon.client.PeonClientState.outil = p.outil();
            gg.solvenor.peon.client.PeonClientState.familles = p.familles();
            // outil and familles are always replaced, but arbre is replaced only when the received
            // array has the same length as the current one; otherwise the old tree stays. Example:
            // with a current length of 12, a 12-entry payload replaces it and a 10-entry payload
            // is ignored.
            if (p.arbre().length == gg.solvenor.peon.client.PeonClientState.arbre.length)
                gg.solvenor.peon.client.PeonClientState.arbre = p.arbre();
        }));
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.OpenCatalogue.ID,
                (p, ctx) -> {
                    class_310 cc = ctx.client();
                    if (cc.field_1724 != null) cc.method_1507(new PeonCatalogueScreen());
                });
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.OpenShop.ID, (p, ctx) -> {
            class_310 client = ctx.client();
            if (client.field_1724 != null) client.method_1507(new PeonShopScreen());
        });
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.OpenWorker.ID, (p, ctx) -> {
            class_310 client = ctx.client();
            // The gallery value from the payload is passed straight to the worker screen's
            // constructor.
            if (client.field_1724 != null) client.method_1507(new PeonWorkerScreen(p.gallery()));
        });
        // The generic Open packet opens the same PeonScreen as openKey, guarded by field_1724.
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Open.ID, (payload, context) -> {
            class_310 client = context.client();
            if (client.field_1724 != null) client.method_1507(new PeonScreen());
        });
        // Sons d'ouverture et de fermeture des écrans Peon
        ScreenEvents.AFTER_INIT.register((client, ecran, larg, haut) -> {
            // Le menu de pause du jeu cède la place à celui de Peon.
            if (ecran instanceof class_433) { client.method_1507(new PeonPauseScreen()); return; }
            // A class_433 screen never gets here, because it is swapped for PeonPauseScreen above.
            // PeonPauseScreen sits in this package, so its own init passes through this handler
            // again and gets the sounds. Any screen outside the package stops here.
            if (!estUnEcranPeon(ecran)) return;
            gg.solvenor.peon.client.PeonSonsUi.ouvre();
            // ScreenEvents.remove(ecran) is scoped to this one screen instance, so closing it
            // plays ferme for the screen whose init played ouvre.
            ScreenEvents.remove(ecran).register(
                    recu -> gg.solvenor.peon.client.PeonSonsUi.ferme());
        });
    }

    /** Vrai si c'est un écran DU MOD (package racine <b>{@code gg.solvenor.peon.client.}</b>). */
    private static boolean estUnEcranPeon(class_437 ecran) {
        // Matches by class-name prefix, so any class under gg.solvenor.peon.client counts,
        // including subpackages and nested classes. For example
        // gg.solvenor.peon.client.PeonShopScreen matches and a vanilla screen class does not; null
        // gives false.
        return ecran != null && ecran.getClass().getName().startsWith("gg.solvenor.peon.client.");
    }

    /**
     * Main-screen binding, M by default, registered inside onInitializeClient under
     * "key.peon.open" and "key.categories.peon", a naming scheme separate from lie's. Only the
     * tick handler that drains it reads it.
     */
    public static class_304 openKey;
    /** La barre ESPACE tenue — sert à détecter l'appui frais (passer les cartes). */
    private static boolean espaceTenu = false;
}
