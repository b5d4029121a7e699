// Stand-in for Minecraft's NetworkSide (class_2598), 1.21.1.
package net.minecraft;

public enum class_2598 {
    field_11941, // SERVERBOUND
    field_11942  // CLIENTBOUND
}
