package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonEnginEntity;
import gg.solvenor.peon.PeonEngins;
import gg.solvenor.peon.PeonSquelette;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_5617;
import net.minecraft.class_761;
import net.minecraft.class_7833;
import net.minecraft.class_897;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Rendu 3D des engins à partir de leur squelette animé.
 *
 * <p>Chaque os porte ses quads ; les clips {@code idle} et {@code travail} sont lus à l'horloge de
 * jeu et fondus selon l'activité de l'engin. Les os nommés {@code roue*} ou {@code galet*} tournent
 * en plus d'un angle cumulé à partir de la distance parcourue, signé selon le sens de marche.
 */
@Environment(EnvType.CLIENT)
public class PeonEnginRenderer extends class_897<PeonEnginEntity> {

    private static final float[][] NORMALES = {
            {0, 0, -1}, {0, 0, 1}, {1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}
    };

    /**
     * 180 / π.
     */
    private static final float DEG_PAR_RADIAN = 57.29578F;

    /** Constante de temps du fondu vers le clip de travail, en secondes. */
    private static final double TAU_FONDU = 0.12;

    /** Distance par tick au-delà de laquelle l'engin compte comme actif. */
    private static final float SEUIL_ROULE = 0.01f;

    /**
     * Géométrie d'un chassis, lue dans son modèle une fois pour toutes.
     *
     * @param boite  enveloppe des sommets, dans le repère de l'entité :
     *               {@code [minX, minY, minZ, maxX, maxY, maxZ]}. Sert au test de visibilité.
     * @param roue   {@code true} à l'index des os qui roulent ({@code roue*} et {@code galet*}).
     * @param rayon  rayon des roues (hauteur de pivot la plus grande), pour convertir le parcours en
     *               degrés. Sous 0,05, on prend 0,5 pour ne pas diviser par zéro.
     */
    @Environment(EnvType.CLIENT)
    private record Chassis(float[] boite, boolean[] roue, float rayon) {
    }

    /**
     * Entries are keyed by model id and never removed, so a model keeps the geometry read on its
     * first use.
     */
    private static final Map<String, Chassis> CHASSIS = new HashMap<>();

    private static Chassis chassis(String id, PeonSquelette.Modele modele) {
        Chassis cache = CHASSIS.get(id);
        if (cache != null) return cache;

        float[] sommets = modele.sommets();
        // Sentinels that the first vertex overwrites. With no vertices, the box keeps these
        // values.
        float[] boite = {1e9f, 1e9f, 1e9f, -1e9f, -1e9f, -1e9f};
        // Cinq composantes par sommet : x, y, z, u, v.
        for (int i = 0; i + 2 < sommets.length; i += 5) {
            boite[0] = Math.min(boite[0], sommets[i]);
            boite[3] = Math.max(boite[3], sommets[i]);
            boite[1] = Math.min(boite[1], sommets[i + 1]);
            boite[4] = Math.max(boite[4], sommets[i + 1]);
            boite[2] = Math.min(boite[2], sommets[i + 2]);
            boite[5] = Math.max(boite[5], sommets[i + 2]);
        }

        PeonSquelette.Os[] os = modele.os();
        boolean[] roue = new boolean[os.length];
        float rayon = 0f;
        for (int i = 0; i < os.length; i++) {
            String nom = os[i].nom();
            roue[i] = nom.startsWith("roue") || nom.startsWith("galet");
            // The highest wheel pivot is taken as the radius, so pivots are read as axle heights
            // above the ground.
            if (roue[i]) rayon = Math.max(rayon, os[i].py());
        }
        if (rayon < 0.05f) rayon = 0.5f; // Pas de roue exploitable : valeur par défaut.

        cache = new Chassis(boite, roue, rayon);
        CHASSIS.put(id, cache);
        return cache;
    }

    /**
     * Mémoire visuelle d'une entité entre deux rendus.
     *
     * <p>L'angle des roues en fait partie : il ne se recalcule pas, il s'<em>accumule</em> selon la
     * distance parcourue.
     */
    @Environment(EnvType.CLIENT)
    private static final class Etat {
        /**
         * A negative value marks an entity that has not been rendered yet.
         */
        double horloge = -1;
        float poids;

        /** Angle cumulé des roues, en degrés. */
        float angle;

