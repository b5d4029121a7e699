/*
 * Spawns falling-leaf particles each client tick from nearby trees, tinted to match each tree's
 * texture. tick bails out when there is no world or player, when the game is paused, or when the
 * preferences are off. It then turns the particle setting into a density weight and walks the tree
 * anchors. For each tree in range it rolls a spawn chance, picks a start point inside the tree's
 * box and a sprite, and hands a new PeonFeuille to the particle manager. Colour and leaf shape
 * come from couronne, which caches by tree name what lit reads from the model and texture, so each
 * tree is read once.
 */
package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonSquelette;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1044;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_3532;
import net.minecraft.class_4066;
import net.minecraft.class_5819;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Feuilles qui tombent des arbres proches, teintées d'après la texture de
 * chaque arbre (pins et sapins exclus). Couleur et forme sont lues une fois
 * puis mises en cache.
 */
@Environment(EnvType.CLIENT)
public final class PeonFeuilles {

    private static final Logger LOG = LoggerFactory.getLogger("peon/feuilles");

    /** Nombre maximal de feuilles vivantes. */
    private static final int PLAFOND = 320;

    /**
     * Horizontal reach in blocks: trees farther than this emit nothing, and the spawn rate falls
     * linearly to zero at this distance.
     */
    private static final double PORTEE = 40.0;

    @Environment(EnvType.CLIENT)
    private record Couronne(float r, float g, float b, int forme) {}

    /**
     * Keyed by tree name; an empty Optional records a tree that yields no leaves, so it is not
     * read again, while a missing key means the tree has not been read yet.
     */
    private static final Map<String, Optional<Couronne>> COURONNES = new HashMap<>();

    public static void tick(class_310 client) {
        if (client.field_1687 == null || client.field_1724 == null || client.method_1493()) {
            return;
        }
        if (!PeonPrefs.reve || !PeonPrefs.feuilles) {
            return;
        }
        /* Le réglage des particules règle la densité ; « minimal » les coupe. */
        class_4066 classe = client.field_1690.method_42475().method_41753();
        // Weight is 1.0 for one setting, 0.4 for another and 0 for every other, which ends the
        // tick on the next line.
        float poids = classe == class_4066.field_18197
                ? 1.0F : classe == class_4066.field_18198 ? 0.4F : 0.0F;
        if (poids <= 0.0F) {
            return;
        }
        class_243 camera = client.field_1773.method_19418().method_19326();
        class_5819 tirage = client.field_1687.field_9229;

        for (PeonAncres.Objet objet : PeonAncres.arbres()) {
            // Each tree spawns at most one leaf per tick, so checking the cap before each tree
            // keeps the live count from going past PLAFOND.
            if (PeonFeuille.vivantes >= PLAFOND) {
                break;
            }
            double dx = objet.cx() - camera.field_1352;
            double dz = objet.cz() - camera.field_1350;
            // Only horizontal distance counts; the height difference to the camera is ignored.
            double distance = Math.sqrt(dx * dx + dz * dz);
            if (distance > PORTEE) {
                continue;
            }
            Couronne couronne = couronne(client, objet.nom());
            if (couronne == null) {
                continue;
            }
            class_238 boite = objet.boite();
            /* Cadence proportionnelle à l'aire du houppier (bornée),
               décroissante avec la distance. */
            double aireArbre = class_3532.method_15350(
                    (boite.field_1320 - boite.field_1323)
                            * (boite.field_1324 - boite.field_1321) / 9.0, 0.5, 3.0);
            // Example: a 3×6 box gives area 18 / 9 = 2; at distance 10 with weight 1 this is 0.9 ×
            // 2 × 0.75 = 1.35 leaves per second.
            double parSeconde = 0.9 * aireArbre
                    * (1.0 - distance / PORTEE) * poids;

            // The per-second rate is spread over 20 ticks; with the example above a leaf spawns
            // when the draw is below 0.0675.
            if (tirage.method_43057() >= parSeconde / 20.0) {
                continue;
            }
            /* Au-delà de 16 blocs, en mode optimisé, rien pour un arbre caché. */
            if (distance > 16.0 && PeonProfil.OPTIM
                    && !PeonProfil.visible(client, boite.field_1323, boite.field_1322, boite.field_1321,
                    boite.field_1320, boite.field_1325, boite.field_1324)) {
                continue;
            }
            /* Point de départ dans la boîte de l'arbre, entre 45 et 80 % de sa hauteur. */
            double hauteur = boite.field_1325 - boite.field_1322;
            // 0.15 + rand × 0.7 keeps the start inside the middle 70 % of the box width, away from
            // its edges.
            double px = class_3532.method_16436(0.15 + tirage.method_43057() * 0.7,
                    boite.field_1323, boite.field_1320);
            double pz = class_3532.method_16436(0.15 + tirage.method_43057() * 0.7,
                    boite.field_1321, boite.field_1324);
            double py = boite.field_1322 + hauteur
                    * (0.45 + tirage.method_43057() * 0.35);
            // Shape 3 means a random shape index below 3 for each leaf; any other shape is used as
            // is.
            class_1058 sprite = sprite(client,
                    couronne.forme == 3 ? tirage.method_43048(3) : couronne.forme);
            if (sprite == null) {
                LOG.warn("sprite peon:feuille introuvable dans l'atlas des particules");
                // A missing sprite ends the whole tick rather than skipping one tree, and the
                // warning repeats on every tick this happens.
                return;
            }
            client.field_1713.method_3058(new PeonFeuille(
                    client.field_1687, px, py, pz, sprite,
                    couronne.r, couronne.g, couronne.b));
        }
    }

