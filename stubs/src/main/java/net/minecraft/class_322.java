// Stand-in for Minecraft's BlockColorProvider (class_322), 1.21.1: the shape ColorProviderRegistry.BLOCK takes.
package net.minecraft;

@FunctionalInterface
public interface class_322 {
    int method_1693(class_2680 etat, class_1920 vue, class_2338 pos, int teinte);   // getColor
}
