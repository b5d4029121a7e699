// Stand-in for Minecraft's HeldItemRenderer (class_759), 1.21.1: only what the mod's mixins use; draws nothing.
package net.minecraft;

public class class_759 {
    public void method_22976(float tickDelta, class_4587 matrices, class_4597.class_4598 vertexConsumers,
                             class_746 joueur, int light) {}   // renderItem
}
