// Stand-in for Minecraft's DimensionType (class_2874), 1.21.1: a type only (RegistryKeys.DIMENSION_TYPE names it).
package net.minecraft;

public final class class_2874 {
    private class_2874() {}
}
