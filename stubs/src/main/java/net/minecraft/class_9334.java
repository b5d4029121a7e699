// Stand-in for Minecraft's DataComponentTypes (class_9334), 1.21.1: only the types the mod names.
package net.minecraft;

/**
 * These keys are plain objects, not entered in Minecraft's component registry.
 */
public final class class_9334 {
    private class_9334() {}

    public static final class_9331<class_2561> field_49631 = new class_9331<>("minecraft:custom_name");               // CUSTOM_NAME
    public static final class_9331<class_9300> field_49630 = new class_9331<>("minecraft:unbreakable");              // UNBREAKABLE
    public static final class_9331<Boolean> field_49641 = new class_9331<>("minecraft:enchantment_glint_override");   // ENCHANTMENT_GLINT_OVERRIDE
    public static final class_9331<class_9424> field_50077 = new class_9331<>("minecraft:tool");                      // TOOL
}
