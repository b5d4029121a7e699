// Stand-in for Minecraft's LightBlock (class_6089), 1.21.1: LEVEL_15 states.
package net.minecraft;

/**
 * Block states carry only a 0 to 15 level property, which defaults to 15; Minecraft's light block
 * also has a waterlogged property.
 */
public class class_6089 extends class_2248 {
    public static final class_2758 field_31187 = class_2758.method_11867("level", 0, 15); // LEVEL_15

    public class_6089(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_31187, 15));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { builder.method_11667(field_31187); }
}
