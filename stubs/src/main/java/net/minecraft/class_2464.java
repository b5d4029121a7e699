// Stand-in for Minecraft's BlockRenderType (class_2464), 1.21.1.
package net.minecraft;

/**
 * Minecraft's BlockRenderType has ENTITYBLOCK_ANIMATED between these two, so the ordinals differ.
 */
public enum class_2464 {
    field_11455, // INVISIBLE
    field_11458  // MODEL
}
