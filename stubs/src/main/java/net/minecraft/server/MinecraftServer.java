// Stand-in for Minecraft's MinecraftServer (1.21.1): only what the mod calls, plus the driver a harness uses:
// addWorld (the first world added is the overworld, else an in-memory one is made on first use), start, tick, stop.
// getWorlds lists these worlds, then those Fantasy opened for this server.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_2995;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3312;
import net.minecraft.class_3324;
import net.minecraft.class_5455;
import net.minecraft.class_7157;
import xyz.nucleoid.fantasy.Fantasy;

public class MinecraftServer {
    private final class_3324 playerManager = new class_3324(this);
    private final class_3312 userCache = new class_3312();
    private final class_2170 commandManager = new class_2170();
    private final List<class_3218> worlds = new ArrayList<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private class_2995 scoreboard;
    private Thread thread;
    private int ticks;
    private boolean started;

    /** What getRegistryManager answers (null unless a harness sets it). */
    public class_5455.class_6890 registres;
    /** Command feedback and errors sent to the server console (sources without a player). */
    public final List<class_2561> console = new ArrayList<>();

    /** Stand-in hook: adds a world; the first one is the overworld. Adding twice does nothing. */
    public void addWorld(class_3218 world) {
        if (!worlds.contains(world)) worlds.add(world);
    }

    /** getOverworld */
    public class_3218 method_30002() {
        if (worlds.isEmpty()) worlds.add(new class_3218(this, class_1937.field_25179, null, 0L));
        return worlds.get(0);
    }

    /** getWorlds */
    public Iterable<class_3218> method_3738() {
        List<class_3218> all = new ArrayList<>(worlds);
        for (class_3218 w : Fantasy.peon$mondes(this)) if (!all.contains(w)) all.add(w);
        return all;
    }

    /** getPlayerManager */
    public class_3324 method_3760() { return playerManager; }

    /** getUserCache */
    public class_3312 method_3793() { return userCache; }

    /** getCommandManager */
    public class_2170 method_3734() { return commandManager; }

    /** getTicks */
    public int method_3780() { return ticks; }

    /** getScoreboard */
    public class_2995 method_3845() {
        if (scoreboard == null) scoreboard = new class_2995(this);
        return scoreboard;
    }

    /** getRegistryManager */
    public class_5455.class_6890 method_30611() { return registres != null ? registres : class_5455.field_40585; }

    /** getPermissionLevel: an operator's level, 0 for others */
    public int method_3835(GameProfile profile) {
        return playerManager.operators.getOrDefault(profile.getId(), 0);
    }

    /** getCommandSource: the console, level 4 */
    public class_2168 method_3739() {
        return new class_2168(this, null, "Server", 4);
    }

    /** Runs at once on the server thread (or before start); from another thread, queued for the next tick. */
    public void execute(Runnable task) {
        if (thread == null || Thread.currentThread() == thread) task.run();
        else tasks.add(task);
    }

    /** Harness driver: reads the user cache from the overworld's folder, registers the commands (Fabric's
     *  CommandRegistrationCallback), then SERVER_STARTING, SERVER_STARTED. */
    public void start() {
        if (started) return;
        started = true;
        thread = Thread.currentThread();
        if (method_30002().peon$dossier != null) userCache.charge(method_30002().peon$dossier.resolve("usercache.json"));
        // The command registry access here is a bare anonymous instance, not one built from the
        // server's registries as Minecraft does.
        CommandRegistrationCallback.EVENT.invoker().register(commandManager.method_9235(), new class_7157() {}, class_2170.class_5364.field_25421);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** Harness driver: one server tick. Queued tasks, START_SERVER_TICK, ticks + 1, each world's tick (then the
     *  passengers are put on their seats, but a sneaking player gets off, as PlayerEntity.tickRiding), END_SERVER_TICK. */
    public void tick() {
        // No autosave, player list upkeep or network work happens in this tick, unlike
        // Minecraft's.
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        ticks++;
        for (class_3218 w : method_3738()) {
            // The keep-ticking check always answers true, while Minecraft's answers from the time
            // left in the tick.
            w.method_18765(() -> true);
            for (class_1297 e : w.method_27909())
                for (class_1297 p : e.method_5685())
                    if (p instanceof class_1657 j && j.method_5715()) { j.method_5848(); j.sneaking = false; }
                    else e.method_5865(p);
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Harness driver: SERVER_STOPPING, every player kicked, then each world's persistent states and the user cache saved. */
    public void stop() {
        if (!started) return;
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (class_3222 p : List.copyOf(playerManager.method_14571())) {
            p.field_13987.method_52396(class_2561.method_43471("multiplayer.disconnect.server_shutdown"));
        }
        // Chunks, players and level data are not written, though Minecraft's shutdown saves them
        // too.
        for (class_3218 w : method_3738()) w.method_17983().method_125();
        if (method_30002().peon$dossier != null) userCache.sauve(method_30002().peon$dossier.resolve("usercache.json"));
        started = false;
    }
}
