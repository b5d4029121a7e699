// Stand-in for Minecraft's VoxelShape (class_265), 1.21.1: only what the mod calls; a shape is empty or one box.
package net.minecraft;

public class class_265 {
    private final class_238 box;

    class_265(class_238 box) { this.box = box; }

    public boolean method_1110() { return box == null; } // isEmpty
}
