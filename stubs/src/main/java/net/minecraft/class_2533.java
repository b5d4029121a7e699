// Stand-in for Minecraft's TrapdoorBlock (class_2533), 1.21.1: FACING and OPEN states.
package net.minecraft;

public class class_2533 extends class_2383 {
    public static final class_2746 field_11631 = class_2746.method_11825("open"); // OPEN

    public class_2533(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_11631, false));
    }

    /**
     * Minecraft's TrapdoorBlock also adds HALF, POWERED and WATERLOGGED here.
     */
    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { builder.method_11667(field_11177, field_11631); }
}
