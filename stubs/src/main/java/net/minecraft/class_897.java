// Stand-in for Minecraft's EntityRenderer (class_897), 1.21.1: only what the mod uses; draws nothing.
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    protected class_897(class_5617.class_5618 ctx) {}

    public abstract class_2960 method_3931(T entite);   // getTexture

    public void method_3936(T entite, float lacet, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {}   // render
    /**
     * Always true here, unlike Minecraft, which culls by distance and by the frustum.
     */
    public boolean method_3933(T entite, class_4604 frustum, double x, double y, double z) { return true; }   // shouldRender
    protected float method_55831(T entite) { return 0f; }   // getShadowRadius
}