        /** Parcours reçu au rendu précédent, pour en tirer l'écart de l'image. */
        float parcours;
    }

    /** Table faible : l'état disparaît avec l'entité. */
    private static final Map<PeonEnginEntity, Etat> ETATS = new WeakHashMap<>();

    // Scratch réutilisé d'un os à l'autre.
    private final Quaternionf rotOs = new Quaternionf();
    private final float[] rot = new float[3];
    private final float[] pos = new float[3];
    private final float[] ech = new float[3];
    private final float[] normal = new float[3];
    private final float[] rotTravail = new float[3];
    private final float[] posTravail = new float[3];
    private final float[] echTravail = new float[3];

    public PeonEnginRenderer(class_5617.class_5618 ctx) {
        super(ctx);
    }

    @Override
    public class_2960 method_3931(PeonEnginEntity engin) {
        // The genre is clamped to 0..4 so it always indexes MODELES.
        int genre = class_3532.method_15340(engin.genre(), 0, 4);
        return PeonToon.texture("personnage", PeonEngins.MODELES[genre]);
    }

    @Override
    public void method_3936(PeonEnginEntity engin, float lacetDroit, float delta, class_4587 ms, class_4597 vcp, int light) {
        int genre = class_3532.method_15340(engin.genre(), 0, 4);
        String id = PeonEngins.MODELES[genre];
        PeonSquelette.Modele modele = PeonToon.anim(id);
        if (modele == null) {
            super.method_3936(engin, lacetDroit, delta, ms, vcp, light);
            return;
        }

        float lacet = class_3532.method_17821(delta, engin.field_5982, engin.method_36454());

        long t0 = PeonProfil.ACTIF ? System.nanoTime() : 0;

        Chassis ch = chassis(id, modele);

        // L'horloge de jeu, pour l'animation ; la distance parcourue, pour les roues.
        double now = (engin.method_37908().method_8510() + delta) / 20.0;
        Etat etat = ETATS.computeIfAbsent(engin, cle -> new Etat());
        float parc = engin.parcours(delta);
        if (etat.horloge < 0) {
            etat.horloge = now;   // 1re fois : aucun écart à rattraper.
            etat.parcours = parc;
        }

        double dt = now - etat.horloge;
        // The clock is still updated, so the next frame measures from now.
        if (dt < 0 || dt > 0.5) dt = 0; // Saut d'horloge : le fondu n'avance pas.
        etat.horloge = now;

        // Distance parcourue depuis le rendu précédent (le parcours boucle sur 1024).
        float pasImage = parc - etat.parcours;
        // The distance wraps at 1024, so a backward jump past half of it is a wrap rather than a
        // reversal: 1023.5 then 0.3 gives -1023.2 + 1024 = 0.8.
        if (pasImage < -512f) pasImage += 1024f;
        etat.parcours = parc;

        // La distance scalaire, lue contre le cap, dit si l'engin avance ou recule. Un recul fait
        // tourner la roue à l'envers.
        double dx = engin.method_23317() - engin.field_6014;
        double dz = engin.method_23321() - engin.field_5969;
        float rad = engin.method_36454() * 0.017453292F;
        // This is the dot product of the tick displacement with the yaw's forward vector (-sin,
        // cos). A negative value means the engin moves backward, so the wheel step is negated.
        if (-class_3532.method_15374(rad) * dx + class_3532.method_15362(rad) * dz < 0) pasImage = -pasImage;

        // Angle = distance / rayon, en degrés : roulement sans glissement.
        etat.angle = (etat.angle - pasImage * DEG_PAR_RADIAN / ch.rayon()) % 360f;

        // Le travail n'est fondu que si le clip existe.
        PeonSquelette.Clip idle = modele.clip("idle");
        PeonSquelette.Clip travail = modele.clip("travail");

        // Actif s'il travaille ou s'il a roulé pendant le dernier tick.
        float pasTick = engin.parcours(1f) - engin.parcours(0f);
        if (pasTick < -512f) pasTick += 1024f;
        boolean actif = engin.travaille() || pasTick > SEUIL_ROULE;

        if (travail == null) {
            etat.poids = 0;
        } else {
            float cible = actif ? 1f : 0f;
            // Frame-rate-independent exponential approach. A frame of 0.12 s covers 63% of the
            // gap, and dt = 0 leaves the weight unchanged.
            etat.poids += (cible - etat.poids) * (float) (1 - Math.exp(-dt / TAU_FONDU));
        }

        // Per-entity time offset from 0 to 3.98 s, so engins of one model do not animate in step.
        // For example, id 10 gives 70 / 64 = 1.09 s.
        float phase = (engin.method_5628() * 7 & 0xff) / 64f;
        // A zero or negative clip length pins time at 0 instead of taking a modulo by zero.
        float tIdle = idle == null ? 0 : (idle.longueur() <= 0 ? 0 : (float) ((now + phase) % idle.longueur()));
        float tTravail = travail == null ? 0 : (travail.longueur() <= 0 ? 0 : (float) ((now + phase) % travail.longueur()));

        class_243 pos = engin.method_30950(delta);
        // The light of the block above the engin's position is merged with the light passed in.
        int lumiere = clair(light, class_761.method_23794(engin.method_37908(),
                class_2338.method_49637(pos.field_1352, pos.field_1351 + 1, pos.field_1350)));
        class_4588 vc = vcp.getBuffer(PeonToon.couche(method_3931(engin)));

        ms.method_22903();
        ms.method_22907(class_7833.field_40716.rotationDegrees(180f - lacet));

        for (int indice : modele.racines()) {
            dessine(modele, indice, ch.roue(), etat.angle, idle, tIdle, travail, tTravail, etat.poids, ms, vc, lumiere);
        }

        ms.method_22909();

        if (PeonProfil.ACTIF) PeonProfil.rendu(modele.faces().length, 1, System.nanoTime() - t0);

        // The base renderer still runs, outside the pushed matrix.
        super.method_3936(engin, lacetDroit, delta, ms, vcp, light);
    }

