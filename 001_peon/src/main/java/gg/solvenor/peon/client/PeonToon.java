package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonSquelette;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_284;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_4668;
import net.minecraft.class_5944;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rendu toon des modèles : couche de rendu dédiée, normales par quad,
 * dégradés et hauteurs par sommet.
 */
@Environment(EnvType.CLIENT)
public final class PeonToon {
    private static final Logger LOG = LoggerFactory.getLogger("peon/toon");

    /** Programme toon utilisé par la couche dédiée. */
    public static class_5944 PROGRAMME;
    public static boolean casse = false;

    /** Phase de shader qui renvoie le programme courant. */
    private static final class_4668.class_5942 PHASE = new class_4668.class_5942(() -> PROGRAMME);

    /** Couches par texture (mémo). */
    private static final Map<class_2960, class_1921> COUCHES = new HashMap<>();
    /** Normales calculées, par tableau de sommets (clé par identité). */
    private static final Map<float[], float[]> NORMALES = new IdentityHashMap<>();

    /**
     * Requires a loaded program, no failure flag and no Iris shader pack. degradeActif below
     * checks only the two preferences, so gradients can stay on while the dedicated layer is off.
     */
    public static boolean actif() {
        return PeonPrefs.reve && PeonPrefs.toon && PROGRAMME != null && !casse && !PeonCompat.irisPack();
    }

    public static boolean degradeActif() {
        return PeonPrefs.reve && PeonPrefs.toon;
    }

    /** Couche de rendu pour une texture : couche toon si actif, sinon couche standard. */
    public static class_1921 couche(class_2960 tex) {
        if (!actif()) return class_1921.method_23576(tex);
        // Only toon layers are memoised, one per texture. They stay in the map after toon is
        // switched off and are reused when it comes back on.
        return COUCHES.computeIfAbsent(tex, t -> class_1921.method_24049("peon_modele",
            class_290.field_1580, class_293.class_5596.field_27382, 1536, true, false,
            class_1921.class_4688.method_23598()
                .method_34578(PHASE)
                .method_34577(new class_4668.class_4683(t, false, false))
                .method_23615(class_4668.field_21364)
                .method_23608(class_4668.field_21383)
                .method_23611(class_4668.field_21385)
                .method_23617(true)));
    }

    /**
     * Construit la feuille de normales, une entrée (x,y,z) par quad, à partir
     * du contour du quad (méthode de Newell). Aire nulle : normale prise dans
     * la table selon le type de face.
     */
    public static float[] normales(String nom, float[] sommets, byte[] types, float[][] table) {
        // The key is the array's identity. Changing its contents later returns stale normals, and
        // an equal copy is computed again.
        float[] n = NORMALES.get(sommets);
        if (n != null) return n;
        int nq = types.length;
        n = new float[nq * 3];
        int accord = 0, droits = 0, inclines = 0, opposes = 0;
        for (int i = 0; i < nq; i++) {
            // Each quad takes 20 floats, which is 4 corners of 5 floats with x, y, z at offsets 0
            // to 2. sommets must hold at least types.length * 20 floats.
            int b = i * 20;
            float nx = 0, ny = 0, nz = 0;
            for (int k = 0; k < 4; k++) {
                // (k + 1) & 3 wraps corner 3 back to 0, which closes the contour.
                int o = b + k * 5, p = b + ((k + 1) & 3) * 5;
                nx += (sommets[o + 1] - sommets[p + 1]) * (sommets[o + 2] + sommets[p + 2]);
                ny += (sommets[o + 2] - sommets[p + 2]) * (sommets[o] + sommets[p]);
                nz += (sommets[o] - sommets[p]) * (sommets[o + 1] + sommets[p + 1]);
            }
            float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            // The byte is read as unsigned, 0..255, and clamped to the last table row, so an
            // unknown type never indexes past the table.
            float[] t = table[Math.min(types[i] & 0xFF, table.length - 1)];
            // A zero-area quad has no usable direction, so the table normal is used as it is.
            if (len < 1.0e-6f) {
                nx = t[0]; ny = t[1]; nz = t[2];
            } else {
                nx /= len; ny /= len; nz /= len;
            }
            n[i * 3] = nx; n[i * 3 + 1] = ny; n[i * 3 + 2] = nz;
            float d = nx * t[0] + ny * t[1] + nz * t[2];
            // Only quads almost aligned with their table normal count as a vote, either way.
            if (Math.abs(d) > 0.97f) {
                droits++;
                if (d > 0) accord++;
            }
        }
        // Majorité en désaccord avec la table : l'orientation est inversée.
        if (droits > 0 && accord * 2 < droits) {
            for (int i = 0; i < n.length; i++) n[i] = -n[i];
        }
        // Compte les quads inclinés (>25°) ou opposés par rapport à la table.
        for (int i = 0; i < nq; i++) {
            float[] t = table[Math.min(types[i] & 0xFF, table.length - 1)];
            float d = n[i * 3] * t[0] + n[i * 3 + 1] * t[1] + n[i * 3 + 2] * t[2];
            // Below -0.5 a quad is more than 120° off its table normal. 0.906 is about cos 25°.
            if (d < -0.5f) { opposes++; }
            else if (d < 0.906f) { inclines++; }
        }
        // This is only logged; the normals are kept as computed.
        if (inclines + opposes > 0) {
            LOG.debug("normales {} : {} quads, {} inclines >25 deg, {} opposes",
                nom, nq, inclines, opposes);
        }
        NORMALES.put(sommets, n);
        return n;
    }

