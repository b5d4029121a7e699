// Stand-in for Fabric API's ClientPlayerBlockBreakEvents: a run fires AFTER through invoker() when the player breaks a block.
package net.fabricmc.fabric.api.event.client.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_638;
import net.minecraft.class_746;

public final class ClientPlayerBlockBreakEvents {
    public static final Event<After> AFTER = Event.create(l -> (w, p, pos, st) -> { for (After a : l) a.afterBlockBreak(w, p, pos, st); });

    private ClientPlayerBlockBreakEvents() {}

    @FunctionalInterface
    public interface After {
        void afterBlockBreak(class_638 world, class_746 player, class_2338 pos, class_2680 state);
    }
}
