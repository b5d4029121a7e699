// Stand-in for Minecraft's EntityPose (class_4050), 1.21.1: only what the mod calls.
package net.minecraft;

public enum class_4050 {
    /** STANDING */
    field_18076
}
