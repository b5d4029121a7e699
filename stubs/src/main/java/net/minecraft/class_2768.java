// Stand-in for Minecraft's RailShape (class_2768), 1.21.1: only the shape the mod names.
package net.minecraft;

public enum class_2768 implements class_3542 {
    field_12674; // EAST_WEST

    @Override
    public String method_15434() { return "east_west"; }
}
