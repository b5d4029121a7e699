// Stand-in for Minecraft's RegistryWrapper (class_7225), 1.21.1: types only (the mod passes lookups through).
package net.minecraft;

public interface class_7225<T> {
    /** RegistryWrapper.WrapperLookup */
    interface class_7874 {
    }
}