    /** Dégradés par sommet, par tableau de sommets (clé par identité). */
    private static final Map<float[], byte[]> DEGRADES = new IdentityHashMap<>();

    /**
     * Gris par sommet (0..255) selon la hauteur dans le modèle ; avec abri,
     * les sommets proches du bas sont assombris davantage.
     */
    public static byte[] degrade(float[] sommets, boolean abri) {
        byte[] degres = DEGRADES.get(sommets);
        if (degres != null) return degres;
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        // Stride 5 from offset 1 reads only Y. With an empty array no vertex is visited and
        // nothing is written.
        for (int i = 1; i < sommets.length; i += 5) {
            min = Math.min(min, sommets[i]);
            max = Math.max(max, sommets[i]);
        }
        // The 0.001 floor keeps a flat model from dividing by zero; every vertex then gets u = 0.
        float h = Math.max(0.001f, max - min);
        int nv = sommets.length / 5;
        degres = new byte[nv];
        for (int v = 0; v < nv; v++) {
            float y = sommets[v * 5 + 1] - min;
            // plancher à 0.9, lissage smoothstep
            float u = class_3532.method_15363(y / h, 0f, 1f);
            // k stays within 0.9..1. For example, at half height u = 0.5, k = 0.95 and the grey is
            // 242.
            float k = 0.9f + 0.1f * (u * u * (3f - 2f * u));
            // The key is only the array, so the abri of the first call for an array is kept for
            // later calls.
            if (abri) {
                float c = class_3532.method_15363(y / 1.25f, 0f, 1f);
                // This darkens only the first 1.25 units above the bottom. At the very bottom k =
                // 0.9 * 0.78 = 0.702, which gives grey 179.
                k *= 0.78f + 0.22f * (c * c * (3f - 2f * c));
            }
            degres[v] = (byte) Math.round(k * 255f);
        }
        DEGRADES.put(sommets, degres);
        return degres;
    }

    /** Gris du coin k du quad (255 sans dégradé). */
    public static int gris(byte[] degres, int qi, int k) {
        // One entry per vertex, four per quad, so k is 0..3.
        return degres == null ? 255 : degres[qi * 4 + k] & 0xFF;
    }

    /** Hauteur par sommet (0..255 = min..max Y). */
    private static final Map<float[], byte[]> HAUTEURS = new IdentityHashMap<>();
    public static byte[] hauteurs(float[] sommets) {
        byte[] res = HAUTEURS.get(sommets);
        if (res != null) return res;
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (int i = 1; i < sommets.length; i += 5) {
            min = Math.min(min, sommets[i]);
            max = Math.max(max, sommets[i]);
        }
        float e = Math.max(0.001f, max - min);
        res = new byte[sommets.length / 5];
        for (int v = 0; v < res.length; v++) {
            // Heights map linearly, with mid height giving 128. The 0.001 floor guards flat models
            // as in degrade.
            res[v] = (byte) Math.round(class_3532.method_15363((sommets[v * 5 + 1] - min) / e, 0f, 1f) * 255f);
        }
        HAUTEURS.put(sommets, res);
        return res;
    }

    /**
     * Couleur du sommet. En toon : R = gris, G = hauteur, B = penche ;
     * sinon gris sur les trois canaux.
     */
    public static int couleur(byte[] degres, byte[] haut, int qi, int k, int penche, boolean toon) {
        int gr = gris(degres, qi, k);
        if (toon && haut != null) {
            int hv = haut[qi * 4 + k] & 0xFF;
            // Alpha is always 255. penche is capped at 255 only from above.
            return 0xFF000000 | gr << 16 | hv << 8 | Math.min(255, penche);
        }
        return 0xFF000000 | gr << 16 | gr << 8 | gr;
    }

    public static final Set<String> PENCHENT = Set.of(
            "maison_bleue", "maison_verte", "atelier_rouge",
            "immeuble_ocre", "tour_sauge", "residence_corail",
            "hangar", "cuve_eau", "entrepot", "maison_vendeur");

