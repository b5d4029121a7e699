// Stand-in for Minecraft's SkinTextures (class_8685), 1.21.1: the skin texture only.
package net.minecraft;

public final class class_8685 {
    final class_2960 texture;

    public class_8685(class_2960 texture) { this.texture = texture; }
}
