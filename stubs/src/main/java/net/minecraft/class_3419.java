// Stand-in for Minecraft's SoundCategory (class_3419), 1.21.1: only the categories the mod names.
package net.minecraft;

public enum class_3419 {
    field_15248, // PLAYERS
    field_15245, // BLOCKS
    field_15256, // AMBIENT
    field_15254  // NEUTRAL
}
