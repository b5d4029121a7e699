// Stand-in for Minecraft's PacketListener (class_2547), 1.21.1: only what the mod calls.
package net.minecraft;

public interface class_2547 {
}
