// Stand-in for Fabric API's ServerEntityEvents (lifecycle v1): ENTITY_LOAD, fired when an entity joins a ServerWorld.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1297;
import net.minecraft.class_3218;

public final class ServerEntityEvents {
    public static final Event<Load> ENTITY_LOAD = Event.create(l -> (e, w) -> { for (Load c : l) c.onLoad(e, w); });

    @FunctionalInterface public interface Load { void onLoad(class_1297 entity, class_3218 world); }

    private ServerEntityEvents() {}
}
