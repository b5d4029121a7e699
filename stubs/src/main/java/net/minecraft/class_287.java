// Stand-in for Minecraft's BufferBuilder (class_287), 1.21.1: only what the mod calls. Counts the vertices, keeps nothing.
package net.minecraft;

public class class_287 implements class_4588 {
    private final class_293.class_5596 mode;
    private int sommets;

    public class_287(class_9799 allocateur, class_293.class_5596 mode, class_293 format) { this.mode = mode; }

    @Override public class_4588 method_22912(float x, float y, float z) { sommets++; return this; }   // vertex

    public class_9801 method_60794() {   // endNullable
        if (sommets == 0) return null;
        int n = sommets;
        sommets = 0;
        return new class_9801(new class_9801.class_4574(n, mode == class_293.class_5596.field_27382 ? n / 4 * 6 : n));
    }

    public class_9801 method_60800() {   // end
        class_9801 b = method_60794();
        if (b == null) throw new IllegalStateException("BufferBuilder was empty");
        return b;
    }
}