    /**
     * Émet un os et ses quads, puis replonge dans les enfants. Les trois angles d'Euler produits par
     * {@link PeonSquelette#evalue} s'appliquent dans l'ordre Z, Y, X.
     *
     * <p>Le transform se fait autour du pivot de l'os : on s'y place, on applique translation +
     * rotation + échelle, puis on revient.
     */
    private void dessine(PeonSquelette.Modele modele, int index, boolean[] roue, float angle,
                         PeonSquelette.Clip idle, float tIdle,
                         PeonSquelette.Clip travail, float tTravail, float poids,
                         class_4587 ms, class_4588 vc, int light) {
        PeonSquelette.Os o = modele.os()[index];

        if (idle != null) {
            PeonSquelette.evalue(idle.rot()[index], tIdle, rot, 0);
            PeonSquelette.evalue(idle.pos()[index], tIdle, pos, 0);
            PeonSquelette.evalue(idle.ech()[index], tIdle, ech, 1);
        } else {
            // With no idle clip, the bone uses the identity pose.
            rot[0] = rot[1] = rot[2] = 0;
            pos[0] = pos[1] = pos[2] = 0;
            ech[0] = ech[1] = ech[2] = 1;
        }

        // Below a 0.001 weight the work clip is not evaluated at all.
        if (travail != null && poids > 0.001f) {
            PeonSquelette.evalue(travail.rot()[index], tTravail, rotTravail, 0);
            PeonSquelette.evalue(travail.pos()[index], tTravail, posTravail, 0);
            PeonSquelette.evalue(travail.ech()[index], tTravail, echTravail, 1);
            for (int k = 0; k < 3; k++) {
                rot[k] += (rotTravail[k] - rot[k]) * poids;
                pos[k] += (posTravail[k] - pos[k]) * poids;
                ech[k] += (echTravail[k] - ech[k]) * poids;
            }
        }

        // L'angle des roues est un état du rendu, pas une donnée de l'animation.
        if (roue[index]) rot[0] += angle;

        // Os réduit à rien : ni lui ni ses enfants ne sont dessinés.
        if (Math.abs(ech[0]) < 0.002f && Math.abs(ech[1]) < 0.002f && Math.abs(ech[2]) < 0.002f) return;

        ms.method_22903();
        // Moves to the animated pivot, rotates, scales, then moves back, so the bone turns around
        // its pivot. The push is kept until after the children, which inherit this transform.
        ms.method_46416(pos[0] + o.px(), pos[1] + o.py(), pos[2] + o.pz());
        if (rot[0] != 0 || rot[1] != 0 || rot[2] != 0) {
            ms.method_22907(rotOs.rotationZYX(
                    (float) Math.toRadians(rot[2]),
                    (float) Math.toRadians(rot[1]),
                    (float) Math.toRadians(rot[0])));
        }
        if (ech[0] != 1 || ech[1] != 1 || ech[2] != 1) ms.method_22905(ech[0], ech[1], ech[2]);
        ms.method_46416(-o.px(), -o.py(), -o.pz());

        class_4587.class_4665 entree = ms.method_23760();
        Matrix4f mat = entree.method_23761();
        float[] sommets = modele.sommets();
        byte[] faces = modele.faces();
        float[] normalesQuads = PeonToon.normales("engin", sommets, faces, NORMALES);
        byte[] degrades = PeonToon.degradeActif() ? PeonToon.degrade(sommets, true) : null;
        byte[] hauteurs = PeonToon.actif() ? PeonToon.hauteurs(sommets) : null;

        for (int qi : o.quads()) {
            // Each quad holds 4 vertices of 5 floats, so quad 3 starts at float 60.
            int debut = qi * 5 * 4;
            float nx = normalesQuads[qi * 3], ny = normalesQuads[qi * 3 + 1], nz = normalesQuads[qi * 3 + 2];
            PeonToon.normale(entree, nx, ny, nz, normal);
            for (int k = 0; k < 4; k++) {
                int idx = debut + k * 5;
                int gris = PeonToon.gris(degrades, qi, k);
                // Without a height table, the gray also fills the green channel.
                int hauteur = hauteurs != null ? (hauteurs[qi * 4 + k] & 0xff) : gris;
                PeonToon.sommet(vc, mat, sommets[idx], sommets[idx + 1], sommets[idx + 2],
                        PeonToon.argb(gris, hauteur, hauteurs != null ? 0 : gris, 0xff),
                        sommets[idx + 3], sommets[idx + 4], light, normal);
            }
        }

        for (Integer indice : o.enfants()) {
            dessine(modele, indice, roue, angle, idle, tIdle, travail, tTravail, poids, ms, vc, light);
        }

        ms.method_22909();
    }

