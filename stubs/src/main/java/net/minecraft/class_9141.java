// Stand-in for Minecraft's PacketDecoder (class_9141), 1.21.1.
package net.minecraft;

@FunctionalInterface
public interface class_9141<I, T> {
    T decode(I buf);
}
