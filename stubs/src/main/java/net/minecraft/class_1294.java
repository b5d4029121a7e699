// Stand-in for Minecraft's StatusEffects (class_1294), 1.21.1: only what the mod calls (entries hold their id).
package net.minecraft;

public final class class_1294 {
    /** HASTE */
    public static final class_6880<class_2960> field_5917 = class_6880.method_40223(class_2960.method_60656("haste"));

    private class_1294() {}
}
