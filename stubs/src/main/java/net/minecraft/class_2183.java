// Stand-in for Minecraft's EntityAnchorArgumentType (class_2183), 1.21.1: only the anchor the mod uses.
package net.minecraft;

public class class_2183 {
    /** EntityAnchor */
    public enum class_2184 {
        /** EYES */
        field_9851
    }
}
