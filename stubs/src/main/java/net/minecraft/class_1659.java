// Stand-in for Minecraft's ChatVisibility (class_1659), 1.21.1.
package net.minecraft;

public enum class_1659 {
    field_7538, // FULL
    field_7539, // SYSTEM
    field_7536  // HIDDEN
}
