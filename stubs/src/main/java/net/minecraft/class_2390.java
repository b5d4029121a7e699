// Stand-in for Minecraft's DustParticleEffect (class_2390), 1.21.1.
package net.minecraft;

import org.joml.Vector3f;

public class class_2390 implements class_2394 {
    /**
     * Color and scale are dropped here; Minecraft's DustParticleEffect stores them.
     */
    public class_2390(Vector3f color, float scale) {
    }
}
