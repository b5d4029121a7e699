// Stand-in for Minecraft's EntityHitResult (class_3966), 1.21.1: for UseEntityCallback's shape.
package net.minecraft;

public class class_3966 extends class_239 {
    /**
     * Drops the entity; vanilla keeps it for getEntity.
     */
    public class_3966(class_1297 entity, class_243 pos) { super(pos); }

    @Override public class_240 method_17783() { return class_240.field_1331; }
}
