// Stand-in for Minecraft's EntityRendererFactory (class_5617), 1.21.1.
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T> method_32166(class_5618 ctx);   // create

    /** Context: carries nothing here. */
    class class_5618 {
        public class_5618() {}
    }
}
