// Stand-in for Minecraft's OverlayTexture (class_4608), 1.21.1: only what the mod uses.
package net.minecraft;

public class class_4608 {
    public static final int field_21444 = 10 << 16;   // DEFAULT_UV = packUv(0, 10)
}
