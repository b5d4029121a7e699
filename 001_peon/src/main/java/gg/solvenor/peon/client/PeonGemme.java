package gg.solvenor.peon.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_3999;
import net.minecraft.class_4003;
import net.minecraft.class_638;

/**
 * Particule de gemme : un sprite teinté qui tombe en tournant, rebondit
 * un peu au sol et rétrécit en fin de vie.
 */
@Environment(EnvType.CLIENT)
public class PeonGemme extends class_4003 {

    private final float taille;
    private int rebonds = 0;

    public PeonGemme(class_638 w, double x, double y, double z,
                     double vx, double vy, double vz,
                     class_1058 s, float r, float g, float b) {
        super(w, x, y, z);
        method_18141(s);
        // Couleur légèrement variée et éclaircie, bornée à 1.
        float j = 0.90f + field_3840.method_43057() * 0.20f;
        method_3084(Math.min(1f, r * j * 1.15f), Math.min(1f, g * j * 1.15f), Math.min(1f, b * j * 1.15f));
        this.field_3852 = vx; this.field_3869 = vy; this.field_3850 = vz;
        this.taille = 0.07f + field_3840.method_43057() * 0.05f;     // 0.07..0.12
        this.field_17867 = taille;
        // Lifetime is 22..35 ticks.
        this.field_3847 = 22 + field_3840.method_43048(14);
        this.field_3844 = 1.0f;
        this.field_28786 = 0.96f;
        this.field_3862 = true;
        // Start angle is random in roughly one full turn.
        this.field_3839 = field_3840.method_43057() * 6.28f;
    }

    public class_3999 method_18122() {
        return class_3999.field_17828;
    }

    @Override
    public void method_3070() {
        // The velocity is read before super.method_3070, because that call moves the particle and
        // can change field_3869 on contact.
        double vyAvant = this.field_3869;    // vitesse avant collision (rebond)
        this.field_3857 = this.field_3839;
        super.method_3070();
        // Rotation entraînée par la vitesse horizontale.
        this.field_3839 += (float) (this.field_3852 * 2.0 + this.field_3850 * 2.0);
        // Rebondit un peu au sol (3 rebonds au plus).
        if (this.field_3845 && vyAvant < -0.02 && rebonds < 3) {
            // A fall at -0.2 bounces back up at 0.09.
            this.field_3869 = -vyAvant * 0.45;
            this.field_3852 *= 0.6;
            this.field_3850 *= 0.6;
            rebonds++;
        }
        // Over the last 6 ticks the size drops linearly to 0; 3 ticks before the end it is half.
        if (this.field_3866 > this.field_3847 - 6)
            this.field_17867 = taille * Math.max(0f, (field_3847 - field_3866) / 6f);
    }

    /** Toujours pleinement éclairée. */
    protected int method_3068(float dt) {
        // Packed sky and block light both at 15.
        return 0xF000F0;
    }
}
