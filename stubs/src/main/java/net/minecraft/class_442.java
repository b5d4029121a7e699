// Stand-in for Minecraft's TitleScreen (class_442), 1.21.1: an empty title screen.
package net.minecraft;

public class class_442 extends class_437 {
    public class_442() { super(class_2561.method_43471("narrator.screen.title")); }

    @Override public boolean method_25422() { return false; }
}
