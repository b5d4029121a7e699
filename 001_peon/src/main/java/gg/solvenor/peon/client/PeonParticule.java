/*
 * A configurable particle. Fabrique builds one PeonParticule per spawn from a shared sprite set
 * and a Reglage. The constructor copies the Reglage into the base particle's fields and randomises
 * life, size and spin. Each tick then spins the particle while it is off the ground, lets the base
 * class move it, and shrinks it near the end of its life. Kinds that pass through the world use a
 * fixed light value and step through their sprites by age.
 */
package gg.solvenor.peon.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2400;
import net.minecraft.class_3999;
import net.minecraft.class_4002;
import net.minecraft.class_4003;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;

/**
 * Les particules simples du Peon (pièce, étincelle, éclat, halo) : un sprite lancé à la vitesse
 * reçue, tiré par sa pesanteur, freiné à chaque tick, qui rétrécit sur le dernier quart de sa vie.
 */
@Environment(EnvType.CLIENT)
public class PeonParticule extends class_4003 {

    /**
     * Réglage d'un genre : pesanteur (blocs/tick², négative = monte), frottement (facteur de vitesse
     * par tick), vie (ticks, ±25 %), taille, sol (heurte le monde et prend sa lumière ; sinon traverse
     * et brille), tourne (tournoie en l'air).
     */
    public record Reglage(float pesanteur, float frottement, int vie, float taille, boolean sol, boolean tourne) {}

    /** La fabrique enregistrée par PeonClient pour chaque type. */
    @Environment(EnvType.CLIENT)
    public record Fabrique(class_4002 sprites, Reglage reglage) implements class_707<class_2400> {
        @Override
        public class_703 method_3090(class_2400 type, class_638 monde, double x, double y, double z,
                                     double vx, double vy, double vz) {
            return new PeonParticule(monde, x, y, z, vx, vy, vz, reglage, sprites);
        }
    }

    private final Reglage r;
    private final class_4002 sprites;
    private final float taille, vrille;

    PeonParticule(class_638 monde, double x, double y, double z, double vx, double vy, double vz,
                  Reglage r, class_4002 sprites) {
        super(monde, x, y, z);
        this.r = r;
        this.sprites = sprites;
        field_3852 = vx; field_3869 = vy; field_3850 = vz;
        // Example: pesanteur 0.02 becomes a factor of 0.5, which the base tick turns back into
        // 0.02 per tick.
        field_3844 = r.pesanteur() / 0.04f;   // le tick retire 0.04 × field_3844 à la vitesse verticale
        field_28786 = r.frottement();
        field_3862 = r.sol();
        // Life runs from 75 % to 125 % of vie: vie 40 gives 30 plus a random value from 0 to 20,
        // so 30–50 ticks, and never less than 1.
        field_3847 = Math.max(1, r.vie() * 3 / 4 + field_3840.method_43048(r.vie() / 2 + 1));
        // Size varies from 80 % to 120 % of the set size. The starting value is kept in taille for
        // the shrink at the end of life.
        taille = field_17867 = r.taille() * (0.8f + field_3840.method_43057() * 0.4f);
        // Spin per tick is a random value within ±0.3, and only for kinds that have tourne set.
        vrille = r.tourne() ? (field_3840.method_43057() - 0.5f) * 0.6f : 0f;
        method_18141(sprites.method_18139(field_3840));
    }

    @Override
    public class_3999 method_18122() { return class_3999.field_17828; }

    @Override
    public void method_3070() {
        // The previous angle is stored before this tick's spin is added.
        field_3857 = field_3839;
        if (!field_3845) field_3839 += vrille;   // au sol, la pièce ne tourne plus
        super.method_3070();
        // The scale stays full for the first three quarters of the life, then falls in a straight
        // line to 0. Example: at age 35 of 40 it is 4 × 0.125 = 0.5 of taille.
        field_17867 = taille * Math.min(1f, (1f - (float) field_3866 / field_3847) * 4f);
        // Étincelle et halo : le sprite suit l'âge.
        if (!r.sol()) method_18141(sprites.method_18138(field_3866, field_3847));
    }

    /**
     * Kinds that collide take the light of the world around them; the others return a fixed value.
     */
    @Override
    protected int method_3068(float tint) { return r.sol() ? super.method_3068(tint) : 0xF000F0; }
}
