// Stand-in for Fabric API's WorldRenderContext (fabric-rendering-v1): only what the mod calls; a harness implements it.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_638;
import net.minecraft.class_9779;
import org.joml.Matrix4f;

public interface WorldRenderContext {
    class_4184 camera();
    class_4587 matrixStack();
    class_638 world();
    class_4597 consumers();
    class_9779 tickCounter();
    Matrix4f positionMatrix();
    Matrix4f projectionMatrix();
}
