// Stand-in for Minecraft's SoundManager (class_1144), 1.21.1: nothing is heard; every sound played is recorded, and
// tickable ones are ticked with the client until done.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1144 {
    /** Every sound instance played, in order (a run may clear it). */
    public final List<class_1113> joues = new ArrayList<>();
    private final List<class_1117> actifs = new ArrayList<>();

    public void method_4873(class_1113 sound) {   // play
        joues.add(sound);
        if (sound instanceof class_1117 t && !t.method_4793()) actifs.add(t);
    }

    /** Called by the client's tick. */
    void tick() {
        for (class_1117 t : new ArrayList<>(actifs)) {
            t.method_16896();
            if (t.method_4793()) actifs.remove(t);
        }
    }
}
