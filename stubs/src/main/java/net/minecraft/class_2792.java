// Stand-in for Minecraft's ServerPlayPacketListener (class_2792), 1.21.1.
package net.minecraft;

public interface class_2792 extends class_2547 {
}
