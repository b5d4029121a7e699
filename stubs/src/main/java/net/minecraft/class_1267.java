// Stand-in for Minecraft's Difficulty (class_1267), 1.21.1: only the constant the mod names.
package net.minecraft;

public enum class_1267 {
    field_5801 // PEACEFUL
}
