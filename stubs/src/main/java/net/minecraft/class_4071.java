// Stand-in for Minecraft's Overlay (class_4071), 1.21.1: only the type (getOverlay answers null here).
package net.minecraft;

public abstract class class_4071 {}
