// Stand-in for Minecraft's Particle (class_703), 1.21.1: only what the mod uses. The tick moves it by its velocity
// (gravity, friction, age) as vanilla does, without collisions with the world; nothing is drawn.
package net.minecraft;

public abstract class class_703 {
    protected double field_3858, field_3838, field_3856;   // prevPosX, prevPosY, prevPosZ
    protected double field_3874, field_3854, field_3871;   // x, y, z
    protected double field_3852, field_3869, field_3850;   // velocityX, velocityY, velocityZ
    protected boolean field_3845;            // onGround
    protected boolean field_3862 = true;     // collidesWithWorld
    protected boolean field_3843;            // dead
    protected int field_3866;                // age
    protected int field_3847;                // maxAge
    protected float field_3844;              // gravityStrength
    protected float field_28786 = 0.98f;     // velocityMultiplier
    protected float field_3839, field_3857;  // angle, prevAngle
    protected final class_5819 field_3840 = class_5819.method_43047();   // random

    protected class_703(class_638 monde, double x, double y, double z) {
        this.field_3847 = (int) (4.0f / (field_3840.method_43057() * 0.9f + 0.1f));
        method_3063(x, y, z);
        field_3858 = x; field_3838 = y; field_3856 = z;
    }

    public abstract class_3999 method_18122();   // getType
    public abstract void method_3074(class_4588 vc, class_4184 camera, float tickDelta);   // buildGeometry

    public void method_3070() {   // tick
        field_3858 = field_3874; field_3838 = field_3854; field_3856 = field_3871;
        if (field_3866++ >= field_3847) { method_3085(); return; }
        field_3869 -= 0.04 * field_3844;
        method_3069(field_3852, field_3869, field_3850);
        field_3852 *= field_28786; field_3869 *= field_28786; field_3850 *= field_28786;
        if (field_3845) { field_3852 *= 0.7f; field_3850 *= 0.7f; }
    }

    public void method_3069(double dx, double dy, double dz) {   // move, without collisions
        // The position shifts freely, unlike Minecraft, which clips the move against blocks when
        // field_3862 is set and updates field_3845; nothing here changes field_3845.
        if (dx == 0 && dy == 0 && dz == 0) return;
        method_3063(field_3874 + dx, field_3854 + dy, field_3871 + dz);
    }

    public void method_3063(double x, double y, double z) { field_3874 = x; field_3854 = y; field_3871 = z; }   // setPos
    /**
     * Ignores the colour, which Minecraft stores on the particle for drawing.
     */
    public void method_3084(float r, float v, float b) { }   // setColor
    public void method_3085() { field_3843 = true; }          // markDead
    public boolean method_3086() { return !field_3843; }      // isAlive
    /**
     * Always 0, unlike Minecraft, which reads the light at the particle's block.
     */
    protected int method_3068(float tint) { return 0; }       // getBrightness
}
