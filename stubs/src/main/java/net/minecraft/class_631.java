// Stand-in for Minecraft's ClientChunkManager (class_631), 1.21.1: a chunk is loaded when the client world says so.
package net.minecraft;

public class class_631 extends class_2802 {
    private final class_638 world;

    public class_631(class_638 world) { this.world = world; }

    @Override public boolean method_12123(int x, int z) { return world.method_8393(x, z); }   // isChunkLoaded
}
