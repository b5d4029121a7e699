// Stand-in for Minecraft's BlockHitResult (class_3965), 1.21.1: only what the mod calls.
package net.minecraft;

public class class_3965 extends class_239 {
    private final class_2350 side;
    private final class_2338 pos;
    private final boolean missed;

    public class_3965(class_243 pos, class_2350 side, class_2338 blockPos, boolean insideBlock) {
        this(false, pos, side, blockPos, insideBlock);
    }
    private class_3965(boolean missed, class_243 pos, class_2350 side, class_2338 blockPos, boolean insideBlock) {
        super(pos);
        // insideBlock is dropped here; vanilla BlockHitResult keeps it for isInsideBlock.
        this.missed = missed; this.side = side; this.pos = blockPos;
    }

    public class_2338 method_17777() { return pos; }
    public class_2350 method_17780() { return side; }
    @Override public class_240 method_17783() { return missed ? class_240.field_1333 : class_240.field_1332; }
}
