// Stand-in for Minecraft's FlatChunkGenerator (class_2897), 1.21.1: carries its layers to the world that uses it.
package net.minecraft;

public class class_2897 extends class_2794 {
    private final class_3232 config;

    public class_2897(class_3232 config) { this.config = config; }

    public class_3232 method_12379() { return config; } // getConfig
}
