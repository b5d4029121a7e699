// Stand-in for Minecraft's PlayerSkinDrawer (class_7532), 1.21.1: the face is recorded as a texture drawn.
package net.minecraft;

public final class class_7532 {
    private class_7532() {}

    public static void method_52722(class_332 context, class_8685 textures, int x, int y, int size) {
        // Draws only the face region, unlike Minecraft, which also draws the hat layer over it.
        context.method_25290(textures.texture, x, y, 8f, 8f, size, size, 64, 64);
    }
}
