// Stand-in for Minecraft's AbstractSoundInstance (class_1102), 1.21.1: the sound event and vanilla's fields.
package net.minecraft;

public abstract class class_1102 implements class_1113 {
    /** The sound event played (vanilla keeps its id). */
    public final class_3414 son;
    protected float field_5442 = 1.0f;    // volume
    protected float field_5441 = 1.0f;    // pitch
    protected double field_5439, field_5450, field_5449;  // x, y, z
    protected boolean field_5446;         // repeat
    protected int field_5451;             // repeatDelay
    protected boolean field_18936;        // relative

    protected class_1102(class_3414 sound, class_3419 category, class_5819 random) {
        // Category and random are dropped here; AbstractSoundInstance keeps both.
        this.son = sound;
    }
}
