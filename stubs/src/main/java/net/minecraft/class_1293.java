// Stand-in for Minecraft's StatusEffectInstance (class_1293), 1.21.1: a held value (nothing applies effects here).
package net.minecraft;

public class class_1293 {
    final class_6880<?> effet;

    public class_1293(class_6880<?> effect, int duration, int amplifier, boolean ambient, boolean showParticles, boolean showIcon) {
        // Duration, amplifier and the three flags are dropped here, unlike StatusEffectInstance,
        // which keeps them.
        this.effet = effect;
    }
}
