// Stand-in for Minecraft's ChunkBuilder (class_846), 1.21.1: only what the mod calls; builds nothing.
package net.minecraft;

public class class_846 {
    public int method_34845() { return 0; }   // getToBatchCount

    /** BuiltChunk. */
    public static class class_851 {
        private final class_2338 origine;

        public class_851(class_2338 origine) { this.origine = origine; }

        public class_2338 method_3670() { return origine; }   // getOrigin
    }
}
