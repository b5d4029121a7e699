// Stand-in for Minecraft's RegistryOps (class_6903), 1.21.1: ops plus the registry lookup.
package net.minecraft;

import com.mojang.serialization.DynamicOps;

public class class_6903<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;
    private final class_7225.class_7874 lookup;

    private class_6903(DynamicOps<T> delegate, class_7225.class_7874 lookup) { this.delegate = delegate; this.lookup = lookup; }

    public static <T> class_6903<T> method_46632(DynamicOps<T> delegate, class_7225.class_7874 lookup) { return new class_6903<>(delegate, lookup); }

    public DynamicOps<T> delegate() { return delegate; }
    public class_7225.class_7874 lookup() { return lookup; }
}
