// Stand-in for Minecraft's HeldItemRenderer (class_759), 1.21.1: a mixin target; nothing calls it.
package net.minecraft;

public class class_759 {
}
