// Stand-in for Minecraft's Registries (class_7923), 1.21.1: the registries the mod and its missing classes name.
package net.minecraft;

public final class class_7923 {
    private class_7923() {}

    public static final class_7922<class_2248> field_41175 = new class_2348<>("air", key("block"));               // BLOCK
    public static final class_7922<class_1792> field_41178 = new class_2348<>("air", key("item"));                // ITEM
    public static final class_7922<class_1299<?>> field_41177 = new class_2348<>("pig", key("entity_type"));      // ENTITY_TYPE
    public static final class_2378<class_2591<?>> field_41181 = new class_2370<>(key("block_entity_type"));        // BLOCK_ENTITY_TYPE
    public static final class_2378<class_2396<?>> field_41180 = new class_2370<>(key("particle_type"));           // PARTICLE_TYPE
    public static final class_2378<class_3414> field_41172 = new class_2370<>(key("sound_event"));                // SOUND_EVENT

    private static <T> class_5321<class_2378<T>> key(String path) { return class_5321.method_29180(class_2960.method_60656(path)); }
}
