/*
 * Draws block entities shaped as animated skeletal models. Each frame, method_3569 looks up the
 * model and works out several inputs: a smoothed blend weight between the "idle" and "travail"
 * clips, the head angles toward the player, and a pose-stack placement (an orbit for birds, a
 * drift for clouds, then the quarter turn). It then stores per-render state in the fields nq, deg,
 * hau and plat and walks each bone tree through dessine. dessine blends the two clips, applies the
 * bone transform around its pivot and emits four vertices per quad, so those fields must be set
 * before it runs. Culling uses a per-model vertex box cached in BOITES.
 */
package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonPersonnages;
import gg.solvenor.peon.PeonSquelette;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_243;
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
import org.joml.Quaternionf;

@Environment(EnvType.CLIENT)
public class PeonPersonnageRenderer implements class_827<PeonPersonnages.PersonnageEntity> {
    /**
     * Six axis-aligned unit normals, in the order -Z, +Z, +X, -X, +Y, -Y, passed to
     * PeonToon.normales as the reference set.
     */
    private static final float[][] NORMALES = {
        {0, 0, -1}, {0, 0, 1}, {1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}
    };
    /** Poids lissé de l'animation « travail », par case. */
    private static final Map<class_2338, float[]> POIDS = new HashMap<>();
    /** Boîte englobante des sommets, par modèle. */
    private static final Map<String, float[]> BOITES = new HashMap<>();
    /**
     * Scans the vertex array once per model name and caches the result. Each vertex takes 5
     * floats, xyz first, so the loop steps by 5. The i + 2 bound skips an incomplete trailing
     * record.
     */
    private static float[] boite(String nom, PeonSquelette.Modele modele) {
        float[] bornes = BOITES.get(nom);
        if (bornes != null) return bornes;
        float[] sommets = modele.sommets();
        // The ±1e9 sentinels are replaced by the first vertex. An empty array caches them
        // unchanged.
        bornes = new float[] {1e9f, 1e9f, 1e9f, -1e9f, -1e9f, -1e9f}; // min xyz, max xyz
        for (int i = 0; i + 2 < sommets.length; i += 5) {
            bornes[0] = Math.min(bornes[0], sommets[i]);     bornes[3] = Math.max(bornes[3], sommets[i]);
            bornes[1] = Math.min(bornes[1], sommets[i + 1]); bornes[4] = Math.max(bornes[4], sommets[i + 1]);
            bornes[2] = Math.min(bornes[2], sommets[i + 2]); bornes[5] = Math.max(bornes[5], sommets[i + 2]);
        }
        BOITES.put(nom, bornes);
        return bornes;
    }

    /**
     * Scratch values reused across the recursion in dessine. A bone consumes them into the matrix
     * before its children overwrite them, and afterwards it reads only its local repos flag.
     */
    private final Quaternionf rotOs = new Quaternionf();
    private final float[] rot = new float[3], pos = new float[3], ech = new float[3];
    private final float[] rot2 = new float[3], pos2 = new float[3], ech2 = new float[3];
    private final float[] normale = new float[3];

    // État par rendu, partagé avec dessine.
    private float[] nq;
    /**
     * Null when the gradient or height feature is off. PeonToon.gris and the hauteur line in
     * dessine handle that case.
     */
    private byte[] deg;
    private byte[] hau;
    private boolean plat;

    /**
     * The context is not used.
     */
    public PeonPersonnageRenderer(class_5614.class_5615 ctx) {
    }

    @Override
    public void method_3569(PeonPersonnages.PersonnageEntity entite, float tickDelta, class_4587 ms,
                            class_4597 vcp, int light, int overlay) {
        String nom = entite.modele();
        if (nom == null || nom.isEmpty()) return;
        PeonSquelette.Modele modele = PeonToon.anim(nom);
        if (modele == null) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null) return;
        class_2338 bp = entite.method_11016();
        // Time in seconds: the game tick plus the partial tick, divided by 20.
        double now = (mc.field_1687.method_8510() + tickDelta) / 20d;
        // Per-block time offset so neighbours animate out of step. The mask keeps 0..255,
        // including for negative coordinates. Example: x=10, z=3 gives 70+39=109, and 109/64 ≈
        // 1.70.
        float phase = ((bp.method_10263() * 7 + bp.method_10260() * 13) & 0xFF) / 64f;
        boolean personne = PeonPersonnages.estPersonne(nom);
        boolean oiseau = nom.equals("mouette") || nom.equals("hirondelle"); // vol paramétrique
        boolean nuage = nom.startsWith("nuage_"); // dérive lente

