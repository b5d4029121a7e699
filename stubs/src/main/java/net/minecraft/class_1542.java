// Stand-in for Minecraft's ItemEntity (class_1542), 1.21.1: only what the mod calls.
package net.minecraft;

public class class_1542 extends class_1297 {
    /**
     * Nothing assigns it, so getStack always answers an empty stack.
     */
    private class_1799 stack;

    public class_1542(class_1299<? extends class_1542> type, class_1937 world) {
        super(type, world);
    }

    /** getStack */
    public class_1799 method_6983() { return stack != null ? stack : new class_1799(class_1802.field_8162); }

    /** getItemAge */
    public int method_6985() { return field_6012; }

    @Override protected void method_5693(class_2945.class_9222 builder) {}
    @Override protected void method_5749(class_2487 nbt) {}
    @Override protected void method_5652(class_2487 nbt) {}
}
