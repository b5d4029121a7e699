// Stand-in for Fabric API's ClientBlockEntityEvents: a run fires them through invoker() when block entities load/unload.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2586;
import net.minecraft.class_638;

public final class ClientBlockEntityEvents {
    public static final Event<Load> BLOCK_ENTITY_LOAD = Event.create(l -> (b, w) -> { for (Load x : l) x.onLoad(b, w); });
    public static final Event<Unload> BLOCK_ENTITY_UNLOAD = Event.create(l -> (b, w) -> { for (Unload x : l) x.onUnload(b, w); });

    private ClientBlockEntityEvents() {}

    @FunctionalInterface public interface Load { void onLoad(class_2586 blockEntity, class_638 world); }
    @FunctionalInterface public interface Unload { void onUnload(class_2586 blockEntity, class_638 world); }
}
