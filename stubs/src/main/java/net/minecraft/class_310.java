// Stand-in for Minecraft's MinecraftClient (class_310), 1.21.1: only what the mod calls, plus the driver a run uses
// (connecte(), tick(), image(), clic(), touche(), tape()). One client in the process; no GL, GLFW or network.
package net.minecraft;

import java.io.File;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.CoreShaderRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;

public class class_310 {
    private static class_310 instance;

    public class_746 field_1724;          // player
    public class_638 field_1687;          // world
    public final class_315 field_1690 = new class_315();           // options
    public final class_327 field_1772 = new class_327();           // textRenderer
    public class_437 field_1755;          // currentScreen
    public class_636 field_1761;          // interactionManager
    public final File field_1697 = new File(System.getProperty("peon.client.dir", "run"));  // runDirectory
    public class_239 field_1765;          // crosshairTarget
    public class_757 field_1773;          // gameRenderer (render side sets it)
    public class_761 field_1769;          // worldRenderer
    public class_702 field_1713;          // particleManager
    public final class_309 field_1774 = new class_309();           // keyboard
    public final class_312 field_1729 = new class_312(this);       // mouse
    public final class_329 field_1705 = new class_329(this);       // inGameHud

    private final class_1041 window = new class_1041(1280, 720, 2);
    private final class_1144 soundManager = new class_1144();
    private final class_1060 textureManager = new class_1060();
    private final class_1076 languageManager = new class_1076(this);
    private class_634 networkHandler;
    private class_276 framebuffer;
    private final class_3300 resourceManager = this::ressource;
    private final class_3283 resourcePackManager = new class_3283();
    private class_918 itemRenderer;
    private class_638 mondeCharge;   // the world whose block entities have loaded
    /** isPaused(); a run sets it (vanilla pauses only in single player with a pausing screen). */
    public boolean pause;
    /** Tasks queued by execute() while another task runs (as vanilla's executor does); drained right after it. */
    private final Deque<Runnable> taches = new ArrayDeque<>();
    private boolean occupe;
    /** World render events of the render side, called by image() before the HUD (set by the render stand-in). */
    public static Runnable rendreMonde = () -> {};

    protected class_310() {}

    public static class_310 method_1551() {
        if (instance == null) instance = new class_310();
        return instance;
    }

    // ── what the mod calls ──────────────────────────────────────────────

    /** setScreen: removed() on the old screen (and its remove event), init at the window's scaled size, kept current. */
    public void method_1507(class_437 screen) {
        // No death screen here, where the game opens one for a null screen when the player is
        // dead.
        if (screen == null && field_1687 == null) screen = new class_442();   // no world: the title screen, as vanilla
        class_437 ancien = field_1755;
        // Setting the same screen again skips removed() here, where the game calls removed() on
        // any current screen first.
        if (ancien != null && ancien != screen) {
            class_437.sansGlfw(ancien::method_25432);
            ScreenEvents.remove(ancien).invoker().onRemove(ancien);
        }
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }

    /** Runs the task now (same thread as everything else here); nested calls run right after the current one. */
    public void execute(Runnable task) {
        if (occupe) { taches.add(task); return; }
        occupe = true;
        try {
            task.run();
            while (!taches.isEmpty()) taches.poll().run();
        } finally {
            occupe = false;
        }
    }

