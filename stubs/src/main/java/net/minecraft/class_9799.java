// Stand-in for Minecraft's BufferAllocator (class_9799), 1.21.1: no native memory.
package net.minecraft;

public class class_9799 implements AutoCloseable {
    /**
     * The size is ignored and nothing is allocated.
     */
    public class_9799(int size) { }

    @Override public void close() {}
}
