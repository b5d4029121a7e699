// Stand-in for Minecraft's ShaderProgramSetupView (class_3679), 1.21.1: only what the mod calls.
package net.minecraft;

public interface class_3679 {
    void method_1279();   // markUniformsDirty
}
