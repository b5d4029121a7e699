// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244), 1.21.1: only what the mod calls.
package net.minecraft;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;

public class class_3244 extends class_8609 implements class_5629 {
    /** player */
    public final class_3222 field_14140;
    private boolean parti;

    public class_3244(MinecraftServer server, class_2535 connection, class_3222 player) {
        super(server, connection);
        this.field_14140 = player;
    }

    @Override
    public class_3222 method_32311() {
        return field_14140;
    }

    /** Fabric's DISCONNECT first, then the player leaves the player list and its world (once). */
    @Override
    public void method_10839(class_9812 info) {
        if (parti) return;
        parti = true;
        if (disconnectReason == null) disconnectReason = info.reason();
        if (server != null) ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(this, server);
        // Unlike vanilla, no left-the-game message is broadcast to the other players.
        if (server != null) server.method_3760().method_14611(field_14140);
        field_14140.method_31472();
    }
}
