// Stand-in for Fabric API's ScreenEvents: AFTER_INIT fired by Screen.init(client, w, h); remove(screen) gives the
// screen's own event, fired by setScreen when that screen is replaced.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_437;

public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = Event.create(l -> (c, s, w, h) -> { for (AfterInit a : l) a.afterInit(c, s, w, h); });
    private static final Map<class_437, Event<Remove>> REMOVE = new WeakHashMap<>();

    private ScreenEvents() {}

    public static Event<Remove> remove(class_437 screen) {
        return REMOVE.computeIfAbsent(screen, s -> Event.create(l -> x -> { for (Remove r : l) r.onRemove(x); }));
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface Remove {
        void onRemove(class_437 screen);
    }
}
