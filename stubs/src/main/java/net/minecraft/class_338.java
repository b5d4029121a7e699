// Stand-in for Minecraft's ChatHud (class_338), 1.21.1: only what the mod's chat mixin calls (getHeight); a mixin target.
package net.minecraft;

public class class_338 {
    public static int method_1818(double heightOption) { return (int) Math.floor(heightOption * 160.0 + 20.0); }  // getHeight
}
