// Stand-in for Minecraft's PistonBehavior (class_3619), 1.21.1: only the constant the mod names.
package net.minecraft;

public enum class_3619 {
    field_15972
}
