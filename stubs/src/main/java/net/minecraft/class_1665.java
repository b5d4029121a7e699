// Stand-in for Minecraft's PersistentProjectileEntity (class_1665), 1.21.1: a type only (the mod tests for it with instanceof).
package net.minecraft;

public abstract class class_1665 extends class_1676 {
    protected class_1665(class_1299<?> type, class_1937 world) {
        super(type, world);
    }
}
