// Stand-in for Minecraft's ParticleFactory (class_707), 1.21.1.
package net.minecraft;

@FunctionalInterface
public interface class_707<T extends class_2394> {
    class_703 method_3090(T effet, class_638 monde, double x, double y, double z, double vx, double vy, double vz);   // createParticle
}
