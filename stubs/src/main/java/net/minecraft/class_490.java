// Stand-in for Minecraft's InventoryScreen (class_490), 1.21.1: an empty screen; drawEntity draws nothing.
package net.minecraft;

public class class_490 extends class_437 {
    public class_490(class_1657 player) { super(class_2561.method_43471("container.crafting")); }

    /**
     * Draws nothing here, while Minecraft renders the entity inside the given box.
     */
    public static void method_2486(class_332 context, int x1, int y1, int x2, int y2, int size, float f,
            float mouseX, float mouseY, class_1309 entity) {}
}
