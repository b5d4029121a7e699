package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonGeants;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_287;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_761;
import net.minecraft.class_7833;
import net.minecraft.class_827;

import org.joml.Matrix4f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rendu d'un géant à partir d'un maillage précalculé (asset
 * "geants/<id>.mesh") : lumière relevée par quad, dégradé de couleur,
 * feuillage qui ondule pour les arbres, cuisson des géants immobiles.
 */
@Environment(EnvType.CLIENT)
public class PeonGeantRenderer implements class_827<PeonGeants.AncreEntity> {

    private static final Logger LOG = LoggerFactory.getLogger("peon-geant-rendu");

    /** Faces : N, S, E, W, haut, bas. */
    private static final float[][] NORMALES = {
            {0, 0, -1}, {0, 0, 1}, {1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}};

    /** Maillage précalculé : sommets plats [x,y,z,u,v × 4 par quad] + face par quad. */
    @Environment(EnvType.CLIENT)
    public record Maillage(int sx, int sy, int sz, float[] sommets, byte[] faces) {
        public int quads() { return faces.length; }
    }

    /** id géant → maillage ; null = absent ou illisible. */
    private static final Map<String, Maillage> CACHE = new HashMap<>();

    /** Lumière relevée par quad, partagée par ancre, avec le tick du relevé. */
    @Environment(EnvType.CLIENT)
    private record Lum(int[] brut, long tick) {}
    private static final Map<class_2338, Lum> LUMIERE = new HashMap<>();
    /** Âge minimal (ticks) d'une lumière en cache avant de la relever à nouveau. */
    private static final int RAFRAICHI = 40;

    public PeonGeantRenderer(class_5614.class_5615 ctx) {}

    /** Charge le maillage précalculé d'un géant (null si l'asset est absent). */
    static Maillage maillage(String nom) {
        // containsKey is needed because failures are cached as null, so a missing or unreadable
        // asset is tried only once and get alone would not tell it apart from an uncached name.
        if (CACHE.containsKey(nom)) return CACHE.get(nom);
        Maillage m = null;
        try (InputStream in = PeonGeantRenderer.class.getResourceAsStream(
                "/assets/peon/geants/" + nom + ".mesh")) {
            if (in != null) {
                DataInputStream d = new DataInputStream(in);
                byte[] magie = new byte[6];
                d.readFully(magie);
                // Any other header leaves m null, and that null is cached like a missing asset.
                if (new String(magie).equals("PEONM1")) {
                    int sx = d.readUnsignedShort(), sy = d.readUnsignedShort(),
                        sz = d.readUnsignedShort();
                    // Each quad holds 20 floats: 4 vertices of x, y, z, u, v.
                    int n = d.readInt();
                    float[] s = new float[n * 20];
                    byte[] f = new byte[n];
                    for (int i = 0; i < n; i++) {
                        // On disk each quad is one face byte followed by its 20 big-endian floats.
                        f[i] = d.readByte();
                        for (int k = 0; k < 20; k++) s[i * 20 + k] = d.readFloat();
                    }
                    m = new Maillage(sx, sy, sz, s, f);
                }
            }
        } catch (IOException e) {
            // A truncated file ends with EOFException, an IOException, so it is logged and cached
            // as null.
            LOG.warn("maillage illisible : {} ({})", nom, e.toString());
        }
        CACHE.put(nom, m);
        return m;
    }

    /** Réutilisé (pas de tableau par modèle par image). */
    private final float[] n3 = new float[3];

