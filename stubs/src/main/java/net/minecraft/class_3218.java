// Stand-in for Minecraft's ServerWorld (class_3218), 1.21.1: a World of a server, with its chunk manager, persistent
// states (saved under <folder>/data), tick (time, weather, entity ticks) and particles sent to the players near them.
package net.minecraft;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_3215 chunkManager = new class_3215(this);
    private final class_26 persistentStateManager;
    /** Stand-in: the world's folder (null: nothing is saved). */
    public final Path peon$dossier;

    /** Stand-in constructor: the server, the world's key, its folder (or null) and its seed. */
    public class_3218(MinecraftServer server, class_5321<class_1937> key, Path folder, long seed) {
        super(key, false, seed);
        this.server = server;
        this.peon$dossier = folder;
        this.persistentStateManager = new class_26(folder == null ? null : folder.resolve("data"), this::method_30349);
    }

    @Override public MinecraftServer method_8503() { return server; }
    @Override public class_5455 method_30349() { // getRegistryManager
        class_5455 r = server == null ? null : server.method_30611();
        return r != null ? r : class_5455.field_40585;
    }

    public class_3215 method_14178() { return chunkManager; } // getChunkManager
    public class_26 method_17983() { return persistentStateManager; } // getPersistentStateManager

    public void method_29199(long timeOfDay) { this.timeOfDay = timeOfDay; } // setTimeOfDay

    public void method_27910(int clearDuration, int rainDuration, boolean raining, boolean thundering) { // setWeather
        this.clearWeatherTime = clearDuration;
        this.rainTime = rainDuration;
        this.raining = raining;
        this.thundering = thundering;
    }

    @Override
    public List<class_3222> method_18456() { // getPlayers
        List<class_3222> l = new ArrayList<>();
        for (class_1297 e : vivantes()) if (e instanceof class_3222 p) l.add(p);
        return l;
    }

    public Iterable<class_1297> method_27909() { return List.copyOf(vivantes()); } // iterateEntities

    /** spawnEntity: adds it and fires Fabric's ServerEntityEvents.ENTITY_LOAD, as the entity then loads in this world. */
    @Override
    public boolean method_8649(class_1297 entity) {
        if (!super.method_8649(entity)) return false;
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        return true;
    }

    /** spawnParticles: to each player of this world within 32 blocks, as the game's particle packet (class_638.recoit);
     *  answers the number of players in the world, as vanilla counts receivers. */
    public <T extends class_2394> int method_14199(T effect, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Vanilla counts only the players it sent the packet to; here every player in the world
        // counts, near or not.
        for (class_3222 p : method_18456()) if (p.method_5649(x, y, z) < 32 * 32) class_638.recoit(p, effect, x, y, z, count, dx, dy, dz, speed);
        return method_18456().size();
    }

    /** playSound: heard by this world's players within 16 blocks (16 × volume above 1) but the one given, as the game's packet. */
    @Override
    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
        double r = volume > 1 ? 16 * volume : 16;
        for (class_3222 p : method_18456()) if (p != except && p.method_5649(x, y, z) < r * r) p.sons.add(new class_3222.Son(sound, category, volume, pitch));
    }

    /** tick: time, day time (doDaylightCycle), weather countdown (doWeatherCycle), then every live entity's tick. */
    public void method_18765(BooleanSupplier shouldKeepTicking) {
        time++;
        if (method_8450().method_8355(class_1928.field_19396)) timeOfDay++;
        // Weather only ever clears here, when the rain timer reaches zero; vanilla also starts
        // rain and thunder, with random new durations, when their timers run out.
        if (method_8450().method_8355(class_1928.field_19406)) {
            if (clearWeatherTime > 0) clearWeatherTime--;
            else if (rainTime > 0 && --rainTime == 0) { raining = false; thundering = false; }
        }
        for (class_1297 e : List.copyOf(vivantes())) if (!e.method_31481()) e.method_5773();
    }
}
