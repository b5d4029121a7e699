// Stand-in for Minecraft's BuiltBuffer (class_9801), 1.21.1: only what the mod calls.
package net.minecraft;

public class class_9801 implements AutoCloseable {
    private final class_4574 parametres;

    public class_9801(class_4574 parametres) { this.parametres = parametres; }

    public class_4574 method_60822() { return parametres; }   // getDrawParameters
    /**
     * Nothing is freed, and no vertex or index data is held.
     */
    @Override public void close() {}

    /** DrawParameters(vertexCount, indexCount). */
    public record class_4574(int comp_749, int comp_750) {}
}
