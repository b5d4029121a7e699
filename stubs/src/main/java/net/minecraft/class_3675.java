// Stand-in for Minecraft's InputUtil (class_3675), 1.21.1: the key type constants, and the held keys a run sets
// (no GLFW: enfoncee() answers from that set).
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_3675 {
    /** Key codes a run holds down (GLFW codes, e.g. 340 left shift). */
    public static final Set<Integer> TENUES = new HashSet<>();

    public static boolean enfoncee(int code) { return TENUES.contains(code); }

    /** InputUtil.Type */
    public enum class_307 {
        field_1668,   // KEYSYM
        field_1671,   // SCANCODE
        field_1672    // MOUSE
    }
}
