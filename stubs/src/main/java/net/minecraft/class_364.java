// Stand-in for Minecraft's Element (class_364), 1.21.1: the input hooks the mod's screens override (all default to "not handled").
package net.minecraft;

public interface class_364 {
    default boolean method_25402(double mouseX, double mouseY, int button) { return false; }   // mouseClicked
    default boolean method_25406(double mouseX, double mouseY, int button) { return false; }   // mouseReleased
    default boolean method_25401(double mouseX, double mouseY, double h, double v) { return false; } // mouseScrolled
    default boolean method_25404(int keyCode, int scanCode, int modifiers) { return false; }  // keyPressed
    default boolean method_16803(int keyCode, int scanCode, int modifiers) { return false; }  // keyReleased
    default boolean method_25400(char chr, int modifiers) { return false; }                  // charTyped
}
