// Stand-in for Minecraft's ParticlesMode (class_4066), 1.21.1.
package net.minecraft;

public enum class_4066 {
    field_18197,   // ALL
    field_18198,   // DECREASED
    field_18199    // MINIMAL
}
