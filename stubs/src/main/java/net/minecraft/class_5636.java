// Stand-in for Minecraft's CameraSubmersionType (class_5636), 1.21.1: only the constant the mod names.
package net.minecraft;

public enum class_5636 {
    field_27888
}