        long t0 = PeonProfil.ACTIF ? System.nanoTime() : 0L;

        // Vecteur avatar→joueur : sert au regard et au « travail quand j'approche ».
        double dx = mc.field_1724.method_23317() - (bp.method_10263() + 0.5);
        double dz = mc.field_1724.method_23321() - (bp.method_10260() + 0.5);
        double dy = mc.field_1724.method_23320() - (bp.method_10264() + 1.7);
        double dist = Math.sqrt(dx * dx + dz * dz);

        // Poids de l'animation « travail » : actif tant que travailJusqua n'est pas échu ou si le joueur s'approche.
        PeonSquelette.Clip idle = modele.clip("idle");
        PeonSquelette.Clip travail = modele.clip("travail");
        float poids = 0f;
        // Each frame moves the weight 12% toward its target. Starting from 0 it becomes 0.12, then
        // 0.2256. The weight is keyed by block position, so it persists between frames.
        double portee = nom.startsWith("hangar") ? 6.5d : 4.5d; // portée plus large pour le hangar
        if (travail != null) {
            boolean actif = mc.field_1687.method_8510() < entite.travailJusqua() || dist < portee;
            float[] etat = POIDS.computeIfAbsent(bp.method_10062(), k -> new float[] {0f});
            float cible = actif ? 1f : 0f;
            etat[0] += (cible - etat[0]) * 0.12f; // rampe lissée
            poids = etat[0];
        }

        // Wraps time into the clip length. A length of zero or less gives 0 instead of a modulo by
        // zero.
        float tIdle = (idle != null && !(idle.longueur() <= 0f)) ? (float) ((now + phase) % idle.longueur()) : 0f;
        float tTravail = (travail != null && !(travail.longueur() <= 0f)) ? (float) ((now + phase) % travail.longueur()) : 0f;

        // Regard du personnage vers le joueur (monde → espace local via le quart de tour). Personnages seulement.
        float teteLacet = 0f, teteTangage = 0f;
        // Looks only between 0.3 and 8 blocks horizontally, which avoids an unstable angle right
        // above the block.
        if (personne && dist < 8d && dist > 0.3d) {
            // Vecteur vers le joueur exprimé dans l'espace du bloc (monde → local via le quart de tour).
            double angle = Math.toRadians(90.0 * entite.quart());
            // Rotates the world offset by quart × 90°. With quart=1, lx=dz and lz=-dx.
            double lx = dx * Math.cos(angle) + dz * Math.sin(angle);
            double lz = -dx * Math.sin(angle) + dz * Math.cos(angle);
            // A player straight along local -Z gives a yaw of 0. Yaw is clamped to ±70° and pitch
            // to ±30°.
            teteLacet = (float) Math.toDegrees(Math.atan2(-lx, -lz));
            teteLacet = Math.max(-70f, Math.min(70f, teteLacet));
            teteTangage = (float) Math.toDegrees(Math.atan2(dy, dist));
            teteTangage = Math.max(-30f, Math.min(30f, teteTangage));
        }

        // Texture et couche du modèle ; lumière = maximum entre celle du bloc au-dessus et celle reçue.
        class_2960 tex = PeonToon.texture("personnage", nom);
        class_4588 vc = vcp.getBuffer(PeonToon.couche(tex));
        // Brightens each channel to at least the light at the block above.
        int lum = clair(class_761.method_23794(mc.field_1687, bp.method_10084()), light);

        // Moves to the block centre so later rotations pivot there. The matching pop comes after
        // all roots are drawn.
        ms.method_22903();
        ms.method_22904(0.5, 0.0, 0.5);
        if (oiseau) {
            // Vol paramétrique : orbite autour de la case, ondulation verticale, légère inclinaison.
            double ang = now * 0.45 + phase;
            double rayon = 6.0;
            // Orbit of radius 6 at 0.45 rad/s, about one lap every 14 s, with a vertical bob of
            // amplitude 0.4. The heading follows the orbit angle, with a fixed 12° tilt.
            ms.method_22904(Math.cos(ang) * rayon, Math.sin(now * 0.8 + phase) * 0.4, Math.sin(ang) * rayon);
            ms.method_22907(class_7833.field_40716.rotationDegrees((float) Math.toDegrees(-ang)));
            ms.method_22907(class_7833.field_40718.rotationDegrees(-12f));
        } else if (nuage) {
            // Nuages : dérive lente autour de la case.
            ms.method_22904(Math.sin(now * 0.1 + phase) * 1.2, 0.0, Math.cos(now * 0.07 + phase) * 0.6);
        }
        int quart = entite.quart();
        // Applied after any orbit or drift offset, so the turn changes only the model's
        // orientation, not its path. quart=2 gives -180°.
        if (quart != 0) ms.method_22907(class_7833.field_40716.rotationDegrees(-90f * quart));

