// Stand-in for Minecraft's Heightmap (class_2902), 1.21.1: only the Type the mod names.
package net.minecraft;

public class class_2902 {
    /** Heightmap.Type */
    public enum class_2903 {
        field_13197
    }
}
