// Stand-in for Minecraft's SlabBlock (class_2482), 1.21.1: TYPE states, BOTTOM by default.
package net.minecraft;

public class class_2482 extends class_2248 {
    public static final class_2754<class_2771> field_11501 = class_2754.method_11850("type", class_2771.class); // TYPE

    public class_2482(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_11501, class_2771.field_12681));
    }

    /**
     * Minecraft's SlabBlock also adds WATERLOGGED here.
     */
    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { builder.method_11667(field_11501); }
}
