// Stand-in for Minecraft's RegistryKeys (class_7924), 1.21.1: the registry keys the stand-in host needs.
package net.minecraft;

public final class class_7924 {
    private class_7924() {}

    public static final class_5321<class_2378<class_1937>> field_41223 = class_5321.method_29180(class_2960.method_60656("dimension"));       // WORLD
    public static final class_5321<class_2378<class_2874>> field_41241 = class_5321.method_29180(class_2960.method_60656("dimension_type"));  // DIMENSION_TYPE
}
