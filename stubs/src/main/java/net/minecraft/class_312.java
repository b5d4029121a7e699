// Stand-in for Minecraft's Mouse (class_312), 1.21.1: the last frame's position and the wheel (a mixin target).
package net.minecraft;

public class class_312 {
    private final class_310 client;
    public double x, y;

    public class_312(class_310 client) { this.client = client; }

    /** onMouseScroll: the wheel goes to the current screen at the mouse position. */
    public void method_1598(long window, double horizontal, double vertical) {
        if (client.field_1755 != null) client.field_1755.method_25401(x, y, horizontal, vertical);
    }
}
