// Stand-in for Minecraft's Properties (class_2741), 1.21.1: only the constants the mod names.
package net.minecraft;

public final class class_2741 {
    private class_2741() {}

    public static final class_2754<class_2756> field_12533 = class_2754.method_11850("half", class_2756.class); // DOUBLE_BLOCK_HALF
    public static final class_2754<class_2350.class_2351> field_12496 = class_2754.method_11850("axis", class_2350.class_2351.class); // AXIS
}
