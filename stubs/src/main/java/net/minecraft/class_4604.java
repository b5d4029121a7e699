// Stand-in for Minecraft's Frustum (class_4604), 1.21.1: only what the mod calls; everything is visible.
package net.minecraft;

import org.joml.Matrix4f;

public class class_4604 {
    public class_4604(Matrix4f positionMatrix, Matrix4f projectionMatrix) {}

    public boolean method_23093(class_238 boite) { return true; }   // isVisible
}
