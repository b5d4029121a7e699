package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonCirculation;
import gg.solvenor.peon.PeonSquelette;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1937;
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
 * Rendu d'un véhicule : squelette animé, roues motrices qui tournent d'après
 * l'avance du véhicule et posture de travail mélangée en douceur.
 */
@Environment(EnvType.CLIENT)
public class PeonCirculationRenderer extends class_897<PeonCirculation.Vehicule> {

    /**
     * Normales des six faces du cube : -Z, +Z, +X, -X, +Y, -Y.
     */
    private static final float[][] NORMALES = {
            {0.0f, 0.0f, -1.0f},
            {0.0f, 0.0f, 1.0f},
            {1.0f, 0.0f, 0.0f},
            {-1.0f, 0.0f, 0.0f},
            {0.0f, 1.0f, 0.0f},
            {0.0f, -1.0f, 0.0f}
    };

    private static final float DEG_PAR_RADIAN = (float) (180.0 / Math.PI);
    /** Constante de temps du mélange travail/libre, en secondes. */
    private static final double TAU_FONDU = 0.12;
    /** Avance par tick au-dessous de laquelle le véhicule est tenu pour arrêté. */
    private static final float SEUIL_ROULE = 0.01f;

    /**
     * Géométrie mise en cache par moulage : boîte englobante, flags de roue,
     * rayon des roues. Calculée une fois au premier rendu.
     */
    @Environment(EnvType.CLIENT)
    private record Chassis(float[] boite, boolean[] roue, float rayon) {
    }

    /**
     * One entry per model name, built on first use and kept for the lifetime of the class.
     */
    private static final Map<String, Chassis> CHASSIS = new HashMap<>();

    private static Chassis chassis(String nom, PeonSquelette.Modele m) {
        Chassis c = CHASSIS.get(nom);
        if (c != null) return c;
        float[] s = m.sommets();
        float[] boite = {1e9f, 1e9f, 1e9f, -1e9f, -1e9f, -1e9f};
        // Vertices are packed five floats each (x, y, z, then u, v, as read in dessine). The i + 2
        // bound skips a truncated last vertex. With no vertices, the box stays at ±1e9.
        for (int i = 0; i + 2 < s.length; i += 5) {
            boite[0] = Math.min(boite[0], s[i]);       boite[3] = Math.max(boite[3], s[i]);
            boite[1] = Math.min(boite[1], s[i + 1]);   boite[4] = Math.max(boite[4], s[i + 1]);
            boite[2] = Math.min(boite[2], s[i + 2]);   boite[5] = Math.max(boite[5], s[i + 2]);
        }
        // Les roues sont les os dont le nom commence par "roue" (ou "galet"
        // pour les chenilles).
        PeonSquelette.Os[] os = m.os();
        boolean[] roue = new boolean[os.length];
        float rayon = 0f;
        for (int i = 0; i < os.length; i++) {
            String t = os[i].nom();
            roue[i] = t.startsWith("roue") || t.startsWith("galet");
            // The wheel radius is the highest pivot height among the wheel bones.
            if (roue[i]) rayon = Math.max(rayon, os[i].py());
        }
        // Rayon quasi nul : valeur par défaut, pour ne pas diviser par zéro.
        if (rayon < 0.05f) rayon = 0.4f;
        c = new Chassis(boite, roue, rayon);
        CHASSIS.put(nom, c);
        return c;
    }

    /** État par véhicule rendu : horloge de mélange et rotation des roues. */
    @Environment(EnvType.CLIENT)
    private static final class Etat {
        /** Horloge (s) de la dernière frame vue, ou négatif avant le premier rendu. */
        double horloge = -1.0;
        /** Part du clip « travail » dans le mix, de 0 (conduite) à 1 (travail). */
        float poids;
        /** Rotation cumulée des roues motrices, en degrés. */
        float angle;
        /** Avance du véhicule le long de sa spline au pas de rendu précédent. */
        float parcours;
    }

    /**
     * Weak keys let the state go away once a vehicle is no longer referenced elsewhere.
     */
    private static final Map<PeonCirculation.Vehicule, Etat> ETATS = new WeakHashMap<>();

