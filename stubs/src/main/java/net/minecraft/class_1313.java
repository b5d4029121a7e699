// Stand-in for Minecraft's MovementType (class_1313), 1.21.1: only what the mod calls.
package net.minecraft;

public enum class_1313 {
    /** SELF */
    field_6308
}
