// Stand-in for Minecraft's ParticleType (class_2396), 1.21.1: a type marker.
package net.minecraft;

public abstract class class_2396<T extends class_2394> {
    /**
     * alwaysShow is dropped here; Minecraft's ParticleType keeps it for shouldAlwaysSpawn.
     */
    protected class_2396(boolean alwaysShow) { }
}
