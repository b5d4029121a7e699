// Stand-in for Minecraft's InGameHud (class_329), 1.21.1: its tick count (HUD callbacks are fired by the client's frame).
package net.minecraft;

public class class_329 {
    int ticks;

    /**
     * The client is ignored here.
     */
    public class_329(class_310 client) { }

    public int method_1738() { return ticks; }  // getTicks
}