    private static class_1058 sprite(class_310 client, int indice) {
        // Returns null when the texture registered under the atlas id is not an atlas.
        class_1044 texture = client.method_1531().method_4619(class_1059.field_17898);
        if (texture instanceof class_1059 atlas) {
            return atlas.method_4608(class_2960.method_60655("peon", "feuille_" + indice));
        }
        return null;
    }

    /** Couleur et forme de feuille d'un arbre, lues une fois puis mises en cache. */
    private static Couronne couronne(class_310 client, String nom) {
        Optional<Couronne> cache = COURONNES.get(nom);
        if (cache != null) {
            return cache.orElse(null);
        }
        Couronne couronne = null;
        // Any failure while reading counts as no leaves and is cached below, so a broken tree is
        // not retried every tick.
        try {
            couronne = lit(client, nom);
        } catch (Exception garde) {
            /* Modèle ou texture illisible : pas de feuilles pour cet arbre. */
        }
        COURONNES.put(nom, Optional.ofNullable(couronne));
        if (couronne != null) {
            LOG.debug("feuilles {} : couleur {} {} {}, forme {}",
                    nom, couronne.r, couronne.g, couronne.b, couronne.forme);
        }
        return couronne;
    }

    private static Couronne lit(class_310 client, String nom) throws Exception {
        if (nom.contains("pin") || nom.contains("sapin")) {
            return null;
        }
        int[] quads;
        float[] verts;
        class_2960 texture;
        if (nom.startsWith("arb_")) {
            // Trees whose names start with arb_ come from skeletal models; every other name is
            // looked up as a mesh.
            PeonSquelette.Modele modele = PeonSquelette.charge("personnages/" + nom);
            if (modele == null) {
                return null;
            }
            verts = modele.sommets();
            /* Seuls les os « feuilles_ » sont lus ; un arbre portant des os
               « aiguilles_ » ou « feuillage_ » ne jette pas de feuilles. */
            int total = 0;
            boolean conifereVoxel = false;
            for (PeonSquelette.Os os : modele.os()) {
                if (os.nom().startsWith("feuilles_")) {
                    total += os.quads().length;
                }
                if (os.nom().startsWith("aiguilles_")
                        || os.nom().startsWith("feuillage_")) {
                    conifereVoxel = true;
                }
            }
            if (total == 0 || conifereVoxel) {
                return null;
            }
            // A first pass counts the leaf quads so that this array is sized exactly before the
            // second pass copies their indices.
            quads = new int[total];
            int indice = 0;
            for (PeonSquelette.Os os : modele.os()) {
                if (os.nom().startsWith("feuilles_")) {
                    for (int quad : os.quads()) {
                        quads[indice++] = quad;
                    }
                }
            }
            texture = class_2960.method_60655(
                    "peon", "textures/personnage/" + nom + ".png");
        } else {
            PeonGeantRenderer.Maillage modele = PeonGeantRenderer.maillage(nom);
            if (modele == null) {
                return null;
            }
            verts = modele.sommets();
            int total = modele.quads();
            /* Seuls les quads au-dessus de 40 % de la hauteur comptent. */
            int[] haut = new int[total];
            int compte = 0;
            // Each quad takes 20 floats, 5 per vertex, with y at offset 1 and the texture u, v at
            // offsets 3 and 4.
            for (int q = 0; q < total; q++) {
                float cy = (verts[q * 20 + 1] + verts[q * 20 + 6]
                        + verts[q * 20 + 11] + verts[q * 20 + 16]) / 4.0F;
                // The quad's average y must lie above 40 % of the model height sy to count as
                // crown.
                if (cy > modele.sy() * 0.4F) {
                    haut[compte++] = q;
                }
            }
            if (compte == 0) {
                return null;
            }
            quads = Arrays.copyOf(haut, compte);
            texture = class_2960.method_60655(
                    "peon", "textures/geant/" + nom + ".png");
        }
        // A missing texture returns null, which couronne caches as a tree without leaves.
        Optional<class_3298> ressource = client.method_1478().method_14486(texture);
        if (ressource.isEmpty()) {
            return null;
        }
        double sr = 0;
        double sv = 0;
        double sb = 0;
        int n = 0;
        try (InputStream flux = ressource.get().method_14482();
             class_1011 image = class_1011.method_4309(flux)) {
            int largeur = image.method_4307();
            int hauteur = image.method_4323();
            for (int quad : quads) {
                /* Grille 3×3 d'échantillons par quad ; les pixels
                   transparents sont ignorés. */
                for (int k = 0; k < 9; k++) {
                    // fx and fy take 1/6, 1/2 and 5/6, so the nine samples sit at the cell centres
                    // of a 3×3 grid; k = 4 gives (0.5, 0.5).
                    float fx = (k % 3 + 0.5f) / 3.0f;
                    float fy = (k / 3 + 0.5f) / 3.0f;
                    int o = quad * 20;
                    float u = lerp2(verts[o + 3], verts[o + 8], verts[o + 13], verts[o + 18], fx, fy);
                    float v = lerp2(verts[o + 4], verts[o + 9], verts[o + 14], verts[o + 19], fx, fy);
                    // Clamping keeps u = 1.0 on the last pixel instead of one past the edge.
                    int px = class_3532.method_15340((int) (u * largeur), 0, largeur - 1);
                    int py = class_3532.method_15340((int) (v * hauteur), 0, hauteur - 1);
                    // The pixel comes back packed with red in the low byte, then green, then blue,
                    // and alpha in the top byte.
                    int abgr = image.method_4315(px, py);
                    if ((abgr >>> 24 & 0xFF) < 128) {
                        continue;
                    }
                    sr += (abgr & 0xFF) / 255.0;
                    sv += (abgr >> 8 & 0xFF) / 255.0;
                    sb += (abgr >> 16 & 0xFF) / 255.0;
                    n++;
                }
            }
        }
        // n is zero when every sample was transparent, and such a tree gets no leaves.
        if (n == 0) {
            return null;
        }
        float r = (float) (sr / n);
        float v = (float) (sv / n);
        float b = (float) (sb / n);
        // Shape 1 for names containing saule or frene; shape 2 when red tops green by 15 % and
        // blue reaches 95 % of green, e.g. r 0.6, v 0.5, b 0.5 gives 0.6 > 0.575 and 0.5 > 0.475;
        // shape 3 for other arb_ trees; shape 0 otherwise.
        int forme = nom.contains("saule") || nom.contains("frene") ? 1
                : r > v * 1.15f && b > v * 0.95f ? 2 : (nom.startsWith("arb_") ? 3 : 0);
        // The average colour is brightened by 15 % and clamped to 1.
        return new Couronne(Math.min(1.0F, r * 1.15f),
                Math.min(1.0F, v * 1.15f), Math.min(1.0F, b * 1.15f), forme);
    }

    /**
     * Bilinear interpolation over the quad's four corners in vertex order: s runs along the edges
     * 0→1 and 3→2, and t blends between those two edges.
     */
    private static float lerp2(float v00, float v10, float v11, float v01, float s, float t) {
        float a = v00 + (v10 - v00) * s;
        float b = v01 + (v11 - v01) * s;
        return a + (b - a) * t;
    }

    /**
     * Private constructor: the class only holds static members.
     */
    private PeonFeuilles() {}
}
