// Stand-in for Minecraft's Sprite (class_1058), 1.21.1: a named sprite covering its whole atlas (UV 0..1).
package net.minecraft;

public class class_1058 {
    private final class_2960 atlas, id;

    public class_1058(class_2960 atlas, class_2960 id) {
        this.atlas = atlas;
        this.id = id;
    }

    public float method_4594() { return 0f; }   // getMinU
    public float method_4593() { return 0f; }   // getMinV
    public float method_4577() { return 1f; }   // getMaxU
    public float method_4575() { return 1f; }   // getMaxV

    @Override public String toString() { return atlas + "/" + id; }
}