    @Override
    public void method_3569(PeonGeants.AncreEntity ancre, float tickDelta,
            class_4587 ms, class_4597 vcp, int light, int overlay) {
        String nom = ancre.modele();
        if (nom == null || nom.isEmpty()) return;
        Maillage m = maillage(nom);
        if (m == null) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        final long t0 = PeonProfil.ACTIF ? System.nanoTime() : 0L;

        final class_2338 origine = ancre.method_11016();
        final double dy = ancre.decalage();
        final class_2960 tex = PeonToon.texture("geant", nom);

        ms.method_22903();
        if (dy != 0.0 || ancre.decalageX() != 0.0 || ancre.decalageZ() != 0.0)
            ms.method_22904(ancre.decalageX(), dy, ancre.decalageZ());
        final float ech = ancre.echelle();
        // Translating to the footprint centre, scaling, then translating back keeps the
        // ground-level centre fixed; with sx=10 and ech=2, x=0 lands at -5.
        if (ech != 1.0f) {    // pivot centré au sol
            ms.method_22904(m.sx() / 2.0, 0.0, m.sz() / 2.0);
            ms.method_22905(ech, ech, ech);
            ms.method_22904(-m.sx() / 2.0, 0.0, -m.sz() / 2.0);
        }
        int q = ancre.quart();
        tourne(ms, m, q);

        class_4587.class_4665 entree = ms.method_23760();
        Matrix4f mat = entree.method_23761();

        float[] s = m.sommets();
        byte[] faces = m.faces();
        float[] nq = PeonToon.normales(nom, s, faces, NORMALES);

        final byte[] deg = PeonToon.degradeActif() ? PeonToon.degrade(s, true) : null;
        final byte[] hau = PeonToon.hauteurs(s);
        final boolean toon = PeonToon.actif();
        // The tilt key is derived from the model height, e.g. sy=12 gives 120; it is 0 when the
        // preference is off or the model is not listed.
        final int penche = (PeonPrefs.penche && PeonToon.PENCHENT.contains(nom))
                ? Math.round(m.sy() * 10.0f) : 0;

        // Lumière par quad, gardée en cache par ancre.
        int[] lum = null; long lumTick = 0;
        if (PeonProfil.OPTIM) {
            long now = mc.field_1687.method_8510();
            Lum c = LUMIERE.get(origine);
            // Écart de rafraîchissement étalé selon l'ancre (40..71 ticks) ;
            // une entrée trop en avance sur le tick courant est relevée.
            int ecart = RAFRAICHI + (origine.hashCode() & 31);
            // The cached entry is kept only when the quad count matches, it is at most ecart ticks
            // old, and it is no more than 100 ticks ahead of the world time. The hash spreads
            // ecart over 40..71 ticks so anchors do not all resample on the same tick.
            if (c != null && c.brut.length == faces.length
                    && now - c.tick <= ecart && c.tick - now <= 100L) {
                lum = c.brut;
                lumTick = c.tick;
            } else {
                // Réutilise le tableau existant s'il a la bonne taille.
                lum = (c != null && c.brut.length == faces.length) ? c.brut
                        : new int[faces.length];
                // -1 marks a quad still to be sampled; packed light values are never negative.
                Arrays.fill(lum, -1);
                LUMIERE.put(origine.method_10062(), new Lum(lum, now));
                lumTick = now;
            }
        }
        int releves = 0;    // relevés de lumière faits ce rendu (profil)

        // Les arbres ondulent : phase dérivée de l'ancre, amplitude croissant
        // avec la hauteur du sommet.
        boolean feuillage = PeonGeants.estArbre(nom);
        // A floor of 1 avoids dividing by zero in vy / hMax for a flat model.
        double phase = 0.0;
        float ampl = 0f, hMax = Math.max(1, m.sy());
        if (feuillage) {
            long t = System.currentTimeMillis();
            // About 1.1 radians per second, offset by anchor position so neighbouring trees sway
            // out of step.
            phase = (t / 900.0 + (origine.method_10263() * 0.7
                    + origine.method_10260() * 1.3));
            ampl = 0.055f;
        }
        float sinA = (float) Math.sin(phase);
        float sinB = (float) Math.sin(phase * 0.7 + 1.3);
        // When the model is transformed, each sample also reads light at the moved point, and it
        // counts as two samples in the profile.
        boolean bouge = q != 0 || ech != 1f || dy != 0.0
                || ancre.decalageX() != 0.0 || ancre.decalageZ() != 0.0;

        // Géant immobile : copie cuite servie, ou relevé complet gardé, ou
        // série enfournée.
        class_287 four = null;
        // Only static, unmoved, non-foliage giants can be baked, and only with the light cache;
        // swaying foliage changes every frame.
        if (!feuillage && ech == 1f && dy == 0.0
                && ancre.decalageX() == 0.0 && ancre.decalageZ() == 0.0
                && lum != null && PeonCuisson.possible()) {
            // With q=1 and penche=120 the key is 120*256+1 = 30721; q must stay below 256.
            long couple = cle(q, penche);
            if (PeonCuisson.prend(origine, nom, tex, couple, light, lumTick)) {
                // Pops the pose pushed above before any early return so the stack stays balanced.
                ms.method_22909();
                if (PeonProfil.ACTIF) PeonProfil.rendu(0, 0, 0, System.nanoTime() - t0);
                return;
            }
            if (PeonCuisson.aRelire(origine, nom, tex, couple, light)) {
                // Zero offsets are passed because this branch runs only when both are zero.
                for (int i = 0; i < faces.length; i++) {
                    if (lum[i] < 0) {
                        lum[i] = releve(mc, m, nq, i, origine, bouge, ech, q,
                                dy, 0.0, 0.0);
                        releves += bouge ? 2 : 1;
                    }
                }
                if (PeonCuisson.garde(origine, lum, lumTick)) {
                    ms.method_22909();
                    if (PeonProfil.ACTIF) PeonProfil.rendu(0, 0, releves, System.nanoTime() - t0);
                    return;
                }
            }
            four = PeonCuisson.four(faces.length);
            if (four != null) {
                // Le four reçoit les sommets en repère local : seule la
                // rotation est appliquée.
                class_4587 local = new class_4587();
                tourne(local, m, q);
                entree = local.method_23760();
                mat = entree.method_23761();
            }
        }
        class_4588 vc = four != null ? four : vcp.getBuffer(PeonToon.couche(tex));

        for (int i = 0; i < faces.length; i++) {
            int b = i * 20;
            float nx = nq[i * 3], ny = nq[i * 3 + 1], nz = nq[i * 3 + 2];
            int brut;
            if (lum != null && lum[i] >= 0) {
                brut = lum[i];
            } else {
                brut = releve(mc, m, nq, i, origine, bouge, ech, q, dy,
                        ancre.decalageX(), ancre.decalageZ());
                // Stores the sample so later frames within the refresh window reuse it.
                if (lum != null) lum[i] = brut;
                releves += bouge ? 2 : 1;
            }
            // The quad light is the per-channel maximum of the sampled light and the entity light.
            int l = clair(brut, light);

            PeonToon.normale(entree, nx, ny, nz, n3);
            for (int k = 0; k < 4; k++) {
                int o = b + k * 5;
                float vx = s[o], vy = s[o + 1], vz = s[o + 2];
                if (feuillage) {
                    // Sway grows with the square of the relative height, so the base stays put; at
                    // half height d = 0.25 * 0.055 ≈ 0.014.
                    float haut = Math.min(1f, vy / hMax);
                    float d = haut * haut * ampl;
                    vx += sinA * d;
                    vz += sinB * d * 0.6f;
                }
                PeonToon.sommet(vc, mat, vx, vy,
                        vz, PeonToon.couleur(deg, hau, i, k, penche, toon),
                        s[o + 3], s[o + 4], l, n3);
            }
        }
        ms.method_22909();
        // The bake is stored only after every quad has been written into it.
        if (four != null)
            PeonCuisson.enfourne(origine, nom, tex, cle(q, penche), light,
                    lumTick, lum, four);
        if (PeonProfil.ACTIF)
            PeonProfil.rendu(0, faces.length, releves, System.nanoTime() - t0);
    }

