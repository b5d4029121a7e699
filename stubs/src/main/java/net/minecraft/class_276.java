// Stand-in for Minecraft's Framebuffer (class_276), 1.21.1: only what the mod calls; inert, no GL.
package net.minecraft;

public class class_276 {
    public void method_29329(class_276 autre) {}   // copyDepthFrom
    public void method_1235(boolean viewport) {}   // beginWrite
}
