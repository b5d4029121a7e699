// Stand-in for Minecraft's VertexConsumer (class_4588), 1.21.1: only what the mod calls; every call is inert.
package net.minecraft;

import org.joml.Matrix4f;

public interface class_4588 {
    default class_4588 method_22912(float x, float y, float z) { return this; }                 // vertex
    default class_4588 method_22918(Matrix4f m, float x, float y, float z) { return method_22912(x, y, z); }   // vertex
    default class_4588 method_1336(int r, int g, int b, int a) { return this; }                 // color
    default class_4588 method_22915(float r, float g, float b, float a) { return this; }        // color
    default class_4588 method_39415(int argb) { return this; }                                  // color
    default class_4588 method_22913(float u, float v) { return this; }                          // texture
    default class_4588 method_22922(int overlay) { return this; }                               // overlay
    default class_4588 method_60803(int light) { return this; }                                 // light
    default class_4588 method_60831(class_4587.class_4665 e, float x, float y, float z) { return this; }   // normal
    /**
     * Calls only vertex here; vanilla also chains color, texture, overlay, light and normal.
     */
    default void method_23919(float x, float y, float z, int color, float u, float v, int overlay, int light,
                              float nx, float ny, float nz) { method_22912(x, y, z); }           // vertex
}
