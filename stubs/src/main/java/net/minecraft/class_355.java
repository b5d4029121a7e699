// Stand-in for Minecraft's PlayerListHud (class_355), 1.21.1: a mixin target; nothing calls it.
package net.minecraft;

public class class_355 {
}
