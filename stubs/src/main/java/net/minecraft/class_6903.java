// Stand-in for Minecraft's RegistryOps (class_6903), 1.21.1.
package net.minecraft;

import com.mojang.serialization.DynamicOps;

public class class_6903<T> implements DynamicOps<T> {
    /**
     * The delegate and lookup are discarded here, while Minecraft's RegistryOps forwards to the
     * delegate.
     */
    private class_6903(DynamicOps<T> delegate, class_7225.class_7874 lookup) { }

    public static <T> class_6903<T> method_46632(DynamicOps<T> delegate, class_7225.class_7874 lookup) { return new class_6903<>(delegate, lookup); }
}
