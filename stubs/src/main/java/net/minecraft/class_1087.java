// Stand-in for Minecraft's BakedModel (class_1087), 1.21.1: only what the mod calls.
package net.minecraft;

public interface class_1087 {
    class_809 method_4709();   // getTransformation
}
