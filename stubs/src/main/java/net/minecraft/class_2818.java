// Stand-in for Minecraft's WorldChunk (class_2818), 1.21.1: a handle on a loaded chunk (blocks live in the world).
package net.minecraft;

public class class_2818 {
    class_2818(class_1937 world, class_1923 pos) {
    }
}
