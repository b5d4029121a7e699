// Stand-in for Minecraft's AbstractParentElement (class_362), 1.21.1.
package net.minecraft;

public abstract class class_362 implements class_4069 {}
