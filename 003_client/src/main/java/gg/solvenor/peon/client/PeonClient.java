/*
 * Client-side setup for the peon mod: registers block-entity renderers, block tints and render
 * layers, particle factories, key bindings, tick and render callbacks, and many network receivers.
 * Most receivers copy payload fields into public static fields of PeonClientState, PeonTutoHud,
 * PeonTrocScreen or PeonCompagnieScreen, or hand a new screen to method_1507. HUD and world-render
 * callbacks and the screens then read that shared static state. Tick callbacks poll the key
 * bindings registered here and track a rising edge of the space key in espaceTenu.
 */
package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonAscenseur;
import gg.solvenor.peon.PeonAtelier;
import gg.solvenor.peon.PeonCaisses;
import gg.solvenor.peon.PeonGeants;
import gg.solvenor.peon.PeonNet;
import gg.solvenor.peon.PeonParticules;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_304;
import net.minecraft.class_3675;

/**
 * Fabric's client entry point. Its own state is limited to the static key-binding fields, the
 * startup timestamp and the espaceTenu edge flag, all shared with the callbacks registered in
 * onInitializeClient.
 */
@Environment(EnvType.CLIENT)
public class PeonClient implements ClientModInitializer {

    // Touches peon.touche.* : la clef est traduite par le fichier de langue.
    private static class_304 lie(String nom, int code) {
        // Registers a binding through Fabric's KeyBindingHelper and returns it so the tick
        // callback can poll it. For example, lie("coupe", GLFW_KEY_C) gives the translation key
        // "peon.touche.coupe" with C as the default, in the category "peon.touche.categorie".
        return net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper.registerKeyBinding(
            new class_304("peon.touche." + nom,
                class_3675.class_307.field_1668, code, "peon.touche.categorie"));
    }
    /**
     * Null until onInitializeClient assigns them. The END_CLIENT_TICK callback that polls them is
     * registered right after those assignments.
     */
    public static class_304 toucheCoupe, toucheButin, toucheAtelier, toucheCompagnie;

    /** Instant du lancement du client. */
    public static final long debut = System.currentTimeMillis();

    /**
     * Registered on its own with the "key.peon.open" key and the "key.categories.peon" category,
     * so it does not follow the "peon.touche." naming that lie applies.
     */
    public static class_304 openKey;

