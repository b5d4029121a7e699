// Stand-in for Minecraft's Uniform (class_278), 1.21.1: only what the mod calls; the base setters do nothing.
package net.minecraft;

public class class_278 {
    public void method_1251(float a) {}                              // set
    public void method_1255(float a, float b) {}                     // set
    public void method_1249(float a, float b, float c) {}            // set
    public void method_35657(float a, float b, float c, float d) {}  // set
}
