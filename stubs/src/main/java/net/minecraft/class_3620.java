// Stand-in for Minecraft's MapColor (class_3620), 1.21.1: only the constants the mod names.
package net.minecraft;

public final class class_3620 {
    public static final class_3620 field_16008 = new class_3620(0); // CLEAR
    public static final class_3620 field_16004 = new class_3620(0x007C00); // DARK_GREEN

    private class_3620(int color) { }
}