    public class_634 method_1562() { return networkHandler; }
    public class_1041 method_22683() { return window; }
    public void method_1592() { }
    public class_276 method_1522() { return framebuffer; }
    public Function<class_2960, class_1058> method_1549(class_2960 atlas) {
        class_1044 t = textureManager.method_4619(atlas);
        return t instanceof class_1059 a ? a::method_4608 : id -> new class_1058(atlas, id);
    }
    public class_1144 method_1483() { return soundManager; }
    public class_1060 method_1531() { return textureManager; }
    public boolean method_1493() { return pause; }
    public int method_47599() { return 60; }
    public class_1076 method_1526() { return languageManager; }
    /**
     * reloadResources: as the game's reload, the core shaders (CoreShaderRegistrationCallback.registerAll) and the texture
     * list particles/<name>.json of each particle type with a factory are read, a missing one failing it (throws); then
     * the translations of the options' language.
     */
    public java.util.concurrent.CompletableFuture<Void> method_1521() {
        // The whole reload runs now and the future is already complete, where the game's reload
        // runs asynchronously and completes later.
        try {
            CoreShaderRegistrationCallback.registerAll();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        for (class_2396<?> t : ParticleFactoryRegistry.getInstance().fabriques.keySet()) {
            class_2960 id = class_7923.field_41180.method_10221(t);
            if (resourceManager.method_14486(class_2960.method_60655(id.method_12836(), "particles/" + id.method_12832() + ".json")).isEmpty())
                throw new IllegalStateException("Missing texture list for particle: " + id);
        }
        languageManager.method_4667(field_1690.field_1883);
        return java.util.concurrent.CompletableFuture.completedFuture(null);
    }
    public static boolean method_29611() { return false; }
    public class_1297 method_1560() { return field_1724; }
    public class_3300 method_1478() { return resourceManager; }
    public class_4071 method_18506() { return null; }
    public class_918 method_1480() { return itemRenderer; }
    public class_3283 method_1520() { return resourcePackManager; }

    /** disconnect: the world's block entities unload, DISCONNECT event, then no handler, player or world. */
    public void method_18099() {
        if (field_1687 != null) field_1687.charge(false);
        if (networkHandler != null) ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(networkHandler, this);
        networkHandler = null;
        ClientPlayNetworking.lie(null);
        field_1724 = null;
        field_1687 = null;
        field_1761 = null;
    }

    /**
     * The client's resources, from the class path: the enabled builtin packs first (resourcepacks/<name>/assets/..., the
     * last registered on top), then assets/... as the mods' jars hold them.
     */
    private Optional<class_3298> ressource(class_2960 id) {
        String chemin = "assets/" + id.method_12836() + "/" + id.method_12832();
        List<String> ou = new ArrayList<>();
        for (class_2960 pack : ResourceManagerHelper.PACKS.keySet())
            if (resourcePackManager.method_29210().contains(pack.toString())) ou.add(0, "resourcepacks/" + pack.method_12832() + "/" + chemin);
        ou.add(chemin);
        for (String c : ou) {
            URL u = class_310.class.getClassLoader().getResource(c);
            if (u != null) return Optional.of(new class_3298(u::openStream));
        }
        return Optional.empty();
    }

    // ── the driver a run uses ───────────────────────────────────────────

    /**
     * Joins a world: a network handler, the world and the player in it (the interaction manager too); the payloads
     * of the player's server side (joueur.serveur) now reach this client and its sends reach the server.
     */
    public void connecte(class_638 monde, class_746 joueur) {
        field_1687 = monde;
        field_1724 = joueur;
        monde.method_8649(joueur);
        networkHandler = new class_634(this);
        field_1761 = new class_636(this);
        ClientPlayNetworking.lie(joueur.serveur);
    }

    public void rendu(class_276 tampon, class_918 objets) {
        framebuffer = tampon;
        itemRenderer = objets;
    }

    /** One client tick: START, block entities unload and load (those of a world left, then the world's), the player
     *  follows its server side, aims and tells it the sneak key, the screen's tick, tickable sounds, END. */
    public void tick() {
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        if (mondeCharge != null && mondeCharge != field_1687) mondeCharge.charge(false);
        if ((mondeCharge = field_1687) != null) field_1687.charge(true);
        if (field_1724 != null) { field_1724.suit(); vise(); accroupi(); }
        if (field_1755 != null) field_1755.method_25393();
        soundManager.tick();
        field_1705.ticks++;
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /**
     * One frame with the mouse at (mx, my) in scaled coordinates: the frame's record is cleared, then the world
     * render events (render side), the HUD callbacks (unless hudHidden) and the current screen's render.
     * Returns the frame's DrawContext, whose record lists what was drawn.
     */
    public class_332 image(int mx, int my, float delta) {
        class_332.effaceTrace();
        class_332 ctx = new class_332(this);
        field_1729.x = mx;
        field_1729.y = my;
        rendreMonde.run();
        if (!field_1690.field_1842) HudRenderCallback.EVENT.invoker().onHudRender(ctx, ignore -> delta);
        if (field_1755 != null) field_1755.method_25394(ctx, mx, my, delta);
        return ctx;
    }

    /**
     * updateCrosshairTarget, as the game's each frame: the block the ray from the eyes hits within reach (4.5), or an
     * entity (not the player or its vehicle) that the ray meets first within 3; null when none.
     */
    private void vise() {
        field_1765 = field_1724.method_5745(4.5, 1f, false);
        class_243 oeil = field_1724.method_33571(), dir = field_1724.method_5828(1f);
        double loin = field_1765 == null ? 3 : Math.min(3, field_1765.method_17784().method_1022(oeil));
        // The ray is sampled every 0.05 blocks, where the game intersects it exactly with each
        // box, so a box thin enough to fit between two samples is missed.
        for (double d = 0; d <= loin; d += 0.05)
            for (class_1297 e : field_1687.method_18112())
                if (e != field_1724 && e != field_1724.method_5854() && e.method_5829().method_1006(oeil.method_1019(dir.method_1021(d)))) {
                    field_1765 = new class_3966(e, oeil.method_1019(dir.method_1021(d)));
                    return;
                }
    }

    /** As the game's client player: the sneak key's state, at each change, to the player and its server side (PRESS/RELEASE_SHIFT_KEY). */
    private void accroupi() {
        boolean a = field_1690.field_1832.method_1434();
        if (a == field_1724.sneaking) return;
        field_1724.sneaking = a;
        if (field_1724.serveur != null) field_1724.serveur.sneaking = a;
    }

    /** A click at (x, y): a frame there (screens take hover from render), then mouseClicked and mouseReleased. */
    public boolean clic(double x, double y, int bouton) {
        image((int) x, (int) y, 0f);
        class_437 s = field_1755;
        if (s == null) return false;
        boolean r = s.method_25402(x, y, bouton);
        if (field_1755 == s) s.method_25406(x, y, bouton);
        return r;
    }

    /** A key press and release: to the current screen, or to the key bindings when no screen is open. */
    public void touche(int code) {
        if (field_1755 != null) {
            class_437 s = field_1755;
            s.method_25404(code, 0, 0);
            s.method_16803(code, 0, 0);
        } else if (code == 256 && field_1687 != null) {   // Esc in game opens the pause menu
            method_1507(new class_433(true));
        } else {
            class_304.appuieCode(code);
        }
    }

    /** Typed characters go to the current screen. */
    public void tape(String texte) {
        texte.chars().forEach(c -> { if (field_1755 != null) field_1755.method_25400((char) c, 0); });
    }
}
