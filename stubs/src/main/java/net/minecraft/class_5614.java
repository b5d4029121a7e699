// Stand-in for Minecraft's BlockEntityRendererFactory (class_5614), 1.21.1.
package net.minecraft;

@FunctionalInterface
public interface class_5614<T extends class_2586> {
    class_827<T> method_32144(class_5615 ctx);   // create

    /** Context: carries nothing here. */
    class class_5615 {
        public class_5615() {}
    }
}
