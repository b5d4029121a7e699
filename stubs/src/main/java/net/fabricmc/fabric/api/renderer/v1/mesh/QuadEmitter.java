// Stand-in for Fabric API's QuadEmitter (fabric-renderer-api-v1): only what the mod calls.
package net.fabricmc.fabric.api.renderer.v1.mesh;

import net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial;
import net.minecraft.class_1058;
import net.minecraft.class_2350;

public interface QuadEmitter {
    QuadEmitter pos(int vertexIndex, float x, float y, float z);
    QuadEmitter uv(int vertexIndex, float u, float v);
    QuadEmitter color(int c0, int c1, int c2, int c3);
    QuadEmitter lightmap(int b0, int b1, int b2, int b3);
    QuadEmitter material(RenderMaterial material);
    QuadEmitter spriteBake(class_1058 sprite, int bakeFlags);
    QuadEmitter square(class_2350 nominalFace, float left, float bottom, float right, float top, float depth);
    QuadEmitter emit();
}
