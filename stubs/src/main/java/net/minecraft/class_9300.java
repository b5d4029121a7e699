// Stand-in for Minecraft's UnbreakableComponent (class_9300), 1.21.1.
package net.minecraft;

public record class_9300(boolean showInTooltip) {}
