// Stand-in for Fabric API's HudRenderCallback: fired by the client stand-in's frame (image()) unless the HUD is hidden.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@FunctionalInterface
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = Event.create(l -> (ctx, t) -> { for (HudRenderCallback h : l) h.onHudRender(ctx, t); });

    void onHudRender(class_332 drawContext, class_9779 tickCounter);
}
