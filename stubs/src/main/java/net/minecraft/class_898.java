// Stand-in for Minecraft's EntityRenderDispatcher (class_898), 1.21.1: a mixin target; nothing calls it.
package net.minecraft;

public class class_898 {
}
