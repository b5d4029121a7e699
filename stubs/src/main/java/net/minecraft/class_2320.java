// Stand-in for Minecraft's TallPlantBlock (class_2320), 1.21.1: HALF states (Properties.DOUBLE_BLOCK_HALF), LOWER by default.
package net.minecraft;

public class class_2320 extends class_2261 {
    public static final class_2754<class_2756> field_10929 = class_2741.field_12533; // HALF

    public class_2320(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_10929, class_2756.field_12607));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { builder.method_11667(field_10929); }
}
