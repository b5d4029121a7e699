// Stand-in for Minecraft's Resource (class_3298), 1.21.1: bytes behind an input stream.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;

public class class_3298 {
    private final InputSupplier supplier;

    /**
     * No pack or metadata here, unlike vanilla's Resource.
     */
    public class_3298(InputSupplier supplier) { this.supplier = supplier; }

    public InputStream method_14482() throws IOException { return supplier.get(); } // getInputStream

    @FunctionalInterface
    public interface InputSupplier {
        InputStream get() throws IOException;
    }
}
