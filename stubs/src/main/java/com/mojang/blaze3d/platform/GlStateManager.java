// Stand-in for blaze3d's GlStateManager (Minecraft 1.21.1): no GL; a mixin target, nothing calls it.
package com.mojang.blaze3d.platform;

/**
 * Has no methods, unlike blaze3d's.
 */
public final class GlStateManager {
    private GlStateManager() {}
}
