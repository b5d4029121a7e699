// Stand-in for Minecraft's RailBlock (class_2443), 1.21.1: SHAPE states.
package net.minecraft;

public class class_2443 extends class_2241 {
    public static final class_2754<class_2768> field_11369 = class_2754.method_11850("shape", class_2768.class); // SHAPE

    public class_2443(class_4970.class_2251 settings) { super(settings); }

    /**
     * Minecraft's RailBlock also adds WATERLOGGED here.
     */
    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { builder.method_11667(field_11369); }
}
