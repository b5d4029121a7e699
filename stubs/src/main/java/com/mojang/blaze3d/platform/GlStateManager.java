// Stand-in for blaze3d's GlStateManager (Minecraft 1.21.1): no GL; only the draw call a mixin targets.
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    private GlStateManager() {}

    public static void _drawElements(int mode, int count, int type, long indices) {}
}
