// Stand-in for Minecraft's BackgroundRenderer (class_758), 1.21.1: only what the mod calls; inert.
package net.minecraft;

public class class_758 {
    /**
     * Does nothing, unlike Minecraft, which moves the fog start out of reach.
     */
    public static void method_23792() {}   // clearFog
}
