// Stand-in for Minecraft's ChunkManager (class_2802), 1.21.1: every chunk counts as loaded unless a subclass says otherwise.
package net.minecraft;

public abstract class class_2802 {
    public boolean method_12123(int x, int z) { return true; } // isChunkLoaded
}
