// Stand-in for Minecraft's TickableSoundInstance (class_1117), 1.21.1 (tick comes from Tickable in vanilla).
package net.minecraft;

public interface class_1117 extends class_1113 {
    boolean method_4793();   // isDone
    void method_16896();     // tick
}
