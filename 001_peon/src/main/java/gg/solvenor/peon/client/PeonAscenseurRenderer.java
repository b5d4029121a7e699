/*
 * Draws an animated elevator cage from a skeleton model loaded per model id. Most bones follow a
 * travel or stop clip, and bones whose name contains "porte" follow the open or close clip. The
 * render method works out clip times, then sends each root bone and its children through dessine,
 * which poses the bone on the matrix stack and emits its quads with light per face or per bone.
 * When OPTIM is on and the roots are at rest, their quads are baked once through PeonCuisson and
 * reused. The racines field tells dessine which pass it is in.
 */
package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonAscenseur;
import gg.solvenor.peon.PeonSquelette;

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

@Environment(EnvType.CLIENT)
/** Rendu d'un ascenseur animé par squelette (clips au repos, trajet, portes). */
public class PeonAscenseurRenderer implements class_827<PeonAscenseur.AscEntity> {

    @Environment(EnvType.CLIENT)
    /** Cache de luminosité d'une ancre : par face, lumière brute (-1 = non relevée). */
    private record Lum(int[] brut, long tick) {}

    private static final Map<class_2338, Lum> LUMIERE = new HashMap<>();

    /** Nombre de relevés de lumière faits pendant le rendu en cours. */
    private int releves;
    /**
     * These are scratch arrays that PeonSquelette.evalue writes and that are read right away.
     * dessine uses them before recursing, because each child overwrites them.
     */
    private final float[] rot = new float[3], pos = new float[3], ech = new float[3], normale = new float[3];

    // Face -Z +Z +X -X +Y -Y.
    private static final float[][] NORMALES = {
            {0, 0, -1}, {0, 0, 1}, {1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}
    };

    private final org.joml.Quaternionf rotOs = new org.joml.Quaternionf();

    private static final Map<String, PeonSquelette.Modele> MODELES = new HashMap<>();

    /**
     * Loaded models are memoised by id, including a null result, so the containsKey check stops a
     * missing file from being loaded again on every frame.
     */
    private static PeonSquelette.Modele modele(String id) {
        PeonSquelette.Modele m = MODELES.get(id);
        if (m == null && !MODELES.containsKey(id)) {
            m = PeonSquelette.charge("ascenseurs/" + PeonAscenseur.fichier(id));
            MODELES.put(id, m);
        }
        return m;
    }

    public PeonAscenseurRenderer(class_5614.class_5615 ctx) {}

    @Override
    public void method_3569(PeonAscenseur.AscEntity entity, float tickDelta, class_4587 matrices,
                            class_4597 consumers, int light, int overlay) {
        String id = entity.modele();
        if (id == null || id.isEmpty()) return;
        PeonSquelette.Modele m = modele(id);
        if (m == null) return;
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) return;
        long now = client.field_1687.method_8510();
        long p0 = gg.solvenor.peon.client.PeonProfil.ACTIF ? System.nanoTime() : 0;
        class_2338 ancre = entity.method_11016();

        // Lumière par face mise en cache par ancre ; relevés renouvelés après ~2 s,
        // avec un décalage propre à chaque ancre.
        int[] lum = null;
        long lumT = 0;
        if (gg.solvenor.peon.client.PeonProfil.OPTIM) {
            Lum c = LUMIERE.get(ancre);
            // An entry is reused only if its face count matches and it is recent enough. The age
            // limit is 40 ticks plus the low five bits of the anchor hash: with hash & 31 = 10, it
            // expires after 50 ticks. Entries more than 100 ticks ahead of the current time are
            // dropped, which covers world time moving backwards.
            if (c != null && c.brut.length == m.faces().length
                    && now - c.tick <= 40 + (entity.method_11016().hashCode() & 31) && c.tick - now <= 100) {
                lum = c.brut;
                lumT = c.tick;
            } else {
                lum = new int[m.faces().length];
                java.util.Arrays.fill(lum, -1);
                LUMIERE.put(ancre.method_10062(), new Lum(lum, now));
                lumT = now;
            }
        }
        releves = 0;

