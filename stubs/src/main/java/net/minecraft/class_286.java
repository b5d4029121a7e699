// Stand-in for Minecraft's BufferRenderer (class_286), 1.21.1: only what the mod calls; draws nothing.
package net.minecraft;

public class class_286 {
    public static void method_43433(class_9801 tampon) {}   // drawWithGlobalProgram
}
