// Stand-in for Minecraft's ProjectileEntity (class_1676), 1.21.1: a type only (the mod tests for it with instanceof).
package net.minecraft;

public abstract class class_1676 extends class_1297 {
    protected class_1676(class_1299<?> type, class_1937 world) {
        super(type, world);
    }
}