    /** Garde la clarté la plus forte des deux (ciel, blocs). */
    private static int clair(int lumiereA, int lumiereB) {
        // Packed light keeps sky in the high 16 bits and block in the low 16 bits; each channel
        // keeps its maximum.
        int cielA = (lumiereA >> 16) & 0xffff, blocA = lumiereA & 0xffff;
        int cielB = (lumiereB >> 16) & 0xffff, blocB = lumiereB & 0xffff;
        return (Math.max(cielA, cielB) << 16) | Math.max(blocA, blocB);
    }

    /**
     * Test de visibilité sur l'enveloppe réelle des sommets, élargie d'un demi-bloc, la même
     * largeur servant pour les deux horizontales.
     */
    @Override
    public boolean method_3933(PeonEnginEntity engin, class_4604 champ, double x, double y, double z) {
        // The base distance test runs first; a failed test skips the box computation.
        if (!engin.method_5727(x, y, z)) return false;

        int genre = class_3532.method_15340(engin.genre(), 0, 4);
        PeonSquelette.Modele modele = PeonToon.anim(PeonEngins.MODELES[genre]);
        if (modele == null) return super.method_3933(engin, champ, x, y, z);

        float[] boite = chassis(PeonEngins.MODELES[genre], modele).boite();
        // The engin turns with its yaw, so one half-width covers both horizontal axes. For
        // example, X from -1.2 to 1.5 and Z from -2 to 2 give 2 + 0.5 = 2.5.
        double large = Math.max(Math.max(-boite[0], boite[3]), Math.max(-boite[2], boite[5])) + 0.5;
        return champ.method_23093(new class_238(
                engin.method_23317() - large, engin.method_23318() + boite[1] - 0.5,
                engin.method_23321() - large,
                engin.method_23317() + large, engin.method_23318() + boite[4] + 0.5,
                engin.method_23321() + large));
    }

    @Override
    protected float method_55831(PeonEnginEntity engin) {
        return 0f;
    }
}
