// Stand-in for Minecraft's RenderTickCounter (class_9779), 1.21.1: only what the mod calls.
package net.minecraft;

@FunctionalInterface
public interface class_9779 {
    float method_60637(boolean ignoreFreeze);   // getTickDelta
}