    /**
     * Tampons de travail du rendu, réutilisés à chaque os et chaque image :
     * rot, pos et ech reçoivent le clip principal, rot2, pos2 et ech2 le clip
     * de travail, rotOs le quaternion de l'os et normale la normale transformée
     * par la matrice de pose.
     */
    @Environment(EnvType.CLIENT)
    static final class Atelier {
        final Quaternionf rotOs = new Quaternionf();
        final float[] rot = new float[3], pos = new float[3], ech = new float[3];
        final float[] rot2 = new float[3], pos2 = new float[3], ech2 = new float[3];
        final float[] normale = new float[3];
    }

    /** Atelier de ce renderer : le rendu ne tourne que sur le thread de rendu. */
    private final Atelier atelier = new Atelier();

    /** Atelier du rendu hors monde ({@link #dessineLibre}). */
    private static final Atelier LIBRE = new Atelier();

    public PeonCirculationRenderer(class_5617.class_5618 ctx) {
        super(ctx);
    }

    @Override
    public class_2960 method_3931(PeonCirculation.Vehicule v) {
        return PeonToon.texture("personnage", v.modele());
    }

    @Override
    public void method_3936(PeonCirculation.Vehicule v, float lacetDroit, float delta,
                       class_4587 mats, class_4597 vcp, int light) {
        String nom = v.modele();
        PeonSquelette.Modele m = PeonToon.anim(nom);
        // Sans squelette, repli sur le rendu de la classe mère.
        if (m == null) {
            super.method_3936(v, lacetDroit, delta, mats, vcp, light);
            return;
        }

        // Interpolation d'angle : évite un tour complet au passage de 360°.
        float lacet = class_3532.method_17821(delta, v.field_5982, v.method_36454());

        // Time is measured only when profiling is on.
        long debutProfil = PeonProfil.ACTIF ? System.nanoTime() : 0L;

        Chassis chassis = chassis(nom, m);
        // World time in ticks plus the partial tick, divided by 20 ticks per second, gives
        // seconds.
        double maintenant = (v.method_37908().method_8510() + delta) / 20.0;
        // A vehicle seen for the first time starts with a negative clock, which triggers the reset
        // below.
        Etat etat = ETATS.computeIfAbsent(v, k -> new Etat());
        float parc = v.parcours(delta);
        // Première frame vue pour ce véhicule : on prend maintenant pour
        // référence et on n'accumule rien — sans cela, un véhicule qui entre
        // dans le champ de vue tournerait ses roues de tout son trajet passé.
        if (etat.horloge < 0.0) {
            etat.horloge = maintenant;
            etat.parcours = parc;
        }
        double dt = maintenant - etat.horloge;
        // Horloge qui recule ou bondit de plus d'une demi-seconde : ce rendu-là
        // ne compte pas.
        if (dt < 0.0 || dt > 0.5) dt = 0.0;
        etat.horloge = maintenant;

        // Les roues tournent de l'avance réelle du véhicule : elles restent
        // figées à l'arrêt.
        float pasImage = parc - etat.parcours;
        // L'avance boucle sur 1024 : un saut sous -512 est un passage de boucle.
        if (pasImage < -512f) pasImage += 1024f;
        // The raw position is stored, not the wrapped step, so the next difference is taken from
        // the same reference.
        etat.parcours = parc;

        // Marche arrière : l'avance compte négativement quand le déplacement
        // va contre le lacet.
        double dx = v.method_23317() - v.field_6014;
        double dz = v.method_23321() - v.field_5969;
        float r = v.method_36454() * ((float) Math.PI / 180f);
        // (-sin r, cos r) is the forward direction for this yaw. A negative dot product with the
        // tick's displacement means the vehicle is moving backwards.
        if (-class_3532.method_15374(r) * dx + class_3532.method_15362(r) * dz < 0.0) {
            pasImage = -pasImage;
        }
        // The wheels turn by arc length divided by radius, in radians, then converted to degrees.
        // With a radius of 0.4 and a step of 0.1, that is 0.25 rad, about 14.3°. The sign is
        // negative so forward travel rolls the wheels forward, and the modulo keeps the angle
        // within (-360, 360).
        etat.angle = (etat.angle - pasImage * DEG_PAR_RADIAN / chassis.rayon()) % 360f;

        PeonSquelette.Clip idle = m.clip("idle");
        PeonSquelette.Clip travail = m.clip("travail");

        // Posture « travail » si le véhicule travaille ou avance encore.
        float pasTick = v.parcours(1f) - v.parcours(0f);
        // This uses the same wrap over 1024 as the per-frame step.
        if (pasTick < -512f) pasTick += 1024f;
        // A vehicle counts as moving above 0.01 per tick, and reversing counts as well because the
        // test uses the raw advance.
        boolean actif = v.travaille() || pasTick > SEUIL_ROULE;
        if (travail == null) {
            etat.poids = 0f;
        } else {
            float cible = actif ? 1f : 0f;
            // Exponential smoothing that does not depend on frame rate. With dt = 0.05 s, the
            // factor is 1 - exp(-0.05 / 0.12), about 0.34, of the remaining gap per frame. When dt
            // is 0, the weight does not move.
            etat.poids += (cible - etat.poids)
                    * (float) (1.0 - Math.exp(-dt / TAU_FONDU));
        }

        // Déphasage par véhicule pour que deux véhicules identiques ne s'animent
        // pas en même temps. N'affecte que le temps.
        float phase = ((v.method_5628() * 7) & 0xFF) / 64.0f;
        float tIdle = idle == null || idle.longueur() <= 0f ? 0f
                : (float) ((maintenant + phase) % idle.longueur());
        float tTravail = travail == null || travail.longueur() <= 0f ? 0f
                : (float) ((maintenant + phase) % travail.longueur());

        class_243 pos = v.method_30950(delta);
        // Taking the brighter of the entity's light and the light one block above keeps the body
        // from going dark when its origin sits inside a block.
        int lumiere = clair(light, class_761.method_23794(v.method_37908(),
                class_2338.method_49637(pos.field_1352, pos.field_1351 + 1.0, pos.field_1350)));
        class_4588 tampon = vcp.getBuffer(
                PeonToon.couche(method_3931(v)));

        // This push is matched by the pop below, so the model's yaw does not leak into the parent
        // class's drawing.
        mats.method_22903();
        // Demi-tour du modèle par rapport au lacet.
        mats.method_22907(class_7833.field_40716.rotationDegrees(180f - lacet));

        for (int racine : m.racines()) {
            dessine(atelier, m, racine, chassis.roue(), etat.angle,
                    idle, tIdle, travail, tTravail, etat.poids, mats, tampon, lumiere);
        }
        mats.method_22909();

        if (PeonProfil.ACTIF) {
            PeonProfil.rendu(m.faces().length, 1, System.nanoTime() - debutProfil);
        }

        // Parent rendering still runs after the skeleton.
        super.method_3936(v, lacetDroit, delta, mats, vcp, light);
    }