    /** Direction de la lumière clé, tirée de l'angle du ciel. */
    public static Vector3f cle() {
        class_310 mc = class_310.method_1551();
        // With no world loaded, a fixed 0.17 stands in for the sky angle.
        float angle = mc.field_1687 == null ? 0.17f : mc.field_1687.method_30274(1.0f);
        angle *= (float) (Math.PI * 2.0);
        // The cosine floor plus 0.35 keeps Y at 0.7 or more before normalising, so the key light
        // is always above the horizon.
        return new Vector3f(-class_3532.method_15374(angle) * 0.8f,
            Math.max(class_3532.method_15362(angle), 0.35f) + 0.35f, 0.3f).normalize();
    }

    /** Pose les uniforms du programme, s'ils existent. */
    public static void uniforms(class_5944 programme, Vector3f cle, float w,
                                double cx, double cy, double cz, float t) {
        if (programme == null) return;
        // Uniforms the program does not declare are skipped. w and t travel as the fourth
        // component.
        class_284 soleil = programme.method_34582("PeonSoleil");
        if (soleil != null) soleil.method_35657(cle.x, cle.y, cle.z, w);
        class_284 cam = programme.method_34582("PeonCam");
        if (cam != null) cam.method_35657((float) cx, (float) cy, (float) cz, t);
        class_284 debug = programme.method_34582("PeonDebug");
        if (debug != null) debug.method_1251(debugNormales ? 1.0f : 0.0f);
    }

    /** -Dpeon.debug.toon=normales active l'affichage de débogage des normales. */
    public static boolean debugNormales = "normales".equals(System.getProperty("peon.debug.toon"));

    /** Émet un sommet transformé par la matrice de pose, avec sa normale. */
    public static void sommet(class_4588 vertices, Matrix4f pose, float x, float y, float z,
                              int argb, float u, float v, int lumiere, float[] n) {
        // This is the full affine transform of (x, y, z, 1) by the pose, with m30..m32 as
        // translation.
        vertices.method_23919(
            pose.m00() * x + pose.m10() * y + pose.m20() * z + pose.m30(),
            pose.m01() * x + pose.m11() * y + pose.m21() * z + pose.m31(),
            pose.m02() * x + pose.m12() * y + pose.m22() * z + pose.m32(),
            argb, u, v, class_4608.field_21444, lumiere,
            n[0], n[1], n[2]);
    }

    public static int argb(int r, int g, int b, int a) {
        return (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
    }

    /** Transforme une normale par la matrice normale de la pose, renormalisée si besoin. */
    public static void normale(class_4587.class_4665 entree, float x, float y, float z, float[] sortie) {
        Matrix3f n = entree.method_23762();
        float nx = n.m00() * x + n.m10() * y + n.m20() * z;
        float ny = n.m01() * x + n.m11() * y + n.m21() * z;
        float nz = n.m02() * x + n.m12() * y + n.m22() * z;
        float l = nx * nx + ny * ny + nz * nz;
        // A zero-length normal is left at zero. Unit-length results skip the square root.
        if (l > 1.0e-12f && Math.abs(l - 1.0f) > 1.0e-6f) {
            float inv = (float) (1.0 / Math.sqrt(l));
            nx *= inv; ny *= inv; nz *= inv;
        }
        sortie[0] = nx; sortie[1] = ny; sortie[2] = nz;
    }

    /** Animations mémoïsées (null = absent, mémorisé aussi). */
    private static final Map<String, PeonSquelette.Modele> ANIMS = new HashMap<>();

    public static PeonSquelette.Modele anim(String nom) {
        PeonSquelette.Modele m = ANIMS.get(nom);
        // containsKey separates "never loaded" from "loaded as null", so a missing animation is
        // asked for only once.
        if (m == null && !ANIMS.containsKey(nom)) {
            m = PeonSquelette.charge("personnages/" + nom);
            ANIMS.put(nom, m);
        }
        return m;
    }

    /** Identifiants de texture mémoïsés par dossier. */
    private static final Map<String, Map<String, class_2960>> TEXTURES = new HashMap<>();

    public static class_2960 texture(String dossier, String nom) {
        Map<String, class_2960> cache = TEXTURES.get(dossier);
        if (cache == null) TEXTURES.put(dossier, cache = new HashMap<>());
        class_2960 id = cache.get(nom);
        if (id == null) {
            // This gives peon:textures/<dossier>/<nom>.png.
            id = class_2960.method_60655("peon", "textures/" + dossier + "/" + nom + ".png");
            cache.put(nom, id);
        }
        return id;
    }

    private PeonToon() {}
}
