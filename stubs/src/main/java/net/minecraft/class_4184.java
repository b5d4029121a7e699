// Stand-in for Minecraft's Camera (class_4184), 1.21.1: only what the mod uses. Keeps a position and
// angles (rotation as vanilla computes it); update follows the focused entity.
package net.minecraft;

import org.joml.Quaternionf;

public class class_4184 {
    private double x, y, z;
    private float lacet, tangage;
    private final Quaternionf rotation = new Quaternionf();

    public class_243 method_19326() { return new class_243(x, y, z); }   // getPos
    public Quaternionf method_23767() { return rotation; }               // getRotation
    public float method_19329() { return tangage; }                      // getPitch
    public float method_19330() { return lacet; }                        // getYaw
    public class_5636 method_19334() { return class_5636.field_27888; }  // getSubmersionType: NONE

    /** update: follows the entity's eyes and angles (no interpolation, no third-person distance). */
    public void method_19321(class_1922 zone, class_1297 cible, boolean troisiemePersonne, boolean inverse, float delta) {
        if (cible == null) return;
        method_19325(cible.method_36454(), cible.method_36455());
        method_19327(cible.method_23317(), cible.method_23320(), cible.method_23321());
    }

    protected void method_19325(float lacet, float tangage) {   // setRotation
        this.lacet = lacet;
        this.tangage = tangage;
        // Only the quaternion is kept; vanilla also updates the camera's horizontal, vertical and
        // diagonal direction vectors here.
        rotation.rotationYXZ((float) Math.PI - lacet * ((float) Math.PI / 180f), -tangage * ((float) Math.PI / 180f), 0f);
    }

    protected void method_19327(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }   // setPos
}
