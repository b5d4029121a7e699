// Stand-in for Minecraft's BlockEntityRenderer (class_827), 1.21.1: only what the mod uses; defaults as vanilla.
package net.minecraft;

public interface class_827<T extends class_2586> {
    void method_3569(T entite, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay);   // render

    default boolean method_3563(T entite) { return false; }   // rendersOutsideBoundingBox
    default int method_33893() { return 64; }                 // getRenderDistance

    default boolean method_33892(T entite, class_243 pos) {   // isInRenderDistance
        double d = method_33893();
        return class_243.method_24953(entite.method_11016()).method_1025(pos) < d * d;
    }
}
