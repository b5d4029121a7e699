// Stand-in for Minecraft's PlayerManager (class_3324), 1.21.1: the connected players, operators, and the connection
// of a player (handler, list, user cache, its world, Fabric's JOIN).
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();
    /** Operators and their permission level (vanilla's ops.json entries). */
    public final java.util.Map<UUID, Integer> operators = new java.util.HashMap<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    /** getPlayerList */
    public List<class_3222> method_14571() {
        return players;
    }

    /** getPlayer(UUID) */
    public class_3222 method_14602(UUID uuid) {
        for (class_3222 p : players) if (p.method_5667().equals(uuid)) return p;
        return null;
    }

    /** getPlayer(name), case-insensitive */
    public class_3222 method_14566(String name) {
        for (class_3222 p : players) if (p.method_7334().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** onPlayerConnect */
    public void method_14570(class_2535 connection, class_3222 player, class_8792 clientData) {
        player.field_13987 = new class_3244(server, connection, player);
        players.add(player);
        server.method_3793().method_14508(player.method_7334());
        class_3218 w = player.method_51469();
        if (w != null) w.method_8649(player);
        // The packet sender passed is null here, where Fabric passes one that sends to the joining
        // player.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, null, server);
    }

    /** remove */
    public void method_14611(class_3222 player) {
        players.remove(player);
    }

    /** addToOperators, isOperator */
    public void method_14582(GameProfile profile) {
        // Always level 4 here; vanilla takes the server's op-permission-level and also saves
        // ops.json.
        operators.put(profile.getId(), 4);
    }
}
