// Stand-in for Minecraft's PositionedSoundInstance (class_1109), 1.21.1.
package net.minecraft;

public class class_1109 extends class_1102 {
    class_1109(class_3414 sound, class_3419 category, float volume, float pitch) {
        super(sound, category, null);
        this.field_5442 = volume;
        this.field_5441 = pitch;
        this.field_18936 = true;
    }

    /** master(sound, pitch, volume): a non-positional sound (the category stays null here). */
    public static class_1109 method_4757(class_3414 sound, float pitch, float volume) {
        return new class_1109(sound, null, volume, pitch);
    }
}
