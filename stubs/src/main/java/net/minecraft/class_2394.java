// Stand-in for Minecraft's ParticleEffect (class_2394), 1.21.1.
package net.minecraft;

public interface class_2394 {
    class_2396<?> method_10295(); // getType
}
