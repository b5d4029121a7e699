// Stand-in for Minecraft's PlayerListHud (class_355), 1.21.1: the entries come from the network handler; render draws
// nothing. A mixin target.
package net.minecraft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class class_355 {
    private final class_310 client;

    public class_355(class_310 client, class_329 inGameHud) { this.client = client; }

    /** collectPlayerEntries: the listed entries by name, at most 80. */
    protected List<class_640> method_48213() {
        class_634 h = client.method_1562();
        if (h == null) return new ArrayList<>();
        List<class_640> r = new ArrayList<>(h.entrees);
        r.sort(Comparator.comparing(e -> e.method_2966().getName(), String.CASE_INSENSITIVE_ORDER));
        return r.size() > 80 ? new ArrayList<>(r.subList(0, 80)) : r;
    }

    public void method_1919(class_332 context, int scaledWindowWidth, class_269 scoreboard, class_266 objective) {}  // render
}
