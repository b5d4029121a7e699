// Stand-in for Minecraft's StatusEffectInstance (class_1293), 1.21.1: a held value (nothing applies effects here).
package net.minecraft;

public class class_1293 {
    final class_6880<?> effet;
    private final int duration;
    private final int amplifier;

    public class_1293(class_6880<?> effect, int duration, int amplifier, boolean ambient, boolean showParticles, boolean showIcon) {
        this.effet = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }
}
