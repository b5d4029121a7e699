// Stand-in for Minecraft's VertexBuffer (class_291), 1.21.1: only what the mod calls; inert, no GL.
package net.minecraft;

public class class_291 implements AutoCloseable {
    private boolean ferme;

    public class_291(class_8555 usage) {}

    public void method_1353() {}                  // bind
    public static void method_1354() {}           // unbind
    public void method_1352(class_9801 tampon) {} // upload
    public boolean method_43444() { return ferme; } // isClosed
    public void method_35665() {}                 // draw
    @Override public void close() { ferme = true; }

    /** Usage. */
    public enum class_8555 {
        field_44793   // STATIC
    }
}
