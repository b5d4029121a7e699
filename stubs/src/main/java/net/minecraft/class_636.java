// Stand-in for Minecraft's ClientPlayerInteractionManager (class_636), 1.21.1: the calls are recorded, nothing reaches
// the world (a run may replay them on the stand-in server).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_636 {
    /** One line per call: name and arguments. */
    public final List<String> appels = new ArrayList<>();

    public class_636(class_310 client) { }

    public boolean method_2902(class_2338 pos, class_2350 direction) {   // updateBlockBreakingProgress
        appels.add("casse " + pos + " " + direction);
        // Always false here, while Minecraft reports whether block breaking went on.
        return false;
    }
    public void method_2925() { appels.add("annule"); }                  // cancelBlockBreaking
    public class_1269 method_2896(class_746 player, class_1268 hand, class_3965 hit) {   // interactBlock
        appels.add("utilise " + hand + " " + hit);
        return class_1269.field_5811;
    }
    public class_1269 method_2905(class_1657 player, class_1297 entity, class_1268 hand) {   // interactEntity
        appels.add("entite " + entity + " " + hand);
        return class_1269.field_5811;
    }
    public boolean method_2910(class_2338 pos, class_2350 direction) {   // attackBlock
        appels.add("frappe " + pos + " " + direction);
        return false;
    }
}
