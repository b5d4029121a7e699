// Stand-in for Minecraft's SoundInstance (class_1113), 1.21.1.
package net.minecraft;

public interface class_1113 {
    default boolean method_4785() { return false; }  // shouldAlwaysPlay
}
