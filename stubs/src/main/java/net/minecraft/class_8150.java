// Stand-in for Minecraft's InteractionEntity (class_8150), 1.21.1: the type behind EntityType field_42623;
// width, height and response set through NBT are kept as they are and written back.
package net.minecraft;

public class class_8150 extends class_1297 {
    private final class_2487 proprietes = new class_2487();

    public class_8150(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    @Override protected void method_5693(class_2945.class_9222 builder) {}

    @Override
    protected void method_5749(class_2487 nbt) {
        // Width and height are only kept here, never applied to the hit box, which Minecraft sizes
        // from them.
        for (String k : nbt.method_10541()) if (!k.equals("UUID")) proprietes.method_10566(k, nbt.method_10580(k));
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        for (String k : proprietes.method_10541()) nbt.method_10566(k, proprietes.method_10580(k));
    }

    /** canHit: the interaction box takes clicks */
    @Override public boolean method_5863() { return true; }
}
