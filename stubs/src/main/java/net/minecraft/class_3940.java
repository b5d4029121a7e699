// Stand-in for Minecraft's BillboardParticle (class_3940), 1.21.1: only what the mod uses; drawing is inert.
package net.minecraft;

import org.joml.Quaternionf;

public abstract class class_3940 extends class_703 {
    protected float field_17867;   // scale

    protected class_3940(class_638 monde, double x, double y, double z) {
        super(monde, x, y, z);
        field_17867 = 0.1f * (field_3840.method_43057() * 0.5f + 0.5f) * 2.0f;
    }

    public class_8981 method_55245() {   // getRotator: faces the camera
        return (q, camera, tickDelta) -> q.set(camera.method_23767());
    }

    @Override
    public void method_3074(class_4588 vc, class_4184 camera, float tickDelta) {   // buildGeometry
        Quaternionf q = new Quaternionf();
        method_55245().method_55248(q, camera, tickDelta);
        method_60373(vc, camera, q, tickDelta);
    }

    /**
     * Draws nothing here; vanilla emits the particle's quad to the consumer.
     */
    protected void method_60373(class_4588 vc, class_4184 camera, Quaternionf rotation, float tickDelta) {}   // render

    /** Rotator. */
    @FunctionalInterface
    public interface class_8981 {
        void method_55248(Quaternionf q, class_4184 camera, float tickDelta);   // setRotation
    }
}
