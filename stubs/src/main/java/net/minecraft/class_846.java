// Stand-in for Minecraft's ChunkBuilder (class_846), 1.21.1: only what the mod calls; builds nothing.
package net.minecraft;

public class class_846 {
    public int method_34845() { return 0; }   // getToBatchCount

    /** BuiltChunk (none is built here). */
    public abstract static class class_851 {
        public abstract class_2338 method_3670();   // getOrigin
    }
}
