// Stand-in for Minecraft's AbstractTexture (class_1044), 1.21.1: no GL texture behind it.
package net.minecraft;

public class class_1044 {}
