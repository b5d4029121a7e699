// Stand-in for Minecraft's EquipmentSlot (class_1304), 1.21.1: only what the mod calls.
package net.minecraft;

/**
 * Only MAINHAND exists in this stub; vanilla also has OFFHAND, FEET, LEGS, CHEST, HEAD and BODY.
 */
public enum class_1304 {
    /** MAINHAND */
    field_6173
}
