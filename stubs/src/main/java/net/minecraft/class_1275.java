// Stand-in for Minecraft's Nameable (class_1275), 1.21.1: only what the mod calls.
package net.minecraft;

public interface class_1275 {
    class_2561 method_5477(); // getName

    default class_2561 method_5797() { return null; }                  // getCustomName
    default boolean method_16914() { return method_5797() != null; }   // hasCustomName
}
