// Stand-in for Minecraft's DustParticleEffect (class_2390), 1.21.1.
package net.minecraft;

import org.joml.Vector3f;

public class class_2390 implements class_2394 {
    public static final class_2396<class_2390> TYPE = new class_2396<>(false) {};

    private final Vector3f color;
    private final float scale;

    public class_2390(Vector3f color, float scale) {
        this.color = color;
        this.scale = scale;
    }

    @Override
    public class_2396<class_2390> method_10295() { return TYPE; }
}