    /** Pose un os (et ses enfants) dans la pile du véhicule, puis le dessine. */
    private static void dessine(Atelier a, PeonSquelette.Modele m, int i, boolean[] roue, float angleRoue,
            PeonSquelette.Clip idle, float tIdle, PeonSquelette.Clip travail, float tTravail,
            float poids, class_4587 mats, class_4588 tampon, int light) {
        float[] rot = a.rot, pos = a.pos, ech = a.ech;
        float[] rot2 = a.rot2, pos2 = a.pos2, ech2 = a.ech2;
        PeonSquelette.Os os = m.os()[i];

        // Sans clip idle, pose neutre.
        if (idle != null) {
            // Rotation and translation default to 0 and scale defaults to 1.
            PeonSquelette.evalue(idle.rot()[i], tIdle, rot, 0f);
            PeonSquelette.evalue(idle.pos()[i], tIdle, pos, 0f);
            PeonSquelette.evalue(idle.ech()[i], tIdle, ech, 1f);
        } else {
            rot[0] = rot[1] = rot[2] = 0f;
            pos[0] = pos[1] = pos[2] = 0f;
            ech[0] = ech[1] = ech[2] = 1f;
        }

        // Mélange vers le clip de travail selon le poids.
        if (travail != null && poids > 0.001f) {
            PeonSquelette.evalue(travail.rot()[i], tTravail, rot2, 0f);
            PeonSquelette.evalue(travail.pos()[i], tTravail, pos2, 0f);
            PeonSquelette.evalue(travail.ech()[i], tTravail, ech2, 1f);
            for (int k = 0; k < 3; k++) {
                rot[k] += (rot2[k] - rot[k]) * poids;
                pos[k] += (pos2[k] - pos[k]) * poids;
                ech[k] += (ech2[k] - ech[k]) * poids;
            }
        }

        // The wheel roll is added after the blend so that the work posture never damps it.
        if (roue[i]) rot[0] += angleRoue;

        // Os écrasé à zéro sur les trois axes : invisible, lui et ses enfants,
        // et on évite une matrice dégénérée.
        if (Math.abs(ech[0]) < 0.002f && Math.abs(ech[1]) < 0.002f && Math.abs(ech[2]) < 0.002f) {
            return;
        }

        // This push is matched by the pop after the children, so every child inherits this bone's
        // pose.
        mats.method_22903();
        // Pivot de l'os, translation du clip par-dessus.
        mats.method_46416(pos[0] + os.px(), pos[1] + os.py(), pos[2] + os.pz());
        // Ordre ZYX, sur le quaternion réutilisé de l'atelier.
        if (rot[0] != 0f || rot[1] != 0f || rot[2] != 0f) {
            // JOML takes the angles in the order Z, Y, X. The clip values are in degrees.
            mats.method_22907(a.rotOs.rotationZYX(
                    (float) Math.toRadians(rot[2]),
                    (float) Math.toRadians(rot[1]),
                    (float) Math.toRadians(rot[0])));
        }
        if (ech[0] != 1f || ech[1] != 1f || ech[2] != 1f) {
            mats.method_22905(ech[0], ech[1], ech[2]);
        }
        // Translating back by the pivot makes the rotation and scale apply around the bone's pivot
        // instead of the model origin.
        mats.method_46416(-os.px(), -os.py(), -os.pz());

        class_4587.class_4665 entree = mats.method_23760();
        Matrix4f mat = entree.method_23761();
        float[] s = m.sommets();
        byte[] f = m.faces();
        float[] nf = PeonToon.normales("vehicule", s, f, NORMALES);

        // Dégradé et hauteurs par sommet, si le toon les active.
        boolean ombrageLocal = PeonToon.degradeActif();
        byte[] degrades = ombrageLocal ? PeonToon.degrade(s, true) : null;
        byte[] hauteurs = PeonToon.actif() ? PeonToon.hauteurs(s) : null;

        for (int q : os.quads()) {
                // Each quad takes 20 floats: 4 vertices of 5 floats each.
                int dep = q * 20;
                // The normals array holds 3 floats per quad.
                float nx = nf[q * 3], ny = nf[q * 3 + 1], nz = nf[q * 3 + 2];
                PeonToon.normale(entree, nx, ny, nz, a.normale);
                for (int k = 0; k < 4; k++) {
                    int d = dep + k * 5;
                    int gris = PeonToon.gris(degrades, q, k);
                    // Heights hold one byte per quad corner, read as unsigned. Without heights,
                    // the grey value is used.
                    int hauteur = hauteurs != null ? hauteurs[q * 4 + k] & 0xFF : gris;
                    PeonToon.sommet(tampon, mat,
                            s[d], s[d + 1], s[d + 2],
                            PeonToon.argb(gris, hauteur, hauteurs != null ? 0 : gris, 255),
                            s[d + 3], s[d + 4], light, a.normale);
                }
            }

        for (int enfant : os.enfants()) {
            dessine(a, m, enfant, roue, angleRoue, idle, tIdle, travail, tTravail, poids, mats, tampon, light);
        }
        mats.method_22909();
    }