        // État par rendu : normales plates pour le sapin, normales, dégradé, hauteurs.
        this.plat = nom.startsWith("sapin");
        this.nq = PeonToon.normales(nom, modele.sommets(), modele.faces(), NORMALES);
        // Ground models include everything except birds, clouds and montgolfiere. This flag drives
        // the gradient.
        boolean sol = !oiseau && !nuage && !nom.startsWith("montgolfiere");
        this.deg = PeonToon.degradeActif() ? PeonToon.degrade(modele.sommets(), sol) : null;
        this.hau = PeonToon.actif() ? PeonToon.hauteurs(modele.sommets()) : null;

        // Each root draws its whole subtree through the recursion in dessine.
        for (int racine : modele.racines()) {
            dessine(modele, racine, idle, tIdle, travail, tTravail, poids, teteLacet, teteTangage, ms, vc, lum);
        }
        ms.method_22909();

        if (PeonProfil.ACTIF)
            PeonProfil.rendu(1, modele.faces().length, 1, System.nanoTime() - t0);
    }

    /**
     * Culling : boîte des sommets du modèle + marge (orbite des oiseaux, dérive des nuages), testée contre la vue.
     * Sans optimisation, comportement par défaut.
     */
    @Override
    public boolean method_33892(PeonPersonnages.PersonnageEntity entite, class_243 cam) {
        // If the default test rejects, the entity is culled. Without OPTIM the default result
        // stands.
        if (!class_827.super.method_33892(entite, cam)) return false;
        if (!PeonProfil.OPTIM) return true;
        String nom = entite.modele();
        PeonSquelette.Modele modele = (nom == null || nom.isEmpty()) ? null : PeonToon.anim(nom);
        if (modele == null) return true;
        boolean oiseau = nom.equals("mouette") || nom.equals("hirondelle");
        boolean nuage = nom.startsWith("nuage_");
        float[] bornes = boite(nom, modele);
        float marge = oiseau ? 8f : (nuage ? 2.5f : 1f); // orbite du vol ; dérive des nuages ; marge par défaut
        // The horizontal radius is the largest x or z extent, because quarter turns swap x and z.
        // Example: x in [-0.4, 0.6] and z in [-0.5, 0.3] with a margin of 1 gives 1.6.
        float rayon = Math.max(Math.max(-bornes[0], bornes[3]), Math.max(-bornes[2], bornes[5])) + marge;
        class_2338 bp = entite.method_11016();
        double cx = bp.method_10263() + 0.5, cz = bp.method_10260() + 0.5;
        return PeonProfil.visible(class_310.method_1551(),
            cx - rayon, bp.method_10264() + bornes[1] - marge, cz - rayon,
            cx + rayon, bp.method_10264() + bornes[4] + marge, cz + rayon);
    }

    /**
     * Fixed render distance of 128 blocks.
     */
    public int method_33893() {
        return 128;
    }

    /** Rendu même hors de la boîte du bloc : le modèle déborde de sa case. */
    @Override
    public boolean method_3563(PeonPersonnages.PersonnageEntity entite) {
        return true;
    }

    private void dessine(PeonSquelette.Modele modele, int index, PeonSquelette.Clip clipA, float tempsA,
                         PeonSquelette.Clip clipB, float tempsB, float poids, float teteLacet, float teteTangage,
                         class_4587 ms, class_4588 vc, int light) {
        PeonSquelette.Os os = modele.os()[index];
        // Without an idle clip the bone starts from identity: no rotation or offset, and a scale
        // of 1.
        if (clipA != null) {
            PeonSquelette.evalue(clipA.rot()[index], tempsA, rot, 0f);
            PeonSquelette.evalue(clipA.pos()[index], tempsA, pos, 0f);
            PeonSquelette.evalue(clipA.ech()[index], tempsA, ech, 1f);
        } else {
            rot[0] = rot[1] = rot[2] = 0f;
            pos[0] = pos[1] = pos[2] = 0f;
            ech[0] = ech[1] = ech[2] = 1f;
        }
        // Linear blend toward the work clip, skipped when the weight is negligible. Example: rot
        // 10, rot2 30 and poids 0.25 give 15.
        if (clipB != null && poids > 0.001f) {
            PeonSquelette.evalue(clipB.rot()[index], tempsB, rot2, 0f);
            PeonSquelette.evalue(clipB.pos()[index], tempsB, pos2, 0f);
            PeonSquelette.evalue(clipB.ech()[index], tempsB, ech2, 1f);
            for (int k = 0; k < 3; k++) {
                rot[k] += (rot2[k] - rot[k]) * poids;
                pos[k] += (pos2[k] - pos[k]) * poids;
                ech[k] += (ech2[k] - ech[k]) * poids;
            }
        }
        // Regard vers le joueur : ajouté à la rotation de l'os « head ».
        if (os.nom().equals("head")) {
            rot[1] += teteLacet;
            rot[0] += teteTangage;
        }
        // A bone scaled to almost zero is hidden along with all its children, because this return
        // comes before the recursion.
        if (Math.abs(ech[0]) < 0.002f && Math.abs(ech[1]) < 0.002f && Math.abs(ech[2]) < 0.002f) return;

        // An exact identity pose skips the push. The pop at the end uses the same flag, which
        // keeps the stack balanced.
        boolean repos = rot[0] == 0f && rot[1] == 0f && rot[2] == 0f
            && pos[0] == 0f && pos[1] == 0f && pos[2] == 0f
            && ech[0] == 1f && ech[1] == 1f && ech[2] == 1f;
        if (!repos) {
            // TRS autour du pivot de l'os.
            ms.method_22903();
            // Translates to the pivot plus the offset, rotates, scales, then translates back, so
            // the rotation and scale centre on the pivot.
            ms.method_46416(pos[0] + os.px(), pos[1] + os.py(), pos[2] + os.pz());
            // Angles en degrés, appliqués dans l'ordre ZYX.
            if (rot[0] != 0f || rot[1] != 0f || rot[2] != 0f)
                ms.method_22907(rotOs.rotationZYX((float) Math.toRadians(rot[2]),
                    (float) Math.toRadians(rot[1]), (float) Math.toRadians(rot[0])));
            if (ech[0] != 1f || ech[1] != 1f || ech[2] != 1f)
                ms.method_22905(ech[0], ech[1], ech[2]);
            ms.method_46416(-os.px(), -os.py(), -os.pz());
        }
        // The matrix already includes every ancestor's transform and this bone's own.
        class_4587.class_4665 entree = ms.method_23760();
        Matrix4f mat = entree.method_23761();
        float[] sommets = modele.sommets();
        modele.faces();

        // Each quad has 4 vertices of 5 floats: xyz, then the two values passed as texture
        // coordinates. Example: quad 3, vertex 2 sits at 60+10=70.
        for (int quad : os.quads()) {
            int base = quad * 20;
            // Flat mode lights every sapin face with an up normal. Otherwise the precomputed
            // per-quad normal is used.
            float nx = plat ? 0f : nq[quad * 3], ny = plat ? 1f : nq[quad * 3 + 1], nz = plat ? 0f : nq[quad * 3 + 2];
            PeonToon.normale(entree, nx, ny, nz, normale);
            for (int k = 0; k < 4; k++) {
                int i = base + k * 5;
                int gris = PeonToon.gris(deg, quad, k);
                // With heights available, the height byte fills the second colour channel and the
                // third is 0. Without them, gray fills both.
                int hauteur = hau != null ? (hau[quad * 4 + k] & 0xFF) : gris;
                PeonToon.sommet(vc, mat, sommets[i], sommets[i + 1], sommets[i + 2],
                    PeonToon.argb(gris, hauteur, hau != null ? 0 : gris, 255),
                    sommets[i + 3], sommets[i + 4], light, normale);
            }
        }
        // Children are drawn inside this bone's push, so they inherit its transform.
        for (int enfant : os.enfants()) {
            dessine(modele, enfant, clipA, tempsA, clipB, tempsB, poids, teteLacet, teteTangage, ms, vc, light);
        }
        if (!repos) ms.method_22909();
    }

    /** Maximum, composante par composante, de deux lumières empaquetées (ciel << 16 | bloc). */
    private static int clair(int lumiereA, int lumiereB) {
        // Each channel is compared separately. Example: A=(15<<16)|0 and B=(3<<16)|240 give
        // (15<<16)|240.
        int cielA = (lumiereA >> 16) & 0xFFFF, blocA = lumiereA & 0xFFFF;
        int cielB = (lumiereB >> 16) & 0xFFFF, blocB = lumiereB & 0xFFFF;
        return (Math.max(cielA, cielB) << 16) | Math.max(blocA, blocB);
    }
}
