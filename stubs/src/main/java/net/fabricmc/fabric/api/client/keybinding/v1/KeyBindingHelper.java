// Stand-in for Fabric API's KeyBindingHelper: bindings are live from construction (see KeyBinding's stand-in); this
// keeps the registered ones.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_304;

public final class KeyBindingHelper {
    /** The bindings registered by mods, in order. */
    public static final List<class_304> ENREGISTREES = new ArrayList<>();

    private KeyBindingHelper() {}

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        // No duplicate check is made here; Fabric API throws IllegalArgumentException when the
        // same binding, or a second one with the same id, is registered.
        ENREGISTREES.add(keyBinding);
        return keyBinding;
    }
}
