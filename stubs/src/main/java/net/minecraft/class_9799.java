// Stand-in for Minecraft's BufferAllocator (class_9799), 1.21.1: no native memory; the size is kept.
package net.minecraft;

public class class_9799 implements AutoCloseable {
    public final int taille;

    public class_9799(int size) { this.taille = size; }

    @Override public void close() {}
}
