// Stand-in for Minecraft's Transformation (class_804), 1.21.1: only what the mod uses.
package net.minecraft;

import org.joml.Vector3f;

public class class_804 {
    public final Vector3f field_4287;   // rotation
    public final Vector3f field_4286;   // translation
    public final Vector3f field_4285;   // scale

    public class_804(Vector3f rotation, Vector3f translation, Vector3f scale) {
        this.field_4287 = rotation;
        this.field_4286 = translation;
        this.field_4285 = scale;
    }
}
