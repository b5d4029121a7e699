// Stand-in for Minecraft's ClickableWidget (class_339), 1.21.1: position and height.
package net.minecraft;

public abstract class class_339 implements class_4068, class_364, class_8021 {
    protected int x, y, height;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.height = height;
    }

    @Override public void method_46421(int x) { this.x = x; }   // setX
    /**
     * Empty here; vanilla ClickableWidget stores the new width.
     */
    public void method_25358(int width) { }  // setWidth
}
