// Stand-in for Minecraft's AbstractServerCommandSource (class_8839), 1.21.1: only what the mod calls.
package net.minecraft;

public interface class_8839 {
    /** hasPermissionLevel */
    boolean method_9259(int level);
}
