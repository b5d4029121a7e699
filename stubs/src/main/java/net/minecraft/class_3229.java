// Stand-in for Minecraft's FlatChunkGeneratorLayer (class_3229), 1.21.1: a thickness of one block, bottom up.
package net.minecraft;

public class class_3229 {
    final int thickness;
    final class_2248 block;

    public class_3229(int thickness, class_2248 block) {
        this.thickness = thickness;
        this.block = block;
    }
}
