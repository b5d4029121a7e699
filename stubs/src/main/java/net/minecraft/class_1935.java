// Stand-in for Minecraft's ItemConvertible (class_1935), 1.21.1.
package net.minecraft;

public interface class_1935 {
    class_1792 method_8389(); // asItem
}
