package gg.solvenor.peon;

import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2246;
import net.minecraft.class_2320;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2756;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LA FERME QUI S'ABANDONNE.
 *
 * Plus le proprietaire est absent longtemps, plus sa parcelle part en friche : herbes hautes,
 * plantes du pre sechees, puis toiles contre la coque. Au retour, tout est fauche.
 */
public final class PeonFriche {
    private PeonFriche() {}

    private static final Logger LOG = LoggerFactory.getLogger("peon-friche");

    // Seuils d'absence de chaque niveau de friche : 6 h, 24 h, 72 h.
    static final long[] SEUILS_MS = { 6 * 3_600_000L, 24 * 3_600_000L, 72 * 3_600_000L };
    public static final int NIVEAUX = SEUILS_MS.length;

    /** Le niveau de friche atteint, selon l'absence. Monotone. */
    public static int niveau(long absenceMs) {
        // Counts thresholds reached: 5 h gives 0, 30 h gives 2, 80 h gives 3, and a negative
        // absence gives 0.
        int n = 0;
        for (long s : SEUILS_MS) if (absenceMs >= s) n++;
        return n;
    }

    // ═════════════════════════════════════════════════════════════════════════════════════
    // 1 · LA NUIT PASSE
    // ═════════════════════════════════════════════════════════════════════════════════════

    public static void tick(MinecraftServer server) {
        // Une fois par minute suffit.
        if (server.method_3780() % 1200 != 0) return;
        PeonState state = PeonState.get(server);
        class_3218 w   = PeonWorlds.shared(server);
        if (w == null) return;
        long now = System.currentTimeMillis();
        for (Map.Entry<UUID, PeonState.Mine> e : state.mines.entrySet()) {
            PeonState.Mine m = e.getValue();
            // Mines never seen (date 0 or below) are left alone.
            if (!m.built() || m.lastSeenMs <= 0) continue;
            // Only absent owners' parcels run to waste.
            if (server.method_3760().method_14602(e.getKey()) != null) continue; // le joueur est la
            int n = niveau(now - m.lastSeenMs);
            // Only a rise is applied, so each pass runs once per level. m.friche keeps the highest
            // level applied.
            if (n <= m.friche) continue;
            applique(w, class_2338.method_10092(m.minePos), n);
            m.friche = n;
        }
    }

    /** Le joueur rentre : on nettoie la parcelle, et on le lui dit. */
    public static void retour(class_3222 p, PeonState.Mine m) {
        if (m.friche <= 0 || !m.built()) return;
        class_3218 w = PeonWorlds.shared(p.field_13995);
        // Without the shared world nothing is cut, yet the level still resets to 0.
        if (w != null) nettoie(w, class_2338.method_10092(m.minePos));
        int n = m.friche;
        m.friche = 0;
        // The subtitle key carries the level reached, 1 to 3.
        Peon.avis(p, 1, "peon.avis.friche", "", "peon.avis.friche_sous_" + n, "");
    }

    /** Force un niveau de friche : nettoie, puis applique le niveau demande. */
    public static void force(class_3218 w, PeonState.Mine m, int n) {
        if (!m.built()) return;
        class_2338 o = class_2338.method_10092(m.minePos);
        // Cleaning first keeps the forced level from stacking on an earlier pass. n of 0 only
        // cleans.
        nettoie(w, o);
        if (n > 0) applique(w, o, n);
        m.friche = n;
    }

    // ═════════════════════════════════════════════════════════════════════════════════════
    // 2 · L'ESCALIER D'ABANDON
    // ═════════════════════════════════════════════════════════════════════════════════════

