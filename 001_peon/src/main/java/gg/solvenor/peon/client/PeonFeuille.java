package gg.solvenor.peon.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_3532;
import net.minecraft.class_3940;
import net.minecraft.class_3999;
import net.minecraft.class_4003;
import net.minecraft.class_4184;
import net.minecraft.class_4588;
import net.minecraft.class_638;

import org.joml.Quaternionf;

/**
 * Une feuille qui tombe en se balançant, se pose au sol, y reste un moment
 * puis rétrécit jusqu'à disparaître.
 */
@Environment(EnvType.CLIENT)
public class PeonFeuille extends class_4003 {

    /** Direction horizontale de la dérive. */
    private static final float VX = 0.876f;
    /**
     * (0.876, 0.482) has length close to 1, so the drift and the perpendicular swing share one
     * scale.
     */
    private static final float VZ = 0.482f;

    /** Compteur global des feuilles vivantes (comptage au spawn, retrait à la mort). */
    public static int vivantes = 0;

    /**
     * Random start in [0, 2π) so neighbouring leaves do not swing in step.
     */
    private final float phase;
    /**
     * Yaw added every tick, between -0.06 and +0.06 radians, so each leaf spins its own way.
     */
    private final float vrille;
    private float lacet;
    private float tangage;
    private float roulis;
    /**
     * Previous-tick angles, so rendering can interpolate between ticks with tickDelta.
     */
    private float pLacet;
    private float pTangage;
    private float pRoulis;
    /** ≥ 0 : nombre de ticks passés posée au sol. */
    private int pose = -1;
    /**
     * Ticks spent lying on the ground before shrinking starts: 140 to 259.
     */
    private final int sejour;
    private final float taille;

    public PeonFeuille(class_638 monde, double x, double y, double z,
                       class_1058 sprite, float r, float v, float b) {
        super(monde, x, y, z);
        method_18141(sprite);
        /* Légère variation de teinte par feuille. */
        float eclair = 0.92F + field_3840.method_43057() * 0.16F;
        method_3084(Math.min(1.0F, r * eclair),
                Math.min(1.0F, v * eclair),
                Math.min(1.0F, b * eclair));
        // Base size from 0.11 to 0.16, kept apart because field_17867 is scaled down while the
        // leaf shrinks.
        taille = 0.11F + field_3840.method_43057() * 0.05F;
        field_17867 = taille;
        // Age cap checked in method_3070; a leaf that never lands is removed at 700 ticks.
        field_3847 = 700;
        // Zero field_3844 and zeroed starting velocities leave vertical motion entirely to the
        // easing step in method_3070.
        field_3844 = 0.0F;
        field_3862 = true;
        field_3850 = 0;
        field_3869 = 0;
        field_3852 = 0;
        phase = field_3840.method_43057() * 6.2831855f;
        vrille = (field_3840.method_43057() - 0.5f) * 0.12f;
        /* Durée aléatoire du séjour au sol. */
        sejour = 140 + field_3840.method_43048(120);
        /* Lacet initial aléatoire. */
        lacet = pLacet = field_3840.method_43057() * 6.2831855f;
        // Counted once here and taken off once in method_3085.
        vivantes++;
    }

    @Override
    public class_3999 method_18122() {
        return class_3999.field_17828;
    }

    @Override
    public void method_3085() {
        // Decrement only while field_3843 is unset, so a repeated removal call cannot count a leaf
        // twice.
        if (!this.field_3843) {
            vivantes--;
        }
        super.method_3085();
    }

