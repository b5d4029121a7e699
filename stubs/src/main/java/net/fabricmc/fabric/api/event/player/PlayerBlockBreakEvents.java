// Stand-in for Fabric API's PlayerBlockBreakEvents: BEFORE stops at the first listener that returns false (break cancelled).
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

public final class PlayerBlockBreakEvents {
    public static final Event<Before> BEFORE = Event.create(l -> (w, p, pos, st, be) -> {
        for (Before c : l) if (!c.beforeBlockBreak(w, p, pos, st, be)) return false;
        return true;
    });

    @FunctionalInterface
    public interface Before {
        boolean beforeBlockBreak(class_1937 world, class_1657 player, class_2338 pos, class_2680 state, class_2586 blockEntity);
    }

    private PlayerBlockBreakEvents() {}
}
