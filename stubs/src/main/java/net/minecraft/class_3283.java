// Stand-in for Minecraft's ResourcePackManager (class_3283), 1.21.1: the enabled pack ids, settable.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class class_3283 {
    private final List<String> enabled = new ArrayList<>(List.of("vanilla"));

    /**
     * This is the live list, so callers may change it; vanilla returns a fresh, immutable
     * collection.
     */
    public Collection<String> method_29210() { return enabled; } // getEnabledIds
}
