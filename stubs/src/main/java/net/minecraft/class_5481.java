// Stand-in for Minecraft's OrderedText (class_5481), 1.21.1: a walk over styled code points.
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    boolean accept(class_5224 visitor);
}
