// Stand-in for Minecraft's ParticleEffect (class_2394), 1.21.1.
package net.minecraft;

/**
 * No methods are declared here; Minecraft's ParticleEffect declares getType.
 */
public interface class_2394 {
}
