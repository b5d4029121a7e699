// Stand-in for Minecraft's SlabType (class_2771), 1.21.1.
package net.minecraft;

public enum class_2771 implements class_3542 {
    field_12679, // TOP
    field_12681, // BOTTOM
    field_12682; // DOUBLE

    @Override
    public String method_15434() { return new String[]{"top", "bottom", "double"}[ordinal()]; }
}
