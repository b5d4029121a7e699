// Stand-in for Fantasy (xyz.nucleoid.fantasy): one ServerWorld per id and server, kept open. A persistent world lives in
// <overworld folder>/dimensions/<namespace>/<path> when the overworld has a folder (so its persistent states survive a restart).
// Hook for the stand-in server: Fantasy.peon$mondes(server) lists the worlds opened here, for MinecraftServer.getWorlds.
package xyz.nucleoid.fantasy;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2897;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public final class Fantasy {
    private static final Map<MinecraftServer, Fantasy> INSTANCES = new WeakHashMap<>();

    private final MinecraftServer server;
    private final Map<class_2960, RuntimeWorldHandle> worlds = new LinkedHashMap<>();

    private Fantasy(MinecraftServer server) { this.server = server; }

    public static synchronized Fantasy get(MinecraftServer server) {
        return INSTANCES.computeIfAbsent(server, Fantasy::new);
    }

    /** Stand-in hook: the worlds Fantasy opened for this server, in opening order. */
    public static synchronized List<class_3218> peon$mondes(MinecraftServer server) {
        Fantasy f = INSTANCES.get(server);
        List<class_3218> l = new ArrayList<>();
        if (f != null) for (RuntimeWorldHandle h : f.worlds.values()) l.add(h.asWorld());
        return l;
    }

    public synchronized RuntimeWorldHandle getOrOpenPersistentWorld(class_2960 id, RuntimeWorldConfig config) {
        RuntimeWorldHandle h = worlds.get(id);
        if (h != null) return h;
        class_3218 overworld = server.method_30002();
        Path root = overworld == null ? null : overworld.peon$dossier;
        class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, id);
        class_3218 w = new class_3218(server, key,
                root == null ? null : root.resolve("dimensions").resolve(id.method_12836()).resolve(id.method_12832()), config.seed);
        // Only a flat generator's layers take effect; any other generator is stored but has no
        // effect, while Fantasy builds the world with it.
        if (config.generator instanceof class_2897 flat) w.peon$couches(flat.method_12379());
        w.method_29199(config.timeOfDay);
        config.gameRules.forEach((k, v) -> w.method_8450().method_20746(k).method_20758(v, server));
        h = new RuntimeWorldHandle(w);
        worlds.put(id, h);
        return h;
    }
}