    /**
     * Runs once at client startup and only registers handlers. Anything sent from the server later
     * reaches the code through the receivers and callbacks set up here.
     */
    @Override
    public void onInitializeClient() {
        // Quand ThousandEyes est là, on lui signale le mod.
        if (net.fabricmc.loader.api.FabricLoader.getInstance().isModLoaded("thousandeyes")) {
            // Reached only when the loader reports the "thousandeyes" mod, so the gg.solvenor.eyes
            // call is skipped in its absence.
            gg.solvenor.eyes.api.Focus.sur("peon");
        }
        // ── renderers ──────────────────────────────────────────────
        BlockEntityRendererRegistry.register(PeonGeants.TYPE, PeonGeantRenderer::new);
        // Each renderer factory is bound to a block-entity TYPE declared on the common side, so
        // the same TYPE objects must be used on both sides.
        BlockEntityRendererRegistry.register(PeonCaisses.TYPE, PeonCaisseRenderer::new);
        BlockEntityRendererRegistry.register(PeonAscenseur.TYPE, PeonAscenseurRenderer::new);
        BlockEntityRendererRegistry.register(gg.solvenor.peon.PeonPersonnages.TYPE, PeonPersonnageRenderer::new);
        // ── teinte des décors végétaux : servie côté CLIENT ──────────
        // Une teinte presque blanche : la couleur de la texture est conservée.
        net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry.BLOCK.register(
            (s, v, p, i) -> 0xFFFFFE, // presque blanc
            gg.solvenor.peon.PeonDecors.DECO_TOUFFE_EVENTAIL_V2,
            gg.solvenor.peon.PeonDecors.DECO_HERBES_FINES,
            gg.solvenor.peon.PeonDecors.DECO_MARGUERITES,
            gg.solvenor.peon.PeonDecors.DECO_FLEURS_BLEUES,
            gg.solvenor.peon.PeonDecors.DECO_FLEURS_MAUVES,
            gg.solvenor.peon.PeonDecors.DECO_FOUGERE_BASSE,
            gg.solvenor.peon.PeonDecors.DECO_POUSSES_BUISSON
        );
        // Tous les décors en CUTOUT (pas TRANSLUCENT) → pas de passe de tri.
        for (var big : gg.solvenor.peon.PeonDecors.toutes()) {
            // Covers every block returned by PeonDecors.toutes(), while the near-white tint above
            // is given only to the seven blocks it names.
            net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap.INSTANCE
                .putBlock(big, net.minecraft.class_1921.method_23581());
        }
        // ── contrat de minage : état reçu du serveur ──────────────────
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Plots.ID, (pl, ctx) ->
            ctx.client().execute(() -> {
                // Each Plots packet overwrites all four fields; nothing from earlier packets is
                // merged. execute() runs the writes on the client thread, not on the network
                // thread.
                PeonClientState.plotIndex = pl.index();   // signet de chaque parcelle
                PeonClientState.plotNoms  = pl.noms();
                PeonClientState.plotTotaux = pl.totaux();
                PeonClientState.plotGrades = pl.grades();
            }));
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Butin.ID, (pl, ctx) ->
            ctx.client().execute(() -> {
                // The four loot fields are replaced together, so readers see ids, n, valeur and
                // coffres from the same packet once this task has run.
                PeonClientState.butinIds = pl.ids();   // signet de chaque trouvaille
                PeonClientState.butinN = pl.n();
                PeonClientState.butinValeur = pl.valeur();
                PeonClientState.coffres = pl.coffres();
            }));

        // Opens the screen with no check on field_1724, unlike the OuvreRangs, OuvreCoupe and
        // Open* receivers further down.
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.OuvreTrain.ID, (pl, ctx) -> ctx.client().execute(() -> ctx.client().method_1507(new PeonTrainScreen(pl.secondes()))));
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.OuvreResponsable.ID, (pl, ctx) -> ctx.client().execute(() -> ctx.client().method_1507(new PeonResponsableScreen(pl.quel()))));
        // Passes the payload's a, b, c and bourse values straight to the chest screen's
        // constructor.
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Coffre.ID, (pl, ctx) -> ctx.client().execute(() -> ctx.client().method_1507(new PeonCoffreScreen(pl.a(), pl.b(), pl.c(), pl.bourse()))));
        // Hands the received force value to PeonSecousse.choc on the client thread.
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Choc.ID, (pl, ctx) ->
            ctx.client().execute(() -> PeonSecousse.choc(pl.force())));
        // ── contrat de minage : gains reçus du serveur ────────────────
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Bourse.ID, (pl, ctx) ->
            ctx.client().execute(() -> { PeonClientState.mana = pl.mana();
                // mana and rang are written in the same task, so a reader on the client thread
                // sees both from the same packet.
                PeonClientState.rang = pl.rang(); }));
        // ── l'écran des rangs ─────────────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.OuvreRangs.ID, (pl, ctx) ->
            ctx.client().execute(() -> {
                // A screen is created only while field_1724 is set. Otherwise the packet has no
                // effect.
                if (ctx.client().field_1724 != null)
                    ctx.client().method_1507(new PeonRangScreen());
            }));

        // ── l'échange de main en main ─────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Troc.ID, (pl, ctx) ->
            ctx.client().execute(() -> {
                // The static fields are refreshed on every Troc packet. A new screen is created
                // only when pl.ouvre() is true and field_1724 is set, so other packets just update
                // the values.
                gg.solvenor.peon.client.PeonTrocScreen.ids = pl.ids();
                gg.solvenor.peon.client.PeonTrocScreen.n = pl.n();
                gg.solvenor.peon.client.PeonTrocScreen.mana = pl.mana();
                gg.solvenor.peon.client.PeonTrocScreen.bourse = pl.bourse();
                gg.solvenor.peon.client.PeonTrocScreen.secondes = pl.secondes();
                // Stamps the local time at which this packet was handled, next to the secondes
                // value it carried.
                gg.solvenor.peon.client.PeonTrocScreen.recuA = System.currentTimeMillis();
                if (pl.ouvre() && ctx.client().field_1724 != null)
                    ctx.client().method_1507(new gg.solvenor.peon.client.PeonTrocScreen());
            }));

        // ── la plume à l'air : on l'entend écrire ─────────────────────
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Ecrit.ID, (pl, ctx) ->
            ctx.client().execute(() -> PeonChat.ecrit(pl.nom(), pl.actif())));

        // ── les particules ────────────────────────────────────────────
        var pfr = net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry.getInstance();
        // The first Reglage argument matches the trailing notes: positive for falling particles
        // (0.055 for PIECE, 0.085 for ECLAT), negative for the rising ETINCELLE (-0.006) and zero
        // for HALO.
        pfr.register(PeonParticules.PIECE,     s -> new PeonParticule.Fabrique(s,
            new PeonParticule.Reglage(0.055f, 0.94f, 26, 0.11f, true, true))); // pièce
        pfr.register(PeonParticules.ETINCELLE, s -> new PeonParticule.Fabrique(s,
            new PeonParticule.Reglage(-0.006f, 0.90f, 18, 0.09f, false, false))); // monte
        pfr.register(PeonParticules.ECLAT, s -> new PeonParticule.Fabrique(s,
            new PeonParticule.Reglage(0.085f, 0.96f, 22, 0.10f, true, true)));   // chute
        pfr.register(PeonParticules.HALO, s -> new PeonParticule.Fabrique(s,
            new PeonParticule.Reglage(0.0f, 0.82f, 12, 0.22f, false, false)));   // sans gravité
        // ── les quêtes de minage ──────────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Filon.ID, (pl, ctx) ->
            ctx.client().execute(() -> {
                // Filon progress is stored as four separate fields: tier, cumul, objectif and
                // fait, each replaced by every packet.
                PeonClientState.filonTier = pl.tier();
                PeonClientState.filonCumul = pl.cumul();
                PeonClientState.filonObjectif = pl.objectif();
                PeonClientState.filonFait = pl.fait();
            }));
        // ── l'atelier ─────────────────────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Atelier.ID, (pl, ctx) ->
            ctx.client().execute(() -> {
                // Le tableau reçu peut être plus court que PeonAtelier.NB : on le
                // recopie dans un tableau COMPLET (les cases manquantes restent à 0),
                // sinon dessiner l'Atelier lirait une case qui n'existe pas.
                int[] n = pl.niveaux(); int[] d = new int[PeonAtelier.NB];
                // For example, with NB = 5 and three levels received [2,1,4], d becomes
                // [2,1,4,0,0]. An empty array gives all zeros, and entries beyond NB are dropped.
                System.arraycopy(n, 0, d, 0, Math.min(n.length, d.length));
                PeonClientState.atelier = d;
            }));
        // ── le mentor nous apprend une idée ───────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Revelation.ID, (pl, ctx) ->
            ctx.client().execute(() -> PeonTutoHud.revelation(
                pl.cle(), pl.avant(), pl.apres(), pl.bride())));
        // Replaces the tutorial step counters that PeonTutoHud reads. The Revelation receiver
        // above goes through PeonTutoHud.revelation instead of setting fields.
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Tuto.ID, (pl, ctx) ->
            ctx.client().execute(() -> {
                PeonTutoHud.etape = pl.etape();
                PeonTutoHud.fait = pl.fait();
                PeonTutoHud.combien = pl.combien();
                PeonTutoHud.cible = pl.cible();
            }));
        // ── la cadence venue du mécanisme ─────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Treuil.ID, (pl, ctx) ->
            ctx.client().execute(() -> {
                // mode, fin and pret come from the same packet and are written together on the
                // client thread.
                PeonClientState.treuilMode = pl.mode();
                PeonClientState.effortFin = pl.fin();   // l'ÉCHÉANCE de l'effort, pas sa longueur
                PeonClientState.effortPret = pl.pret();
            }));
        // ── l'équipe : table reçue du serveur, gardée côté client ─────
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Equipe.ID, (pl, ctx) ->
            gg.solvenor.peon.client.PeonEquipeClient.recois(pl.table()));
        // ── l'écran de coupe ──────────────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.OuvreCoupe.ID, (pl, ctx) -> {
            // Also called directly in the receiver, not through execute. The screen opens only
            // while field_1724 is set.
            var c = ctx.client();
            if (c.field_1724 != null) c.method_1507(new PeonMineScreen());
        });
        // ── la manette d'ascenseur ────────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.OuvreTreuil.ID, (pl, ctx) ->
            ctx.client().execute(() -> ctx.client().method_1507(new PeonTreuilScreen())));

        // ── les quêtes ────────────────────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Quetes.ID, (pl, ctx) ->
            ctx.client().execute(() -> {
                // Quest data is kept in statics of PeonCompagnieScreen, so it is already present
                // when that screen is created later, for example by the N binding.
                gg.solvenor.peon.client.PeonCompagnieScreen.qButs = pl.buts();
                gg.solvenor.peon.client.PeonCompagnieScreen.qFaits = pl.faits();
                gg.solvenor.peon.client.PeonCompagnieScreen.qObjectifs = pl.objectifs();
                gg.solvenor.peon.client.PeonCompagnieScreen.qRaretes = pl.raretes();
                gg.solvenor.peon.client.PeonCompagnieScreen.qTotal = pl.total();
            }));

        // ── la compagnie ──────────────────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Compagnie.ID, (pl, ctx) ->
            ctx.client().execute(() -> {
                // Compagnie fields live beside the q-prefixed quest fields on the same screen
                // class, and each packet type replaces only its own set.
                gg.solvenor.peon.client.PeonCompagnieScreen.formes = pl.formes();
                gg.solvenor.peon.client.PeonCompagnieScreen.faits = pl.faits();
                gg.solvenor.peon.client.PeonCompagnieScreen.buts = pl.buts();
                gg.solvenor.peon.client.PeonCompagnieScreen.pris = pl.pris();
                gg.solvenor.peon.client.PeonCompagnieScreen.points = pl.points();
                gg.solvenor.peon.client.PeonCompagnieScreen.prime = pl.prime();
            }));

        ClientPlayNetworking.registerGlobalReceiver(gg.solvenor.peon.PeonNet.Confort.ID, (pl, ctx) ->
            ctx.client().execute(() -> {
                // lot and autoVente are both written from the Confort packet in one client-thread
                // task.
                gg.solvenor.peon.client.PeonClientState.lot = pl.lot();
                // l'auto-vente suit le réglage joueur poussé par le serveur
                gg.solvenor.peon.client.PeonClientState.autoVente = pl.autoVente();
            }));

        // ── raccourcis de minage ──────────────────────────────────────
        toucheCoupe   = lie("coupe",   org.lwjgl.glfw.GLFW.GLFW_KEY_C);
        // The defaults are C, B, V and N. Players can rebind them; the code always polls these
        // objects, whatever key is assigned.
        toucheButin   = lie("butin",   org.lwjgl.glfw.GLFW.GLFW_KEY_B);
        toucheAtelier = lie("atelier", org.lwjgl.glfw.GLFW.GLFW_KEY_V);
        toucheCompagnie = lie("compagnie", org.lwjgl.glfw.GLFW.GLFW_KEY_N);

        // Returns before polling while field_1724 is null or field_1755 is set, so the four
        // bindings are not read at all during those ticks. Each binding is checked once per tick
        // with its own if.
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            if (mc.field_1724 == null) return;
            if (mc.field_1755 != null) return; // un écran est déjà ouvert : pas de conflit
            if (toucheCoupe.method_1436())   mc.method_1507(new PeonMineScreen());
            if (toucheButin.method_1436())   mc.method_1507(new PeonButinScreen());
            if (toucheAtelier.method_1436()) mc.method_1507(new PeonAtelierScreen());
            if (toucheCompagnie.method_1436()) mc.method_1507(new PeonCompagnieScreen());
        });

        // le mode test
        PeonAutoTest.init();
        // la vitrine
        PeonVitrine.init();
        // les shaders
        PeonShaders.init();
        // les préférences
        PeonPrefs.charge();
        // ── la visée du chantier ──────────────────────────────────────────
        PeonVisee.init();
        // ── les rêves : suivent la caméra au début de chaque image ────────
        WorldRenderEvents.START.register(c -> gg.solvenor.peon.client.PeonReve.monde(c.camera()));
        // ── la jonction ───────────────────────────────────────────────────
        gg.solvenor.peon.client.PeonJonction.init();
        // The two AFTER_ENTITIES callbacks are registered one after the other: PeonPanneau first,
        // then PeonEtiquette.
        WorldRenderEvents.AFTER_ENTITIES.register(gg.solvenor.peon.client.PeonPanneau::rendre);
        WorldRenderEvents.AFTER_ENTITIES.register(gg.solvenor.peon.client.PeonEtiquette::rendre);
        // Each HUD frame fetches the client through class_310.method_1551() rather than keeping a
        // reference.
        HudRenderCallback.EVENT.register((ctx, tick) -> gg.solvenor.peon.client.PeonHud.render(ctx, net.minecraft.class_310.method_1551()));

        // Besides this M binding, the same PeonScreen can be opened by the server's Open packet
        // further down.
        openKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.peon.open", class_3675.class_307.field_1668,
                org.lwjgl.glfw.GLFW.GLFW_KEY_M, "key.categories.peon"));

        // ── le profil : à chaque tick et en fin d'image ───────────────────
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK
            .register(PeonProfil::tick);
        // PeonProfil gets a tick call on END_CLIENT_TICK and an image call at the end of each
        // world render.
        net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents.END
            .register(c -> PeonProfil.image());
        // The third END_CLIENT_TICK callback: it drains openKey, ticks the dialogue and notice
        // overlays, and detects a new space press.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Consume every key press since last tick, whether a screen is open or not.
            while (openKey.method_1436()) {
                // When field_1724 is null or a screen is shown, the press is still consumed by the
                // loop but opens nothing.
                if (client.field_1724 == null || client.field_1755 != null) continue;
                client.method_1507(new PeonScreen());
            }
            // PeonParole and PeonAvis are ticked on every client tick, even with no player or with
            // a screen open.
            gg.solvenor.peon.client.PeonParole.tick();
            gg.solvenor.peon.client.PeonAvis.tick();
            // ESPACE tenu au sol, sans écran ouvert, fait passer la parole.
            // Front montant pour ne pas boucler sur un passage.
            boolean espace = client.field_1724 != null && client.field_1755 == null
                && client.field_1690.field_1903.method_1434() && client.field_1724.method_24828();
            // Worked trace: tick 1, espace is true and espaceTenu false, so passe() runs and
            // espaceTenu becomes true. Tick 2, still held, nothing happens. Tick 3, released, so
            // espaceTenu resets. Each press triggers one passe().
            if (espace && !espaceTenu) { espaceTenu = true; gg.solvenor.peon.client.PeonParole.passe(); }
            else if (!espace) espaceTenu = false;
        });
        HudRenderCallback.EVENT.register((ctx, tick) -> {
            // Parole is drawn before Avis within the same HUD callback.
            gg.solvenor.peon.client.PeonParole.render(ctx, net.minecraft.class_310.method_1551());
            gg.solvenor.peon.client.PeonAvis.render(ctx, net.minecraft.class_310.method_1551());
        });
        // Parole and Avis payloads are passed whole to the recois method of their class, on the
        // client thread.
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Parole.ID, (pl, ctx) ->
            ctx.client().execute(() -> gg.solvenor.peon.client.PeonParole.recois(pl)));
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Avis.ID, (pl, ctx) ->
            ctx.client().execute(() -> gg.solvenor.peon.client.PeonAvis.recois(pl)));
        // le flash coloré
        HudRenderCallback.EVENT.register((ctx, tick) -> gg.solvenor.peon.client.PeonFlash.render(ctx));
        // go() receives the color; the HUD callback registered just above draws PeonFlash each
        // frame.
        ClientPlayNetworking.registerGlobalReceiver(gg.solvenor.peon.PeonNet.Flash.ID, (pl, ctx) ->
            ctx.client().execute(() -> gg.solvenor.peon.client.PeonFlash.go(pl.couleur())));
        // All seventeen synchronized values go to applySync in one call, made directly in the
        // receiver rather than through execute.
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Sync.ID, (pl, ctx) ->
            PeonClientState.applySync(pl.cash(), pl.totalEarned(), pl.clicks(), pl.shafts(),
                pl.shaftOre(), pl.elevatorLvl(), pl.warehouseLvl(), pl.elevatorBuffer(),
                pl.prestige(), pl.streak(), pl.pickTier(), pl.speedLvl(), pl.pioche(),
                pl.boostFin(), pl.kitPret(), pl.style(), pl.minePos()));
        // Opens the elevator screen without checking field_1724.
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.OpenAscenseur.ID, (pl, ctx) ->
            ctx.client().execute(() -> ctx.client().method_1507(new PeonAscenseurScreen())));
        // l'écran de langue
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.OpenLangue.ID, (pl, ctx) -> {
            // OpenLangue, OpenShop, OpenWorker and Open all call method_1507 directly in the
            // receiver, each guarded by field_1724 being set.
            var mc = ctx.client();
            if (mc.field_1724 != null) mc.method_1507(new PeonLangueScreen());
        });
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.OpenShop.ID, (pl, ctx) -> {
            var mc = ctx.client();
            if (mc.field_1724 != null) mc.method_1507(new PeonShopScreen());
        });
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.OpenWorker.ID, (pl, ctx) -> {
            var mc = ctx.client();
            // pl.gallery() is passed unchanged to the worker screen's constructor.
            if (mc.field_1724 != null) mc.method_1507(new PeonWorkerScreen(pl.gallery()));
        });
        ClientPlayNetworking.registerGlobalReceiver(PeonNet.Open.ID, (pl, ctx) -> {
            var mc = ctx.client();
            // With no field_1724 the Open packet is ignored.
            if (mc.field_1724 == null) return;
            mc.method_1507(new PeonScreen());
        });

        // ── les sons de l'interface, reliés À L'ÉCRAN ────────────────
        net.fabricmc.fabric.api.client.screen.v1.ScreenEvents.AFTER_INIT.register((mc, ecran, w, h) -> {
            // Screens from other packages get neither sound nor a remove listener.
            if (!estUnEcranPeon(ecran)) return; // les sons ne valent que pour nos écrans
            PeonSonsUi.ouvre();
            // The remove listener is attached to this exact screen instance, so ferme() pairs with
            // the ouvre() played when it was initialised.
            net.fabricmc.fabric.api.client.screen.v1.ScreenEvents.remove(ecran)
                .register(e -> PeonSonsUi.ferme());
        });
    }

    // Nos écrans : ceux du paquet gg.solvenor.peon.client.
    private static boolean estUnEcranPeon(net.minecraft.class_437 ecran) {
        // A null screen gives false. Matching is on the class-name prefix, so classes in
        // subpackages and nested classes of gg.solvenor.peon.client also count; for example
        // gg.solvenor.peon.client.PeonMineScreen matches.
        return ecran != null
            && ecran.getClass().getName().startsWith("gg.solvenor.peon.client.");
    }

    // front montant de l'ESPACE
    private static boolean espaceTenu = false;

}
