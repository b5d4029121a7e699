// Stand-in for Fantasy's RuntimeWorldHandle.
package xyz.nucleoid.fantasy;

import net.minecraft.class_3218;

public final class RuntimeWorldHandle {
    private final class_3218 world;

    RuntimeWorldHandle(class_3218 world) { this.world = world; }

    public class_3218 asWorld() { return world; }
}
