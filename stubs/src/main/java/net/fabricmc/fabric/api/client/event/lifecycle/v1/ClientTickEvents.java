// Stand-in for Fabric API's ClientTickEvents: fired by the client stand-in's tick().
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;

/**
 * This stub lacks Fabric's START_WORLD_TICK and END_WORLD_TICK.
 */
public final class ClientTickEvents {
    public static final Event<StartTick> START_CLIENT_TICK = Event.create(l -> c -> { for (StartTick t : l) t.onStartTick(c); });
    public static final Event<EndTick> END_CLIENT_TICK = Event.create(l -> c -> { for (EndTick t : l) t.onEndTick(c); });

    private ClientTickEvents() {}

    @FunctionalInterface public interface StartTick { void onStartTick(class_310 client); }
    @FunctionalInterface public interface EndTick { void onEndTick(class_310 client); }
}
