// Stand-in for Minecraft's ChunkGenerator (class_2794), 1.21.1: a type only.
package net.minecraft;

public abstract class class_2794 {}
