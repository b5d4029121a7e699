// Stand-in for Minecraft's VertexConsumerProvider (class_4597), 1.21.1: only what the mod calls.
package net.minecraft;

public interface class_4597 {
    class_4588 getBuffer(class_1921 couche);

    /** Immediate: hands out one inert buffer for every layer. */
    class class_4598 implements class_4597 {
        private final class_287 tampon = new class_287(null, class_293.class_5596.field_27382, class_290.field_1580);

        @Override public class_4588 getBuffer(class_1921 couche) { return tampon; }
    }
}