    @Override
    public void method_3070() {
        // Current values are copied to the previous ones before anything moves, or interpolation
        // would jump.
        this.field_3858 = this.field_3874;
        this.field_3838 = this.field_3854;
        this.field_3856 = this.field_3871;
        pLacet = lacet;
        pTangage = tangage;
        pRoulis = roulis;
        // Post-increment: the age is compared before it grows.
        if (this.field_3866++ >= this.field_3847) {
            this.method_3085();
            return;
        }
        /* Feuille posée : immobile, puis rétrécit jusqu'à disparaître. */
        if (pose >= 0) {
            // Shrinks to nothing over 20 ticks after the stay ends, e.g. ten ticks past sejour
            // gives half size. It is removed by the twentieth tick at the latest.
            if (++pose > sejour) {
                this.field_17867 = taille
                        * Math.max(0.0f, 1.0f - (pose - sejour) / 20.0f);
                if (this.field_17867 <= 0.005f) {
                    this.method_3085();
                }
            }
            // Returning here skips all motion, so a landed leaf stays put.
            return;
        }

        /* Vitesse verticale qui tend vers une chute lente. */
        this.field_3869 += (-0.032 - this.field_3869) * 0.08;

        /* Dérive constante plus un balancement sinusoïdal perpendiculaire. */
        float balance = class_3532.method_15374(this.field_3866 * 0.15f + phase);
        // Steady push of 0.016 along (VX, VZ), plus up to 0.035 along the perpendicular (-VZ, VX).
        float vxTiree = VX * 0.016f - VZ * balance * 0.035f;
        float vzTiree = VZ * 0.016f + VX * balance * 0.035f;
        // Adds a small bob of ±0.004 at twice the swing frequency to the vertical speed.
        this.method_3069(vxTiree,
                this.field_3869 + class_3532.method_15362(this.field_3866 * 0.3f + phase) * 0.004, vzTiree);
        tangage = balance * 0.75f;
        roulis = class_3532.method_15362(this.field_3866 * 0.15f + phase) * 0.35f;
        lacet += vrille;

        // Tested after the move, so a landing during this tick counts at once.
        if (this.field_3845) {
            /* Au sol : à plat, légèrement surélevée. */
            pose = 0;
            // Previous angles are reset too, so the landing frame does not interpolate from a
            // tilt.
            tangage = pTangage = 0.0f;
            roulis = pRoulis = 0.0f;
            // Lifted by 0.02 above the surface. Matching the previous y stops the lift from
            // showing as a jump.
            this.method_3063(this.field_3874, this.field_3854 + 0.02, this.field_3871);
            this.field_3838 = this.field_3854;
        }
    }

    @Override
    public class_3940.class_8981 method_55245() {
        return (q, camera, tickDelta) -> oriente(q, tickDelta);
    }

    /** Orientation interpolée : lacet, tangage et roulis en l'air, à plat au sol. */
    private void oriente(org.joml.Quaternionf q, float tickDelta) {
        float lacetI = class_3532.method_16439(tickDelta, pLacet, lacet);
        if (pose >= 0) {
            // On the ground: yaw only, then a quarter turn about X so the leaf lies flat.
            q.rotationY(lacetI).rotateX(-(float) Math.PI / 2.0F);
        } else {
            q.rotationYXZ(lacetI,
                    class_3532.method_16439(tickDelta, pTangage, tangage),
                    class_3532.method_16439(tickDelta, pRoulis, roulis));
        }
    }

    /** Émise recto et verso pour rester visible des deux côtés. */
    @Override
    public void method_3074(class_4588 vc, class_4184 camera, float tickDelta) {
        // face is filled first. dos is a copy turned half a turn about Y, so face is left
        // unchanged for the first call.
        oriente(face, tickDelta);
        this.method_60373(vc, camera, face, tickDelta);
        this.method_60373(vc, camera, dos.set(face).rotateY((float) Math.PI), tickDelta);
    }

    /** Quaternions par feuille, réutilisés à chaque rendu. */
    private final org.joml.Quaternionf face = new org.joml.Quaternionf();
    /**
     * Allocated once per leaf, so rendering creates no new quaternions.
     */
    private final org.joml.Quaternionf dos = new org.joml.Quaternionf();
}
