// Stand-in for Minecraft's ClientPlayPacketListener (class_2602), 1.21.1.
package net.minecraft;

public interface class_2602 extends class_2547 {
}
