// Stand-in for Minecraft's AnimalEntity (class_1429), 1.21.1: a type only (the mod tests for it with instanceof).
package net.minecraft;

public abstract class class_1429 extends class_1309 {
    protected class_1429(class_1299<?> type, class_1937 world) {
        super(type, world);
    }
}
