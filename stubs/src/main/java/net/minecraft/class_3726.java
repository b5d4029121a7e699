// Stand-in for Minecraft's ShapeContext (class_3726), 1.21.1: a marker type.
package net.minecraft;

public interface class_3726 {}
