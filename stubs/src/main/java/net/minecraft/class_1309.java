// Stand-in for Minecraft's LivingEntity (class_1309), 1.21.1: only what the mod calls. Health, status effects,
// the main-hand stack, head yaw.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class class_1309 extends class_1297 {
    private class_1799 mainHand;
    private final Map<class_6880<?>, class_1293> effects = new LinkedHashMap<>();

    /** headYaw, forwardSpeed, sidewaysSpeed, prevBodyYaw, prevHeadYaw */
    public float field_6241, field_6250, field_6212, field_6220, field_6259;
    /** deathTime */
    public int field_6213;

    protected class_1309(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    /** stopRiding: on the server, the rider is set down where the vehicle puts it (onDismounted, updatePassengerForDismount) */
    @Override
    public void method_5848() {
        class_1297 v = method_5854();
        super.method_5848();
        if (v != null && method_37908() != null && !method_37908().field_9236) {
            class_243 o = v.method_24829(this);
            method_5814(o.field_1352, o.field_1351, o.field_1350);
        }
    }

    /** getMainHandStack */
    public class_1799 method_6047() {
        return mainHand != null ? mainHand : new class_1799(class_1802.field_8162);
    }

    /** getStackInHand: the off hand is always empty here */
    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? method_6047() : new class_1799(class_1802.field_8162);
    }

    /** equipStack: only the main hand is kept */
    public void method_5673(class_1304 slot, class_1799 stack) {
        if (slot == class_1304.field_6173) mainHand = stack;
    }

    /** swingHand: no animation here */
    public void method_6104(class_1268 hand) {}

    /** addStatusEffect, removeStatusEffect */
    public boolean method_6092(class_1293 effect) {
        // Always replaces any effect of the same kind and answers true; vanilla may refuse or keep
        // a stronger effect, and then answers false.
        effects.put(effect.effet, effect);
        return true;
    }

    public boolean method_6016(class_6880<?> effect) {
        return effects.remove(effect) != null;
    }

    /** setHealth, getMaxHealth */
    public void method_6033(float health) { }
    public float method_6063() { return 20f; }

    /** canSee: no occlusion test here */
    public boolean method_6057(class_1297 entity) { return entity.method_37908() == method_37908(); }

    @Override public void method_5636(float bodyYaw) { }
    @Override public void method_5847(float headYaw) { field_6241 = headYaw; }
}