        PeonSquelette.Clip mouv;
        float tMouv;
        if (entity.enTrajet()) {
            mouv = m.clip("trajet_" + entity.de() + "_" + entity.vers());
            // Clip time is counted in seconds from the departure tick: 30 ticks after departure
            // with tickDelta 0.5 gives 30.5 / 20 = 1.525 s.
            tMouv = (now - entity.trajetA() + tickDelta) / 20f;
            // Clip de trajet absent ou pas encore commencé : maintien en posture d'arrêt.
            if (tMouv < 0 || mouv == null) {
                mouv = m.clip("arret_" + entity.de());
                tMouv = 0;
            }
        } else {
            mouv = m.clip("arret_" + entity.etage());
            tMouv = 0;
        }
        PeonSquelette.Clip porte = m.clip(entity.ouvertes() ? "ouvrir" : "fermer");
        // A negative door timestamp gives 99 s, so the door clip is evaluated far past its start
        // instead of being replayed.
        float tPorte = entity.portesA() < 0 ? 99f : (now - entity.portesA() + tickDelta) / 20f;

        // Os racines au repos : leurs quads sont cuits une fois dans un four puis repris
        // du cache ; sinon tout est dessiné en direct.
        class_2960 tex = PeonToon.texture("ascenseur", id);
        racines = 0;
        // Baking needs three things: the light cache, which exists only with OPTIM, a usable
        // PeonCuisson, and every animated root at identity pose, because a baked buffer cannot
        // follow motion.
        if (lum != null && PeonCuisson.possible() && racinesAuRepos(m, mouv, tMouv, porte, tPorte)) {
            // The raw bits of the cage height y0 form the cache key, so a cage at another height
            // gets its own baked entry.
            long cle = Double.doubleToLongBits(entity.y0());
            if (PeonCuisson.prend(ancre, id, tex, cle, light, lumT)) {
                racines = 2;
            } else {
                class_287 four = PeonCuisson.four(quadsRacines(m));
                if (four != null) {
                    // Même placement que la pile de rendu.
                    class_4587 mouvPile = new class_4587();
                    mouvPile.method_22904(3.0, entity.y0(), 3.0);
                    mouvPile.method_22907(class_7833.field_40716.rotationDegrees(-90f));
                    racines = 1; // dessine route les quads des racines seules vers le four
                    for (int r : m.racines()) {
                        dessine(client, entity, m, r, mouv, tMouv, porte, tPorte, mouvPile, four, light, lum);
                    }
                    // Cuisson non retenue : retour au rendu direct.
                    racines = PeonCuisson.enfourne(ancre, id, tex, cle, light, lumT, null, four) ? 2 : 0;
                }
            }
        }
        class_4588 px = consumers.getBuffer(PeonToon.couche(tex));
        matrices.method_22903();
        matrices.method_22904(3, entity.y0(), 3);
        matrices.method_22907(class_7833.field_40716.rotationDegrees(-90));
        // The live pass always runs. In state 2 it still walks the roots so their children get
        // drawn, while the root quads come from the cache.
        for (int r : m.racines()) dessine(client, entity, m, r, mouv, tMouv, porte, tPorte, matrices, px, light, lum);
        matrices.method_22909();
        if (gg.solvenor.peon.client.PeonProfil.ACTIF)
            gg.solvenor.peon.client.PeonProfil.rendu(2, m.faces().length, releves, System.nanoTime() - p0);
    }

    /** 0 = tout en direct, 1 = cuisson des racines en cours, 2 = racines reprises du cache. */
    private int racines = 0;

    /** Tous les os racines animés sont au repos — condition pour pré-rastériser. */
    private boolean racinesAuRepos(PeonSquelette.Modele m, PeonSquelette.Clip mouv, float tMouv,
                                    PeonSquelette.Clip porte, float tPorte) {
        // Each root is tested with the same clip choice as dessine: door bones use the door clip
        // and time, the others use the movement clip. A root with no clip counts as at rest.
        for (int r : m.racines()) {
            PeonSquelette.Clip c = m.os()[r].nom().contains("porte") ? porte : mouv;
            if (c == null) continue;
            float t = m.os()[r].nom().contains("porte") ? tPorte : tMouv;
            PeonSquelette.evalue(c.rot()[r], t, rot, 0);
            PeonSquelette.evalue(c.pos()[r], t, pos, 0);
            PeonSquelette.evalue(c.ech()[r], t, ech, 1);
            boolean nul = rot[0] == 0 && rot[1] == 0 && rot[2] == 0
                    && pos[0] == 0 && pos[1] == 0 && pos[2] == 0
                    && ech[0] == 1 && ech[1] == 1 && ech[2] == 1;
            if (!nul) return false;
        }
        return true;
    }

    private static int quadsRacines(PeonSquelette.Modele m) {
        int n = 0;
        for (int r : m.racines()) n += m.os()[r].quads().length;
        return n;
    }

    // Dessine un os puis ses enfants ; la posture passe par des tableaux réutilisés.
    private void dessine(class_310 client, PeonAscenseur.AscEntity entity,
                         PeonSquelette.Modele m, int index, PeonSquelette.Clip mouv, float tMouv,
                         PeonSquelette.Clip porte, float tPorte, class_4587 pile,
                         class_4588 px, int light, int[] lum) {
        PeonSquelette.Os o = m.os()[index];
        PeonSquelette.Clip c = o.nom().contains("porte") ? porte : mouv;
        float t = o.nom().contains("porte") ? tPorte : tMouv;
        if (c != null) {
            PeonSquelette.evalue(c.rot()[index], t, rot, 0);
            PeonSquelette.evalue(c.pos()[index], t, pos, 0);
            PeonSquelette.evalue(c.ech()[index], t, ech, 1);
        } else {
            rot[0] = rot[1] = rot[2] = pos[0] = pos[1] = pos[2] = 0;
            ech[0] = ech[1] = ech[2] = 1;
        }
        // Échelle nulle = os masqué.
        if (Math.abs(ech[0]) < 0.002f && Math.abs(ech[1]) < 0.002f && Math.abs(ech[2]) < 0.002f) return;

        pile.method_22903();
        // Rotation and scale act around the bone pivot. The stack moves to the pivot plus the
        // animated offset, rotates by Z, Y, X angles converted from degrees, scales, then moves
        // back by the pivot.
        pile.method_46416(pos[0] + o.px(), pos[1] + o.py(), pos[2] + o.pz());
        if (rot[0] != 0 || rot[1] != 0 || rot[2] != 0) {
            pile.method_22907(rotOs.rotationZYX((float) Math.toRadians(rot[2]), (float) Math.toRadians(rot[1]),
                    (float) Math.toRadians(rot[0])));
        }
        if (ech[0] != 1 || ech[1] != 1 || ech[2] != 1) {
            pile.method_22905(ech[0], ech[1], ech[2]);
        }
        pile.method_46416(-o.px(), -o.py(), -o.pz());
        class_4587.class_4665 ligne = pile.method_23760();
        Matrix4f mat = ligne.method_23761();
        float[] som = m.sommets();
        byte[] faces = m.faces();
        class_2338 ancre = entity.method_11016();
        // Os racine : lumière relevée par face (et mise en cache) ; os mobile : une
        // seule valeur pour tout l'os.
        boolean fixe = o.parent() < 0;
        float[] norm = PeonToon.normales("ascenseur", som, faces, NORMALES);
        byte[] dg = PeonToon.degradeActif() ? PeonToon.degrade(som, false) : null;
        byte[] hy = PeonToon.actif() ? PeonToon.hauteurs(som) : null;
        // Lumière une fois par os mobile.
        int lMobile = light;
        if (!fixe) {
            // A moving bone gets a single light sample. It is taken at the cage column (anchor + 3
            // on x and z), one block above the bone's pivot height plus its animated offset.
            double wy = ancre.method_10264() + entity.y0() + o.py() + pos[1] + 1;
            lMobile = clair(class_761.method_23794(
                    client.field_1687, class_2338.method_49637(3 + ancre.method_10263(), wy, 3 + ancre.method_10260())), light);
        }
        // Racines déjà en cache : leurs quads ne sont pas redessinés.
        int[] ql = fixe ? (racines == 2 ? AUCUN : o.quads()) : o.quads();
        for (int i : ql) {
            // Each quad takes 20 floats, four vertices of five each: three position values, then
            // two more passed last to PeonToon.sommet.
            int b = i * 20;
            float nx = norm[i * 3], ny = norm[i * 3 + 1], nz = norm[i * 3 + 2];
            int lq = lMobile;
            if (fixe && lum != null && lum[i] >= 0) {
                // Cache partagé : lumière brute, combinée à la lumière courante.
                lq = clair(lum[i], light);
            } else if (fixe) {
                // An unsampled face is sampled 0.6 along its normal from the quad centre, so the
                // light is read in front of the face.
                float lx = (som[b] + som[b + 5] + som[b + 10] + som[b + 15]) / 4 + nx * 0.6f;
                float ly = (som[b + 1] + som[b + 6] + som[b + 11] + som[b + 16]) / 4 + ny * 0.6f;
                float lz = (som[b + 2] + som[b + 7] + som[b + 12] + som[b + 17]) / 4 + nz * 0.6f;
                // Model x and z are swapped into world axes (world x = anchor + 3 - z, world z =
                // anchor + 3 + x) to match the -90 degree turn and the +3 offset on the render
                // stack.
                class_2338 lc = class_2338.method_49637(ancre.method_10263() + 3.0 - lz,
                        ancre.method_10264() + entity.y0() + ly, ancre.method_10260() + 3.0 + lx);
                int brut = class_761.method_23794(client.field_1687, lc);
                // The raw sample is stored unmerged, so a later frame can combine it with the
                // light passed in at that time.
                if (lum != null) lum[i] = brut;
                releves++;
                lq = clair(brut, light);
            }
            PeonToon.normale(ligne, nx, ny, nz, normale);
            for (int v = 0; v < 4; v++) {
                int k = b + v * 5;
                int g = PeonToon.gris(dg, i, v);
                int h = hy != null ? (hy[i * 4 + v] & 255) : g;
                PeonToon.sommet(px, mat, som[k], som[k + 1], som[k + 2],
                        PeonToon.argb(g, h, hy != null ? 0 : g, 255), som[k + 3], som[k + 4], lq, normale);
            }
        }
        // Pendant la cuisson, seules les racines passent par le four.
        if (racines != 1) for (int c2 : o.enfants()) dessine(client, entity, m, c2, mouv, tMouv, porte, tPorte, pile, px, light, lum);
        pile.method_22909();
    }

    private static final int[] AUCUN = new int[0];

    /**
     * Each light value is treated as two 16-bit halves, and the larger of each half is kept:
     * 0x00A00050 and 0x00F00020 give 0x00F00050.
     */
    private static int clair(int a, int b) {
        return Math.max((a >> 16) & 0xffff, (b >> 16) & 0xffff) << 16
                | Math.max(a & 0xffff, b & 0xffff);
    }

    @Override
    public int method_33893() { return 160; }

    @Override
    public boolean method_3563(PeonAscenseur.AscEntity e) { return true; }

    @Override
    public boolean method_33892(PeonAscenseur.AscEntity entity, class_243 cam) {
        if (!class_827.super.method_33892(entity, cam)) return false;
        // Boîte englobante de la cage autour de l'ancre.
        class_2338 ancre = entity.method_11016();
        // Without OPTIM, only the inherited check applies. With it, PeonProfil.visible must also
        // pass for a box 20 blocks wide around the anchor, running from 3 below the cage floor to
        // 24 above the anchor.
        return !gg.solvenor.peon.client.PeonProfil.OPTIM || gg.solvenor.peon.client.PeonProfil.visible(
                class_310.method_1551(), ancre.method_10263() - 8, ancre.method_10264() + entity.y0() - 3, ancre.method_10260() - 8,
                ancre.method_10263() + 12, ancre.method_10264() + 24, ancre.method_10260() + 12);
    }
}
