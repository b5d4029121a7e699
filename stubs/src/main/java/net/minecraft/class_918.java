// Stand-in for Minecraft's ItemRenderer (class_918), 1.21.1: only what the mod calls.
package net.minecraft;

public class class_918 {
    private final class_763 modeles = new class_763();

    public class_763 method_4012() { return modeles; }   // getModels
}
