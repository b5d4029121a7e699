// Stand-in for Minecraft's MatrixStack (class_4587), 1.21.1: only what the mod calls; a real JOML stack of
// position and normal matrices, as vanilla keeps them.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionf;

public class class_4587 {
    private final Deque<class_4665> pile = new ArrayDeque<>();

    public class_4587() {
        pile.add(new class_4665(new Matrix4f(), new Matrix3f()));
    }

    public void method_22904(double x, double y, double z) { method_46416((float) x, (float) y, (float) z); }   // translate

    public void method_46416(float x, float y, float z) { pile.getLast().position.translate(x, y, z); }   // translate

    public void method_22905(float x, float y, float z) {   // scale
        class_4665 e = pile.getLast();
        e.position.scale(x, y, z);
        if (Math.abs(x) == Math.abs(y) && Math.abs(y) == Math.abs(z)) {
            if (x < 0f || y < 0f || z < 0f) e.normal.scale(Math.signum(x), Math.signum(y), Math.signum(z));
        } else {
            // Unlike vanilla, no canSkipNormalization flag is kept or cleared.
            e.normal.scale(1f / x, 1f / y, 1f / z);
        }
    }

    public void method_22907(Quaternionf q) {   // multiply
        class_4665 e = pile.getLast();
        e.position.rotate(q);
        e.normal.rotate(q);
    }

    public void method_34425(Matrix4f m) {   // multiplyPositionMatrix
        class_4665 e = pile.getLast();
        e.position.mul(m);
        if ((m.properties() & Matrix4fc.PROPERTY_TRANSLATION) == 0) e.normal.set(e.position).invert().transpose();
    }

    public void method_22903() {   // push
        class_4665 e = pile.getLast();
        pile.addLast(new class_4665(new Matrix4f(e.position), new Matrix3f(e.normal)));
    }

    public void method_22909() { pile.removeLast(); }   // pop

    public class_4665 method_23760() { return pile.getLast(); }   // peek

    /** Entry. */
    public static final class class_4665 {
        final Matrix4f position;
        final Matrix3f normal;

        class_4665(Matrix4f position, Matrix3f normal) {
            this.position = position;
            this.normal = normal;
        }

        public Matrix4f method_23761() { return position; }   // getPositionMatrix
        public Matrix3f method_23762() { return normal; }     // getNormalMatrix
    }
}