    /**
     * Rendu d'un véhicule hors des entités : même squelette et même matière
     * que le rendu du monde, sans état propre. {@code angleRoues} est l'angle
     * des roues, en degrés, tenu par l'appelant.
     */
    public static void dessineLibre(String nom, double x, double y, double z,
                                    float lacet, float tangage, float roulis, float angleRoues, float poids, double temps,
                                    class_4587 mats, class_4597 vcp, class_243 cam, class_1937 monde) {
        PeonSquelette.Modele m = PeonToon.anim(nom);
        if (m == null || monde == null) return;
        Chassis chassis = chassis(nom, m);
        PeonSquelette.Clip idle = m.clip("idle");
        PeonSquelette.Clip travail = m.clip("travail");
        float tIdle = idle == null || idle.longueur() <= 0f ? 0f : (float) (temps % idle.longueur());
        // Without a clip or with a zero length, the time stays at 0, so the modulo never divides
        // by zero.
        float tTravail = travail == null || travail.longueur() <= 0f ? 0f : (float) (temps % travail.longueur());
        // Lumière du bloc au-dessus de la position.
        int lumiere = class_761.method_23794(monde,
                class_2338.method_49637(x, y + 1.0, z));
        class_4588 tampon = vcp.getBuffer(
                PeonToon.couche(PeonToon.texture("personnage", nom)));

        mats.method_22903();
        // Position relative à la caméra.
        mats.method_22904(x - cam.field_1352, y - cam.field_1351, z - cam.field_1350);
        // Même demi-tour que le rendu du monde.
        mats.method_22907(class_7833.field_40716.rotationDegrees(180f - lacet));
        // Tangage et roulis fournis par l'appelant.
        if (tangage != 0f) mats.method_22907(class_7833.field_40714.rotationDegrees(tangage));
        if (roulis != 0f) mats.method_22907(class_7833.field_40718.rotationDegrees(roulis));
        for (int racine : m.racines()) {
            dessine(LIBRE, m, racine, chassis.roue(), angleRoues, idle, tIdle, travail, tTravail,
                    travail == null ? 0f : poids, mats, tampon, lumiere);
        }
        mats.method_22909();
    }

