// Stand-in for Minecraft's SpriteBillboardParticle (class_4003), 1.21.1: only what the mod uses.
package net.minecraft;

public abstract class class_4003 extends class_3940 {
    protected class_4003(class_638 monde, double x, double y, double z) {
        super(monde, x, y, z);
    }

    /**
     * Empty; vanilla stores the sprite.
     */
    protected void method_18141(class_1058 sprite) { }   // setSprite
}
