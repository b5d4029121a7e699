// Stand-in for Minecraft's Packet (class_2596), 1.21.1: a type only (the stand-in never sends vanilla packets).
package net.minecraft;

public interface class_2596<T extends class_2547> {
}