    /** Lumière relevée à 0,6 bloc devant le centre du quad ; si le géant
     *  bouge, combinée avec celle du point transformé (échelle, quart-tour,
     *  décalages). */
    private static int releve(class_310 mc, Maillage m,
            float[] nq, int i, class_2338 origine,
            boolean bouge, float ech, int q, double dy, double ddx, double ddz) {
        float[] s = m.sommets();
        int b = i * 20;
        float nx = nq[i * 3], ny = nq[i * 3 + 1], nz = nq[i * 3 + 2];
        // Light is sampled at the quad centre pushed 0.6 along its normal, so it is read outside
        // the solid block.
        float cx = (s[b] + s[b + 5] + s[b + 10] + s[b + 15]) / 4f + nx * 0.6f;
        float cy = (s[b + 1] + s[b + 6] + s[b + 11] + s[b + 16]) / 4f + ny * 0.6f;
        float cz = (s[b + 2] + s[b + 7] + s[b + 12] + s[b + 17]) / 4f + nz * 0.6f;
        int brut = class_761.method_23794(
                mc.field_1687, origine.method_10069(plancher(cx), plancher(cy), plancher(cz)));
        if (bouge) {
            // Point mis à l'échelle (centrée au sol), puis tourné, puis décalé.
            double px = cx, py = cy, pz = cz;
            if (ech != 1f) {
                // Scaling about the ground centre here must match the pose transform in
                // method_3569.
                px = (cx - m.sx() / 2.0) * ech + m.sx() / 2.0;
                py = cy * ech;
                pz = (cz - m.sz() / 2.0) * ech + m.sz() / 2.0;
            }
            double wx, wz;
            switch (q) {
                // These per-quarter mappings must stay in step with tourne, or light will be read
                // at the wrong block.
                case 1: wx = m.sz() - pz; wz = px; break;
                case 2: wx = m.sx() - px; wz = m.sz() - pz; break;
                case 3: wx = pz; wz = m.sx() - px; break;
                default: wx = px; wz = pz; break;
            }
            brut = clair(brut, class_761.method_23794(mc.field_1687,
                    origine.method_10069(plancher(wx + ddx), plancher(py + dy),
                            plancher(wz + ddz))));
        }
        return brut;
    }

