// Stand-in for Minecraft's RotationAxis (class_7833), 1.21.1: only what the mod calls (JOML quaternions).
package net.minecraft;

import org.joml.Quaternionf;

@FunctionalInterface
public interface class_7833 {
    class_7833 field_40714 = r -> new Quaternionf().rotationX(r); // POSITIVE_X
    class_7833 field_40716 = r -> new Quaternionf().rotationY(r); // POSITIVE_Y
    class_7833 field_40718 = r -> new Quaternionf().rotationZ(r); // POSITIVE_Z

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) { return rotation(degrees * (float) (Math.PI / 180.0)); }
}
