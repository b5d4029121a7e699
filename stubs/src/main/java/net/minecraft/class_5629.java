// Stand-in for Minecraft's PlayerAssociatedNetworkHandler (class_5629), 1.21.1: only what the mod calls.
package net.minecraft;

public interface class_5629 {
    /** getPlayer */
    class_3222 method_32311();
}