    /** Applique le niveau {@code n} de friche autour de l'origine {@code o}, hors de la cour. */
    private static void applique(class_3218 w, class_2338 o, int n) {
        final int demi = 32;
        int herbes = 0, secs = 0, libres = 0;
        class_2338 graine = null;
        // Hash stable par case : la meme parcelle friche toujours de la meme facon.
        long graineP = (long) o.method_10263() * 92821L + (long) o.method_10260() * 68917L;
        // Covers dx -31..31 and dz -12..31, at y=0 only, skipping the yard.
        for (int dx = -demi + 1; dx <= demi - 1; dx++) {
            for (int dz = -12; dz <= demi - 1; dz++) {
                if (PeonParcelle.cour(dx, dz)) continue;
                long h = graineP + dx * 7919L + dz * 104729L;
                // The mask keeps v in 0..2^31-1, so v % 2 and v % pas are never negative.
                h = (h ^ (h >>> 13)) * 1274126177L; int v = (int) ((h ^ (h >>> 16)) & 0x7fffffffL);

                class_2338 p = o.method_10069(dx, 0, dz);
                class_2680 s = w.method_8320(p);
                // Level 1 leaves meadow plants alone. A cell dried here gets no grass on this
                // pass.
                if (n >= 2 && estPlanteDuPre(s) && (n >= 3 || v % 2 == 0)) {
                    // Les plantes du pre sechent : une sur deux au niveau 2, toutes au niveau 3.
                    w.method_8501(p, class_2246.field_10428.method_9564());
                    secs++;
                    continue;
                }
                // L'herbe haute pousse sur ~1/N cases libres, plus dru a mesure que la
                // friche s'amplifie (N = 3,2,1).
                int pas = n >= 3 ? 1 : (n == 2 ? 2 : 3);
                if (s.method_26215()) {
                    // libres counts every free unreserved cell, grassed or not; it only feeds the
                    // log.
                    if (!PeonSurface.reserve(dx, dz)) libres++;
                    if (!PeonSurface.reserve(dx, dz)
                            && PeonSols.estHerbe(w.method_8320(p.method_10074()))
                            && w.method_8320(p.method_10084()).method_26215()
                            && v % pas == 0) {
                        // Both halves go in as a pair, so the cell above must be air and the one
                        // below grass.
                        w.method_8501(p.method_10084(), class_2246.field_10214.method_9564()
                                .method_11657(class_2320.field_10929, class_2756.field_12609));
                        w.method_8501(p, class_2246.field_10214.method_9564()
                                .method_11657(class_2320.field_10929, class_2756.field_12607));
                        herbes++;
                        // The last cell grassed becomes the witness in the log.
                        graine = p;
                    }
                }
            }
        }
        // Bilan de la passe, avec une case temoin (ce qu'il y a dessus et dessous).
        LOG.info("[Peon] friche {} a {} : {} herbes hautes, {} plantes sechees, {} cases libres ; temoin {} = {}",
                n, o.method_23854(), herbes, secs, libres,
                graine == null ? "-" : graine.method_23854(),
                graine == null ? "-"
                : w.method_8320(graine).method_26204().method_9518().getString() + " / dessus "
                + w.method_8320(graine.method_10084()).method_26204().method_9518().getString() + " / dessous "
                + w.method_8320(graine.method_10074()).method_26204().method_9518().getString());
        // Toiles : a partir du niveau 2, sur deux emprises, a hauteur y=2 ou 3, contre la coque.
        if (n >= 2) {
            toiles(w, o, PeonSurface.EMPRISES[0], n);
            toiles(w, o, PeonSurface.EMPRISES[2], n);
        }
    }

    // ═════════════════════════════════════════════════════════════════════════════════════
    // 3 · LES TOILES
    // ═════════════════════════════════════════════════════════════════════════════════════

    /** Pose des toiles dans l'emprise {@code e}, sur les cases d'air voisines de la coque. */
    private static void toiles(class_3218 w, class_2338 o, int[] e, int n) {
        final int pas = n >= 3 ? 3 : 5;          // une case sur 3 au niveau 3, sur 5 sinon
        // e is read as {x min, z min, x max, z max}, bounds inclusive.
        for (int dx = e[0]; dx <= e[2]; dx++) {
            for (int dz = e[1]; dz <= e[3]; dz++) {
                for (int y = 2; y <= 3; y++) {
                    class_2338 p = o.method_10069(dx, y, dz);
                    if (!w.method_8320(p).method_26215()) continue;
                    // floorMod keeps negative sums usable. dx=1, dz=0, y=2 gives 45, a web at both
                    // levels. dx=-1 gives -17, which is 3 mod 5, so it is skipped.
                    if (Math.floorMod(dx * 31 + dz * 17 + y * 7, pas) != 0) continue;   // tirage deterministe
                    if (!contreParoi(w, p)) continue;
                    w.method_8501(p, class_2246.field_10343.method_9564());
                }
            }
        }
    }

    private static boolean contreParoi(class_3218 w, class_2338 p) {
        // Only the four horizontal neighbours count; shell above or below doesn't.
        for (class_2338 q : new class_2338[]{ p.method_10095(), p.method_10072(), p.method_10067(), p.method_10078() }) {
            if (w.method_8320(q).method_27852(PeonGeants.COQUE)) return true;
        }
        return false;
    }

    /** Les plantes du pre qui sechent a partir du niveau 2. */
    private static boolean estPlanteDuPre(class_2680 s) {
        return s.method_27852(PeonDecors.DECO_HERBES_FINES) || s.method_27852(PeonDecors.DECO_MARGUERITES)
            || s.method_27852(PeonDecors.DECO_FLEURS_BLEUES) || s.method_27852(PeonDecors.DECO_FLEURS_MAUVES)
            || s.method_27852(PeonDecors.DECO_FOUGERE_BASSE) || s.method_27852(PeonDecors.DECO_POUSSES_BUISSON)
            || s.method_27852(PeonDecors.DECO_TOUFFE_EVENTAIL_V2);
    }

    /** Fauche la friche (herbes hautes, buissons morts, toiles) puis replante la parcelle. */
    private static void nettoie(class_3218 w, class_2338 o) {
        final int demi = 32;
        // Wider than applique (dx -32..32, dz -14..32, y 0..6), so every cell it touched is
        // inside. Any tall grass, dead bush or web in this box is removed, whoever put it there.
        for (int dx = -demi; dx <= demi; dx++) {
            for (int dz = -(demi - 18); dz <= demi; dz++) {
                for (int y = 0; y <= 6; y++) {
                    class_2338 p = o.method_10069(dx, y, dz);
                    class_2680 s = w.method_8320(p);
                    if (s.method_27852(class_2246.field_10214) || s.method_27852(class_2246.field_10428) || s.method_27852(class_2246.field_10343)) w.method_8501(p, class_2246.field_10124.method_9564());
                }
            }
        }
        // Dried plants became air above; replanting is left to PeonParcelle.plante.
        PeonParcelle.plante(w, o, demi);
    }
}
