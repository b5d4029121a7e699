// Stand-in for Minecraft's Window (class_1041), 1.21.1: a size and a GUI scale, no native window (handle 0).
package net.minecraft;

public final class class_1041 {
    private int width, height;
    private double scaleFactor;

    public class_1041(int width, int height, double scaleFactor) {
        this.width = width;
        this.height = height;
        this.scaleFactor = scaleFactor;
    }

    public void method_36813(int width, int height) { this.width = width; this.height = height; }  // setWindowedSize
    public int method_4486() { return (int) Math.ceil(width / scaleFactor); }                    // getScaledWidth
    public int method_4502() { return (int) Math.ceil(height / scaleFactor); }                   // getScaledHeight
    /**
     * Always 0 here, whereas Window returns its GLFW window handle.
     */
    public long method_4490() { return 0L; }                                                     // getHandle
    public int method_4489() { return width; }                                                   // getFramebufferWidth
    public int method_4506() { return height; }                                                  // getFramebufferHeight
    public int method_4480() { return width; }                                                   // getWidth
    public int method_4507() { return height; }                                                  // getHeight
}
