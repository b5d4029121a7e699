/*
 * Renders a key crate from a skeleton model that is loaded once and shared by every renderer.
 * method_3569 picks the texture for the crate's palier and computes the seconds since ouverteA().
 * It then precomputes this frame's normals and vertex tints and walks each root bone. dessine
 * pushes a bone transform, emits that bone's quads and recurses into the children before popping,
 * so each child inherits its parent's pose.
 */
package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonCaisses;
import gg.solvenor.peon.PeonSquelette;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_827;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Rendu d'une caisse à clés : le squelette "caisses/caisse", la texture de son palier
 * ("caisse_<palier>") et le clip « ouvrir » joué depuis la dernière ouverture.
 */
@Environment(EnvType.CLIENT)
public class PeonCaisseRenderer implements class_827<PeonCaisses.CaisseEntity> {

    // Face -Z +Z +X -X +Y -Y.
    private static final float[][] NORMALES = {
            {0, 0, -1}, {0, 0, 1}, {1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}};

    /** Chargé une fois ; null (absent) est gardé aussi. */
    private static PeonSquelette.Modele modele;
    /**
     * Set even when the load returns null, so a missing model is not looked up again every frame.
     */
    private static boolean charge;

    /**
     * Scratch buffers overwritten for each bone and each quad; their values only hold until the
     * next evalue or normale call.
     */
    private final float[] rot = new float[3], pos = new float[3], ech = new float[3], normale = new float[3];
    private final Quaternionf rotOs = new Quaternionf();
    /** Normales, dégradé et hauteurs du modèle, pris pour l'image en cours. */
    private float[] nq;
    private byte[] dg, hy;

    public PeonCaisseRenderer(class_5614.class_5615 ctx) {}

    @Override
    public void method_3569(PeonCaisses.CaisseEntity caisse, float tickDelta, class_4587 ms,
                            class_4597 vcp, int light, int overlay) {
        if (!charge) { modele = PeonSquelette.charge("caisses/caisse"); charge = true; }
        PeonSquelette.Modele m = modele;
        class_310 mc = class_310.method_1551();
        // Without a model or a world nothing is drawn.
        if (m == null || mc.field_1687 == null) return;
        // Jamais ouverte : au repos ; sinon le clip, borné à sa dernière clé.
        PeonSquelette.Clip clip = caisse.ouverteA() < 0 ? null : m.clip("ouvrir");
        // Ticks since opening plus the partial tick, divided by 20, give seconds; e.g. opened 30
        // ticks ago with tickDelta 0.5 gives 1.525 s. For a crate never opened the clip is null.
        float t = (mc.field_1687.method_8510() - caisse.ouverteA() + tickDelta) / 20f;
        class_4588 vc = vcp.getBuffer(PeonToon.couche(PeonToon.texture("caisse", "caisse_" + caisse.palier())));
        float[] s = m.sommets();
        // Kept in fields because the recursive dessine reads them; they are recomputed every
        // frame.
        nq = PeonToon.normales("caisse", s, m.faces(), NORMALES);
        dg = PeonToon.degradeActif() ? PeonToon.degrade(s, false) : null;
        hy = PeonToon.actif() ? PeonToon.hauteurs(s) : null;
        for (int r : m.racines()) dessine(m, r, clip, t, ms, vc, light);
    }

    private void dessine(PeonSquelette.Modele m, int i, PeonSquelette.Clip clip, float t, class_4587 ms, class_4588 vc, int light) {
        PeonSquelette.Os o = m.os()[i];
        PeonSquelette.evalue(clip == null ? null : clip.rot()[i], t, rot, 0);
        PeonSquelette.evalue(clip == null ? null : clip.pos()[i], t, pos, 0);
        PeonSquelette.evalue(clip == null ? null : clip.ech()[i], t, ech, 1);
        // Échelle nulle = os masqué, enfants compris.
        if (Math.abs(ech[0]) < 0.002f && Math.abs(ech[1]) < 0.002f && Math.abs(ech[2]) < 0.002f) return;
        ms.method_22903();
        // Autour du pivot : translation, rotation ZYX en degrés, échelle.
        ms.method_46416(pos[0] + o.px(), pos[1] + o.py(), pos[2] + o.pz());
        ms.method_22907(rotOs.rotationZYX((float) Math.toRadians(rot[2]), (float) Math.toRadians(rot[1]),
                (float) Math.toRadians(rot[0])));
        ms.method_22905(ech[0], ech[1], ech[2]);
        // Translating back by the pivot after scaling makes the rotation and scale act around the
        // pivot rather than the model origin.
        ms.method_46416(-o.px(), -o.py(), -o.pz());
        class_4587.class_4665 entree = ms.method_23760();
        Matrix4f mat = entree.method_23761();
        float[] s = m.sommets();
        for (int q : o.quads()) {
            // Quad q's normal is at nq[q*3..q*3+2] and is transformed once per quad by the current
            // pose entry.
            PeonToon.normale(entree, nq[q * 3], nq[q * 3 + 1], nq[q * 3 + 2], normale);
            for (int k = 0; k < 4; k++) {
                // Vertex data is five floats per vertex and four vertices per quad: x, y, z, then
                // the two values at b+3 and b+4 that go to sommet after the colour.
                int b = q * 20 + k * 5;
                // hy holds one unsigned byte per vertex at q*4+k. Without it, all three colour
                // values passed to argb are the gray g; with it, the third value is 0.
                int g = PeonToon.gris(dg, q, k), h = hy != null ? (hy[q * 4 + k] & 255) : g;
                PeonToon.sommet(vc, mat, s[b], s[b + 1], s[b + 2], PeonToon.argb(g, h, hy != null ? 0 : g, 255),
                        s[b + 3], s[b + 4], light, normale);
            }
        }
        // Children are drawn inside this bone's push, so they inherit its transform before the pop
        // restores the parent's.
        for (int c : o.enfants()) dessine(m, c, clip, t, ms, vc, light);
        ms.method_22909();
    }
}
