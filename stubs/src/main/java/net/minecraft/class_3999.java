// Stand-in for Minecraft's ParticleTextureSheet (class_3999), 1.21.1: only what the mod uses.
package net.minecraft;

public interface class_3999 {
    class_3999 field_17828 = new class_3999() {   // PARTICLE_SHEET_OPAQUE
        @Override public String toString() { return "PARTICLE_SHEET_OPAQUE"; }
    };
}
