// Stand-in for Fabric API's ServerLifecycleEvents (lifecycle v1); MinecraftServer.start/stop fire them.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
    public static final Event<ServerStarting> SERVER_STARTING = Event.create(l -> s -> { for (ServerStarting c : l) c.onServerStarting(s); });
    public static final Event<ServerStarted> SERVER_STARTED = Event.create(l -> s -> { for (ServerStarted c : l) c.onServerStarted(s); });
    public static final Event<ServerStopping> SERVER_STOPPING = Event.create(l -> s -> { for (ServerStopping c : l) c.onServerStopping(s); });

    @FunctionalInterface public interface ServerStarting { void onServerStarting(MinecraftServer server); }
    @FunctionalInterface public interface ServerStarted { void onServerStarted(MinecraftServer server); }
    @FunctionalInterface public interface ServerStopping { void onServerStopping(MinecraftServer server); }

    private ServerLifecycleEvents() {}
}
