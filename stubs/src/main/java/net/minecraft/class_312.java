// Stand-in for Minecraft's Mouse (class_312), 1.21.1: the last frame's position (a mixin target).
package net.minecraft;

public class class_312 {
    public double x, y;

    /**
     * The client is ignored here; vanilla's Mouse keeps it.
     */
    public class_312(class_310 client) {}
}
