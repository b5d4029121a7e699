// Stand-in for Minecraft's Keyboard (class_309), 1.21.1.
package net.minecraft;

public class class_309 {
    /**
     * Sets no clipboard here, where the game's puts non-empty text on the system clipboard.
     */
    public void method_1455(String text) { }  // setClipboard
}
