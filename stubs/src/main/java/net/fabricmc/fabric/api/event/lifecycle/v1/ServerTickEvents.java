// Stand-in for Fabric API's ServerTickEvents (lifecycle v1); MinecraftServer.tick fires them.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerTickEvents {
    public static final Event<StartTick> START_SERVER_TICK = Event.create(l -> s -> { for (StartTick c : l) c.onStartTick(s); });
    public static final Event<EndTick> END_SERVER_TICK = Event.create(l -> s -> { for (EndTick c : l) c.onEndTick(s); });

    @FunctionalInterface public interface StartTick { void onStartTick(MinecraftServer server); }
    @FunctionalInterface public interface EndTick { void onEndTick(MinecraftServer server); }

    private ServerTickEvents() {}
}
