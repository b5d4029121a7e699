// Stand-in for Minecraft's DynamicRegistryManager (class_5455), 1.21.1: a lookup handle; the static registries are class_7923.
package net.minecraft;

public interface class_5455 extends class_7225.class_7874 {
    class_6890 field_40585 = new class_6890() {}; // EMPTY

    /** DynamicRegistryManager.Immutable */
    interface class_6890 extends class_5455 {
    }
}
