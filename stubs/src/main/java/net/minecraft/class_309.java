// Stand-in for Minecraft's Keyboard (class_309), 1.21.1: the clipboard is a string a run can read.
package net.minecraft;

public class class_309 {
    public String pressePapiers = "";

    public void method_1455(String text) { pressePapiers = text; }  // setClipboard
}