    /** Clé du couple (quart-tour, penchée). */
    private static long cle(int q, int penche) {
        // penche sits above bit 8 and q in the low byte.
        return ((long) penche << 8) | q;
    }

    /** Quart-tour de q × 90° ; le modèle reste dans son emprise d'origine. */
    private static void tourne(class_4587 ms, Maillage m, int q) {
        if (q == 0) return;
        // This pre-translation keeps the turned model inside its original footprint.
        if (q == 1) ms.method_46416(m.sz() - 1, 0.0f, 0.0f);
        else if (q == 2) ms.method_46416(m.sx() - 1, 0.0f, m.sz() - 1);
        else ms.method_46416(0.0f, 0.0f, m.sx() - 1);
        // Rotates about the centre of the origin block column.
        ms.method_22904(0.5, 0.0, 0.5);
        ms.method_22907(class_7833.field_40716.rotationDegrees(-90.0f * q));
        ms.method_22904(-0.5, 0.0, -0.5);
    }

    /** Combine deux paires (ciel, bloc) packées : maximum par composante. */
    private static int clair(int a, int b) {
        // Sky light is in the high 16 bits and block light in the low 16; 0x00F00010 with
        // 0x00300080 gives 0x00F00080.
        int cielA = (a >> 16) & 0xFFFF, blocA = a & 0xFFFF;
        int cielB = (b >> 16) & 0xFFFF, blocB = b & 0xFFFF;
        return (Math.max(cielA, cielB) << 16) | Math.max(blocA, blocB);
    }

    /** Coordonnée → entier de bloc par plancher. */
    private static int plancher(double v) {
        // Floor, not a cast, so -0.4 maps to block -1 rather than 0.
        return (int) Math.floor(v);
    }

    /** Portée de rendu : 192 blocs. */
    public int method_33893() {
        return 12 * 16;
    }

    /** Rendu même hors du cube du bloc : le géant le déborde. */
    @Override
    public boolean method_3563(PeonGeants.AncreEntity e) {
        // Always true, since the giant extends beyond its anchor block.
        return true;
    }

    /** Visible si à portée et si la boîte englobant le géant (échelle et
     *  décalages compris) est dans le champ. */
    @Override
    public boolean method_33892(PeonGeants.AncreEntity ancre, class_243 cam) {
        if (!class_827.super.method_33892(ancre, cam)) return false;
        // Without OPTIM only the inherited range test applies.
        if (!PeonProfil.OPTIM) return true;
        String nom = ancre.modele();
        Maillage m = (nom == null || nom.isEmpty()) ? null : maillage(nom);
        if (m == null) return true;
        class_2338 origine = ancre.method_11016();
        double dy = ancre.decalage();
        // Scales below 1 do not shrink the bound; sx=8, sz=12 and ech=1.5 give r=20.
        double r = Math.max(m.sx(), m.sz()) * Math.max(1f, ancre.echelle()) + 2.0F;
        double ddx = ancre.decalageX(), ddz = ancre.decalageZ();
        // Each offset widens the box only on its own side, and one extra block is kept below and
        // above.
        return PeonProfil.visible(
                class_310.method_1551(),
                origine.method_10263() - r + Math.min(ddx, 0.0),
                origine.method_10264() + Math.min(dy, 0.0) - 1.0,
                origine.method_10260() - r + Math.min(ddz, 0.0),
                origine.method_10263() + r + 1.0 + Math.max(ddx, 0.0),
                origine.method_10264() + m.sy() * Math.max(1f, ancre.echelle())
                        + Math.max(dy, 0.0) + 1.0,
                origine.method_10260() + r + 1.0 + Math.max(ddz, 0.0));
    }
}
