// Stand-in for Minecraft's TrackedDataHandlerRegistry (class_2943), 1.21.1: only what the mod calls.
package net.minecraft;

public final class class_2943 {
    /** INTEGER */
    public static final class_2941<Integer> field_13327 = new class_2941<>() {};
    /** BOOLEAN */
    public static final class_2941<Boolean> field_13323 = new class_2941<>() {};

    private class_2943() {}
}
