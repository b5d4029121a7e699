// Stand-in for Fabric API's ServerPlayConnectionEvents: JOIN and DISCONNECT (the harness fires their invokers).
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayConnectionEvents {
    public static final Event<Join> JOIN = Event.create(l -> (h, p, s) -> {
        for (Join j : l) j.onPlayReady(h, p, s);
    });
    public static final Event<Disconnect> DISCONNECT = Event.create(l -> (h, s) -> {
        for (Disconnect d : l) d.onPlayDisconnect(h, s);
    });

    @FunctionalInterface
    public interface Join {
        void onPlayReady(class_3244 handler, PacketSender sender, MinecraftServer server);
    }

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(class_3244 handler, MinecraftServer server);
    }

    private ServerPlayConnectionEvents() {}
}
