// Stand-in for Fabric API's ClientPlayConnectionEvents: DISCONNECT, fired by the client stand-in's disconnect().
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_634;

public final class ClientPlayConnectionEvents {
    public static final Event<Disconnect> DISCONNECT = Event.create(l -> (h, c) -> { for (Disconnect d : l) d.onPlayDisconnect(h, c); });

    private ClientPlayConnectionEvents() {}

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(class_634 handler, class_310 client);
    }
}
