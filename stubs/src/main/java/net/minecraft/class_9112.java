// Stand-in for Minecraft's CookieStorage (class_9112), 1.21.1: only the type.
package net.minecraft;

public record class_9112() {}
