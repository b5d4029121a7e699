// Stand-in for Fabric API's WorldRenderEvents (fabric-rendering-v1): only the events the mod uses; a harness fires
// them through invoker() with a WorldRenderContext.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;

public final class WorldRenderEvents {
    public static final Event<Start> START = Event.create(l -> c -> { for (Start s : l) s.onStart(c); });
    public static final Event<AfterSetup> AFTER_SETUP = Event.create(l -> c -> { for (AfterSetup s : l) s.afterSetup(c); });
    public static final Event<BeforeEntities> BEFORE_ENTITIES = Event.create(l -> c -> { for (BeforeEntities s : l) s.beforeEntities(c); });
    public static final Event<AfterEntities> AFTER_ENTITIES = Event.create(l -> c -> { for (AfterEntities s : l) s.afterEntities(c); });
    public static final Event<DebugRender> BEFORE_DEBUG_RENDER = Event.create(l -> c -> { for (DebugRender s : l) s.beforeDebugRender(c); });
    public static final Event<End> END = Event.create(l -> c -> { for (End s : l) s.onEnd(c); });

    private WorldRenderEvents() {}

    @FunctionalInterface public interface Start { void onStart(WorldRenderContext context); }
    @FunctionalInterface public interface AfterSetup { void afterSetup(WorldRenderContext context); }
    @FunctionalInterface public interface BeforeEntities { void beforeEntities(WorldRenderContext context); }
    @FunctionalInterface public interface AfterEntities { void afterEntities(WorldRenderContext context); }
    @FunctionalInterface public interface DebugRender { void beforeDebugRender(WorldRenderContext context); }
    @FunctionalInterface public interface End { void onEnd(WorldRenderContext context); }
}
