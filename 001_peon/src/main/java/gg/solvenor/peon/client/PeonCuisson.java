package gg.solvenor.peon.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_284;
import net.minecraft.class_287;
import net.minecraft.class_290;
import net.minecraft.class_291;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5944;
import net.minecraft.class_638;
import net.minecraft.class_9799;
import net.minecraft.class_9801;

import org.joml.Matrix4f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Les tampons GPU des batiments : un mesh par position, repris tel quel tant
 * que son etat (monde, nom, texture, cle, lumiere) ne change pas.
 *
 * <p>La cuisson est bornee par image ({@link #BUDGET}) et au total
 * ({@link #PLAFOND}) ; une erreur coupe les tampons pour la session.</p>
 */
@Environment(EnvType.CLIENT)
public final class PeonCuisson {
    private PeonCuisson() {}

    private static final org.slf4j.Logger LOG =
            org.slf4j.LoggerFactory.getLogger("peon/cuisson");

    /** Quads cuits au plus par image. */
    private static final int BUDGET = 20000;
    /** Quads gardes au plus dans l'ensemble des tampons. */
    private static final int PLAFOND = 400000;
    /** Duree apres laquelle un tampon non vu est libere. */
    private static final long OUBLI_NS = 30_000_000_000L;

    @Environment(EnvType.CLIENT)
    private static final class Entree {
        final class_2338 pos;
        class_638 monde;
        String nom;
        class_2960 tex;
        int lumiere;
        int quads;
        long cle, lumTick, vuNs;
        class_291 vb;
        /** Les lumieres utilisees a la cuisson. */
        int[] lumCuite;
        Entree(class_2338 pos) { this.pos = pos; }
        void ferme() {
            if (vb != null) vb.close();
            vb = null;
        }
    }

    private static final Map<class_2338, Entree> ENTREES = new HashMap<>();
    private static final List<Entree> VISIBLES = new ArrayList<>();
    private static final Comparator<Entree> PAR_TEXTURE =
            Comparator.comparing(e -> e.tex);

    /** Quads en tampon (bornes par le plafond) et budget restant de l'image. */
    private static int quadsCuits = 0, budget = BUDGET;
    /** Tampons remplis depuis le dernier appel a {@link #cuites()}. */
    private static int cuites = 0;

    /** Les tampons remplis depuis le dernier appel (et on repart a zero). */
    public static int cuites() {
        int n = cuites;
        cuites = 0;
        return n;
    }
    private static boolean enPanne = false;
    /** Le FOUR : une memoire de construction reutilisee. */
    private static class_9799 four;

    public static void init() {
        // Each frame starts with an empty draw list and a full budget.
        WorldRenderEvents.START.register(c -> { VISIBLES.clear(); budget = BUDGET; });
        WorldRenderEvents.BEFORE_DEBUG_RENDER.register(PeonCuisson::image);
        ClientTickEvents.END_CLIENT_TICK.register(PeonCuisson::menage);
        // vide runs on the client thread via execute.
        ClientPlayConnectionEvents.DISCONNECT
                .register((h, mc) -> mc.execute(PeonCuisson::vide));
    }

    /** Les tampons sont-ils utilisables (pas en panne, programme avec PeonDecal) ? */
    public static boolean possible() {
        // Every condition must hold, and the program must expose PeonDecal.
        return !enPanne && PeonProfil.OPTIM && PeonToon.actif()
                && !class_310.method_29611()
                && PeonToon.PROGRAMME.method_34582("PeonDecal") != null;
    }

    /** Le tampon existe deja pour cet etat : on le reprend sans le toucher. */
    public static boolean prend(class_2338 pos, String nom, class_2960 tex,
                                long cle, int lumiere, long lumTick) {
        Entree e = ENTREES.get(pos);
        if (e == null || e.vb == null) return false;
        class_310 mc = class_310.method_1551();
        // Any difference forces a rebuild. monde is compared by reference, so another world never
        // matches.
        if (e.monde != mc.field_1687 || !e.nom.equals(nom)
                || !e.tex.equals(tex) || e.cle != cle
                || e.lumiere != lumiere || e.lumTick != lumTick) return false;
        // Marking the entry as seen keeps it from menage, and queuing it draws it this frame.
        e.vuNs = System.nanoTime();
        VISIBLES.add(e);
        return true;
    }

    /** Le tampon correspond a cet etat sauf peut-etre la lumiere : il reste a la comparer. */
    public static boolean aRelire(class_2338 pos, String nom, class_2960 tex,
                                  long cle, int lumiere) {
        Entree e = ENTREES.get(pos);
        // Entries cooked with lum null never pass this check.
        return e != null && e.vb != null && e.lumCuite != null
                && e.monde == class_310.method_1551().field_1687
                && e.nom.equals(nom) && e.tex.equals(tex)
                && e.cle == cle && e.lumiere == lumiere;
    }

    /** Garde le tampon si les lumieres cuites sont identiques a {@code lum}. */
    public static boolean garde(class_2338 pos, int[] lum, long lumTick) {
        Entree e = ENTREES.get(pos);
        if (e == null || e.vb == null
                || !Arrays.equals(e.lumCuite, lum)) return false;
        e.lumTick = lumTick;
        e.vuNs = System.nanoTime();
        VISIBLES.add(e);
        return true;
    }

    /** Un constructeur pour {@code quads} quads, pris sur le budget de l'image.
     * {@code null} : budget epuise ou plafond atteint. */
    public static class_287 four(int quads) {
        // quadsCuits still counts any mesh this one would replace, so a rebuild near PLAFOND can
        // be refused. The budget is taken here even if the mesh is never sent.
        if (budget < quads || quadsCuits + quads > PLAFOND) return null;
        budget -= quads;
        if (four == null) four = new class_9799(0x40000);
        return new class_287(four,
                class_293.class_5596.field_27382, class_290.field_1580);
    }

    /**
     * Envoie le mesh construit au GPU et enregistre l'etat du tampon. Une
     * erreur coupe les tampons pour la session.
     */
    public static boolean enfourne(class_2338 pos, String nom, class_2960 tex,
                                   long cle, int lumiere, long lumTick,
                                   int[] lum, class_287 bb) {
        try {
            class_9801 b = bb.method_60794();
            // A null mesh sends nothing and leaves the entry as it was.
            if (b == null) return false;
            Entree e = ENTREES.get(pos);
            if (e == null) {
                e = new Entree(pos.method_10062());
                ENTREES.put(e.pos, e);
            }
            if (e.vb == null)
                e.vb = new class_291(class_291.class_8555.field_44793);
            // The old count is removed before the new one is added, so quadsCuits stays the sum of
            // e.quads over all entries.
            quadsCuits -= e.quads;
            // The count is divided by four to give quads, for example 400 gives 100.
            e.quads = b.method_60822().comp_750() / 4;
            quadsCuits += e.quads;
            e.vb.method_1353();
            e.vb.method_1352(b);
            class_291.method_1354();
            e.monde = class_310.method_1551().field_1687;
            e.nom = nom; e.tex = tex; e.cle = cle; e.lumiere = lumiere;
            e.lumTick = lumTick;
            // Cloning means later edits to the caller's array do not change the stored comparison.
            e.lumCuite = lum == null ? null : lum.clone();
            e.vuNs = System.nanoTime();
            VISIBLES.add(e);
            cuites++;
            return true;
        } catch (RuntimeException ex) {
            panne("cuisson", ex);
            return false;
        }
    }

    private static void image(WorldRenderContext ctx) {
        if (VISIBLES.isEmpty()) return;
        try {
            if (!enPanne) dessine(ctx.camera().method_19326());
        } catch (RuntimeException ex) {
            panne("dessin", ex);
        } finally {
            // The list is cleared even after an error, so entries never carry over to the next
            // frame.
            VISIBLES.clear();
        }
    }

    /** Les tampons visibles, groupes par texture : une couche et un
     * programme par groupe. */
    private static void dessine(class_243 cam) {
        class_310 mc = class_310.method_1551();
        Matrix4f vue = RenderSystem.getModelViewMatrix();
        Matrix4f projection = RenderSystem.getProjectionMatrix();
        // Sorting by texture lets each layer and program be set once per group.
        VISIBLES.sort(PAR_TEXTURE);
        for (int i = 0, n = VISIBLES.size(); i < n;) {
            class_2960 tex = VISIBLES.get(i).tex;
            int j = i + 1;
            while (j < n && VISIBLES.get(j).tex.equals(tex)) j++;
            class_1921 couche = PeonToon.couche(tex);
            couche.method_23516();
            class_5944 p = RenderSystem.getShader();
            class_284 decal = p == null ? null : p.method_34582("PeonDecal");
            try {
                // Throwing here runs the finally block, then reaches the catch in image, which
                // calls panne.
                if (decal == null)
                    throw new IllegalStateException("programme de la couche sans PeonDecal");
                p.method_60897(class_293.class_5596.field_27382,
                        vue, projection, mc.method_22683());
                p.method_34586();
                for (int k = i; k < j; k++) {
                    Entree e = VISIBLES.get(k);
                    if (e.vb == null || e.vb.method_43444()) continue;
                    // The offset is relative to the camera, so the float values stay small.
                    decal.method_1249(
                            (float) (e.pos.method_10263() - cam.field_1352),
                            (float) (e.pos.method_10264() - cam.field_1351),
                            (float) (e.pos.method_10260() - cam.field_1350));
                    decal.method_1300();
                    e.vb.method_1353();
                    e.vb.method_35665();
                }
            } finally {
                // The offset is reset to zero so later draws with this program are not shifted.
                if (decal != null) decal.method_1249(0, 0, 0);
                class_291.method_1354();
                if (p != null) p.method_34585();
                couche.method_23518();
            }
            i = j;
        }
    }

    // ── Entretien ──

    private static int ticks = 0;

    /** Tous les 100 ticks : libere les tampons d'un autre monde ou non vus depuis OUBLI_NS. */
    private static void menage(class_310 mc) {
        // The sweep runs only every 100th tick and is skipped when there is nothing to sweep.
        if (++ticks % 100 != 0 || ENTREES.isEmpty()) return;
        long maintenant = System.nanoTime();
        Iterator<Entree> it = ENTREES.values().iterator();
        while (it.hasNext()) {
            Entree e = it.next();
            // OUBLI_NS is 30 s. Entries from any world other than the current one go too.
            if (e.monde != mc.field_1687
                    || maintenant - e.vuNs > OUBLI_NS) {
                quadsCuits -= e.quads; // le tampon s'en va : la reserve se libere
                e.ferme();
                it.remove();
            }
        }
    }

    private static void vide() {
        for (Entree e : ENTREES.values()) e.ferme();
        ENTREES.clear();
        VISIBLES.clear();
        quadsCuits = 0;
    }

    private static void panne(String ou, RuntimeException ex) {
        // Only the first failure is logged.
        if (!enPanne) LOG.warn("tampons des batiments coupes pour la session ({}) : {}",
                ou, ex.toString());
        enPanne = true;
        // From here on, possible() returns false, and every buffer is closed and forgotten.
        vide();
    }
}
