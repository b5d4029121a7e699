// Stand-in for Minecraft's DimensionTypes (class_7134), 1.21.1: only the key the mod names.
package net.minecraft;

public final class class_7134 {
    private class_7134() {}

    public static final class_5321<class_2874> field_37666 = class_5321.method_29179(class_7924.field_41241, class_2960.method_60656("overworld")); // OVERWORLD
}
