// Stand-in for Minecraft's SpawnGroup (class_1311), 1.21.1: only what the mod calls.
package net.minecraft;

public enum class_1311 {
    /** MISC */
    field_17715
}