    /** Rayon des roues vu par le squelette ; 0,4 sans squelette. */
    public static float rayonRoues(String nom) {
        PeonSquelette.Modele m = PeonToon.anim(nom);
        // This returns 0.4, the same value chassis uses for a zero radius.
        return m == null ? 0.4f : chassis(nom, m).rayon();
    }

    /**
     * Avancée du nez du châssis devant l'origine, d'après la boîte englobante
     * du moulage ; 1,6 sans squelette.
     */
    public static float nez(String nom) {
        PeonSquelette.Modele m = PeonToon.anim(nom);
        // Index 2 holds the minimum Z, so the nose is how far the mesh reaches toward -Z.
        return m == null ? 1.6f : -chassis(nom, m).boite()[2];
    }

    /** Maximum par composante (ciel, bloc) de deux lumières empaquetées. */
    private static int clair(int focal, int arriere) {
        // Packed light puts sky light in the high 16 bits and block light in the low 16 bits.
        int cielF = (focal >> 16) & 0xFFFF, blocF = focal & 0xFFFF;
        int cielA = (arriere >> 16) & 0xFFFF, blocA = arriere & 0xFFFF;
        return Math.max(cielF, cielA) << 16 | Math.max(blocF, blocA);
    }

    /**
     * Test de visibilité sur une boîte couvrant le châssis du moulage, avec
     * une marge d'un demi-bloc.
     */
    @Override
    public boolean method_3933(PeonCirculation.Vehicule v, class_4604 champ, double x, double y, double z) {
        // The usual distance check runs first, so a vehicle that is too far away is rejected
        // without touching the model.
        if (!v.method_5727(x, y, z)) return false;
        PeonSquelette.Modele m = PeonToon.anim(v.modele());
        if (m == null) return super.method_3933(v, champ, x, y, z);
        float[] b = chassis(v.modele(), m).boite();
        // The half-width is the largest horizontal extent of the box on X or Z, so the test box is
        // a square centred on the entity.
        double marge = Math.max(Math.max(-b[0], b[3]), Math.max(-b[2], b[5])) + 0.5;
        return champ.method_23093(new class_238(
                v.method_23317() - marge, v.method_23318() + b[1] - 0.5, v.method_23321() - marge,
                v.method_23317() + marge, v.method_23318() + b[4] + 0.5, v.method_23321() + marge));
    }

    @Override
    protected float method_55831(PeonCirculation.Vehicule v) {
        return 0.0f;
    }
}
