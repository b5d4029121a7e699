// Stand-in for Minecraft's ServerCommonNetworkHandler (class_8609), 1.21.1: sent packets and the kick reason are
// recorded; a kick runs the disconnection (onDisconnected) once.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public abstract class class_8609 {
    protected final MinecraftServer server;
    /** null for a player that was never connected */
    protected final class_2535 connection;

    /** Packets sent through sendPacket, in order. */
    public final List<class_2596<?>> paquets = new ArrayList<>();
    /** The reason given to disconnect, null while connected. */
    public class_2561 disconnectReason;
    /** The latency reported by getLatency, in ms (a harness may set it). */
    public int latence;

    protected class_8609(MinecraftServer server, class_2535 connection) {
        this.server = server;
        this.connection = connection;
    }

    /** sendPacket */
    public void method_14364(class_2596<?> packet) {
        if (disconnectReason != null) return;
        paquets.add(packet);
        if (connection != null) connection.method_10743(packet);
    }

    /** disconnect */
    public void method_52396(class_2561 reason) {
        if (disconnectReason != null) return;
        disconnectReason = reason;
        // Calls method_10839 at once and sends no disconnect packet, unlike Minecraft, which sends
        // the reason first, then closes the connection and handles the disconnection.
        method_10839(new class_9812(reason));
    }

    /** onDisconnected */
    public abstract void method_10839(class_9812 info);

    /** getLatency */
    public int method_52405() {
        return latence;
    }
}
