// Stand-in for Minecraft's AbstractTeam (class_270), 1.21.1: the rule enums, only the constants the mod names.
package net.minecraft;

public abstract class class_270 {
    /** AbstractTeam.CollisionRule */
    public enum class_271 {
        field_1435 // NEVER
    }

    /** AbstractTeam.VisibilityRule */
    public enum class_272 {
        field_1443 // NEVER
    }
}
