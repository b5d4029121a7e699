package gg.solvenor.peon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * LA FORAGEUSE D'ABYSSE — grosse machine, capital lourd, rendement lourd.
 *
 * ─── LE FLUX ──────────────────────────────────────────────────────────────────────────────
 * Un debit s'accumule dans une TREMIE, tiree dans la table de butin du palier atteint. Le
 * joueur la vide d'un clic sur la machine. Remplie, la machine s'ARRETE.
 *
 * ─── UNE MACHINE LA OU IL Y AVAIT DU VIDE ─────────────────────────────────────────────────
 * Un modele pose sur l'ancre, une coque de blocs autour, et un statut « au travail » selon
 * que la tremie a encore de la place.
 */
public final class PeonForeuse {
    private PeonForeuse() {}

    /** Modele pose sur l'ancre. */
    public static final String MODELE = "foreuse_abysse";

    // ─── ANCRE & EMPRISE ──────────────────────────────────────────────────────────────────
    public static final class_2338 ANCRE = new class_2338(-18, 0, 0);

    // Quart de rotation du modele.
    public static final int QUART = 1;

    /** Emprise d'implantation de la machine. */
    public static final int[] EMPRISE = { -21, -4, -15, 4 };

    /** La coque : une cage de blocs autour de l'ancre, relative a l'origine de la mine. */
    private static final int X0 = PeonForeuse.ANCRE.method_10263() - 2;
    /**
     * With ANCRE at x=-18, z=0 this gives x -20..-16 and z -3..3. That 5 by 7 footprint is shared
     * by the shell in pose and the click box in clic.
     */
    private static final int X1 = PeonForeuse.ANCRE.method_10263() + 2;
    private static final int Z0 = PeonForeuse.ANCRE.method_10260() - 3;
    private static final int Z1 = PeonForeuse.ANCRE.method_10260() + 3;

    /** Hauteur cliquable de la machine, en blocs. */
    public static final int  HAUTEUR       = 7;
    /** Hauteur de la coque, EN BLOCS. */
    private static final int  COQUE_H      = 2;

    // ─── L'ECONOMIE ───────────────────────────────────────────────────────────────────────
    /** Prix minimal de la machine. */
    public static final double PRIX_PLANCHER = 2_000_000;

    /** Capacite de la tremie, en pieces. */
    public static final int    TREMIE       = 32;

    /** Temps de production d'une piece, machine allumee. */
    public static final double SECONDES_PAR_PIECE = 60;

    /** Au-dela de cet ecart, la production suit le gain hors-ligne. */
    private static final long PLEIN_MS = 300_000L;

    /** Une heure du revenu actuel de la mine, jamais moins que le plancher. */
    public static double prix(PeonState.Mine m) {
        double cps = PeonEconomy.cashPerSec(
            m.shafts, m.pickTier, m.speedLvl, m.elevatorLvl, m.warehouseLvl, m.prestige);
        // One hour of income, floored and rounded up. At 1,000 per second the price is 3,600,000.
        // At 200 per second it would be 720,000, so the 2,000,000 floor applies instead.
        return Math.ceil(Math.max(PRIX_PLANCHER, cps * 3600));
    }

    public static boolean possede(PeonState.Mine m) { return m != null && m.foreuse; }

    public static void achete(class_3222 p, PeonState.Mine m) {
        // Ownership is checked before the mine and the cash. Cash is only taken once all three
        // checks pass.
        if (possede(m)) { PeonBoutique.refus(p, class_2561.method_43471("peon.foreuse.deja")); return; }
        if (!m.built()) { PeonBoutique.refus(p, class_2561.method_43471("peon.refus.foreuse_mine")); return; }
        double prix = prix(m);
        if (m.cash < prix) {
            PeonBoutique.refus(p, class_2561.method_43469("peon.refus.manque", new Object[]{PeonEconomy.fmt(prix - m.cash)}));
            return;
        }
        m.cash -= prix;
        m.foreuse      = true;
        // Production counts from the purchase. Without this date, the first avance would only set
        // it and produce nothing.
        m.foreuseVu    = System.currentTimeMillis();
        MinecraftServer server = p.method_5682();
        // With no server, or a zone not awake, nothing is placed, but the purchase still stands.
        if (server != null) pose(PeonWorlds.shared(server), class_2338.method_10092(m.minePos), m);
        PeonSons.parcelleBatie(p.method_51469(), p);
        Peon.avis(p, 0, "peon.foreuse.achat", "", "peon.foreuse.achat_sous", "");
    }

    // ═════════════════════════════════════════════════════════════════════════════════════
    // 1 · LA TREMIE
    // ═════════════════════════════════════════════════════════════════════════════════════

    /** Le palier de butin, d'apres le puits le plus profond deja creuse. */
    public static int palier(PeonState.Mine m) {
        // Takes the last index with a dug shaft, gaps included: shafts {3,0,2,0} give fond 2, so
        // palier 3. No dug shaft gives 0.
        int fond = -1;
        for (int i = 0; i < m.shafts.length; i++) if (m.shafts[i] > 0) fond = i;
        return fond + 1;
    }

    /** La table de butin de la machine POUR CE PALIER : celle du palier, sans les outils ni
     *  ce qui ne vaut rien. */
    private static final Map<Integer, String[]> TABLES = new HashMap<>();
    /**
     * Built once per palier and kept for the life of the process. Calls share one map under the
     * lock.
     */
    private static synchronized String[] table(int palier) {
        return TABLES.computeIfAbsent(palier, k -> {
            List<String> gardes = new ArrayList<>();
            for (String id : PeonButin.palier(k)) {
                PeonButin.Fiche f = PeonButin.fiche(id);
                if (!f.outil() && f.valeur() > 0) gardes.add(id);
            }
            // Rien de gardable : du charbon par defaut.
            if (gardes.isEmpty()) gardes.add("charbon");
            return gardes.toArray(new String[0]);
        });
    }

    /** Ce qui attend dans la tremie. */
    public static int dansLaTremie(PeonState.Mine m) {
        int n = 0;
        for (int v : m.foreuseTremie.values()) n += v;
        return n;
    }

    /** TREMIE PLEINE = MACHINE ARRETEE. */
    public static boolean pleine(PeonState.Mine m) { return dansLaTremie(m) >= TREMIE; }

    /** Fait avancer la machine jusqu'a maintenant et rend le nombre de pieces ajoutees.
     *  Tremie pleine : la date avance SANS produire. */
    public static int avance(PeonState.Mine m, long maintenant) {
        if (!possede(m) || !m.built()) return 0;
        // An unset date (zero or below) is only initialised; the time before it yields nothing.
        if (m.foreuseVu <= 0) { m.foreuseVu = maintenant; return 0; }
        long ecart = maintenant - m.foreuseVu;
        // A clock that hasn't moved or went back changes nothing, and the date is never moved
        // backwards.
        if (ecart <= 0) return 0;
        // Full hopper: the date jumps to now, so time spent full is lost, not banked.
        if (dansLaTremie(m) >= TREMIE) { m.foreuseVu = maintenant; return 0; }

        // Ecart court : 1 piece / 60 s. Ecart long : meme courbe que le gain hors-ligne.
        double debit = (ecart <= PLEIN_MS)
            ? (1.0 / SECONDES_PAR_PIECE) * (ecart / 1000.0)
            : PeonEconomy.offlineGain(1.0 / SECONDES_PAR_PIECE, ecart / 1000);
        // Fractions are floored. Returning here leaves the date alone, so a partial piece keeps
        // accruing: 45 s gives 0.75 and nothing yet.
        int n = (int) Math.floor(debit);
        if (n <= 0) return 0;

        // L'avance de la date ne depend PAS du remplissage : le reste d'une piece entamee
        // est garde tant que l'ecart est court.
        if (ecart <= PLEIN_MS) m.foreuseVu += (long) (n * SECONDES_PAR_PIECE * 1000);
        else m.foreuseVu = maintenant;

        // Only free space is filled, but the date already moved for all n, so the surplus is lost.
        // With 30 in the hopper and n=5, only 2 are added.
        n = Math.min(n, TREMIE - dansLaTremie(m));
        String[] t = table(palier(m));
        Random r = ThreadLocalRandom.current();
        // Each piece is an independent uniform draw over the table. The return value counts pieces
        // actually added.
        for (int i = 0; i < n; i++) m.foreuseTremie.merge(t[r.nextInt(t.length)], 1, Integer::sum);
        return n;
    }

    // ═════════════════════════════════════════════════════════════════════════════════════
    // 2 · VIVANTE TANT QUE VOTRE MACHINE TOURNE
    // ═════════════════════════════════════════════════════════════════════════════════════

    private static final Set<UUID> PREVENUS = new HashSet<>();

    public static void tick(MinecraftServer server) {
        // Runs once every 20 server ticks.
        if (server.method_3780() % 20 != 0) return;
        PeonState   state  = PeonState.get(server);
        long        maintenant = System.currentTimeMillis();
        class_3218 mine   = PeonWorlds.shared(server);

        for (class_3222 p : server.method_3760().method_14571()) {
            // NPC players are skipped.
            if (PeonNpcs.isNpc(p.method_5667())) continue;
            PeonState.Mine m = state.of(p.method_5667());
            if (!possede(m) || !m.built()) continue;
            avance(m, maintenant);

            // Tremie pleine : on le dit UNE FOIS, jusqu'a ce qu'elle ne le soit plus.
            boolean saturee = pleine(m);
            // add is true only the first time, so the full notice goes out once per fill. remove
            // re-arms it once space reopens.
            if (saturee) { if (PREVENUS.add(p.method_5667())) Peon.avis(p, 1, "peon.foreuse.pleine", "", "peon.foreuse.pleine_sous", ""); }
            else PREVENUS.remove(p.method_5667());

            montre(mine, p, m, !saturee);   // se met a l'ouvrage, ou s'arrete
        }
    }

    /** Le personnage de la machine se met a l'ouvrage quand elle TOURNE, et s'arrete quand la
     *  tremie est PLEINE. Seulement pour un joueur proche, dans le meme monde, zone eveillee. */
    private static void montre(class_3218 w, class_3222 p, PeonState.Mine m, boolean travaille) {
        if (w == null || p.method_51469() != w) return;
        class_2338 a = class_2338.method_10092(m.minePos).method_10081(ANCRE);
        // Squared distance: this rejects players more than 64 blocks from the block centre one
        // above the anchor.
        if (p.method_5649(a.method_10263() + 0.5, a.method_10264() + 1.0, a.method_10260() + 0.5) > 64 * 64) return;
        if (!PeonGeants.zoneEveillee(w, a.method_10263(), a.method_10260())) return;
        if (w.method_8321(a) instanceof PeonPersonnages.PersonnageEntity aby) {
            // reste is what remains of the current work order; 0 or less means it is already
            // stopped.
            long reste = aby.travailJusqua() - w.method_8510();
            // While working, the order is renewed to 600 only once 200 or less remain, so repeated
            // calls from tick don't restart the animation.
            if (travaille) {
                if (reste > 200) return;                  // DEJA a l'ouvrage : pas d'animation rejouee
                PeonPersonnages.reagit(w, a, 600);
            } else {
                if (reste <= 0) return;
                PeonPersonnages.reagit(w, a, 0);
            }
            return;
        }
    }

    public static void connexion(class_3222 p, PeonState.Mine m) {
        if (!possede(m) || !m.built()) return;
        // On n'annonce le retour que si la machine a produit pendant l'absence.
        int banked = avance(m, System.currentTimeMillis());
        // A hopper already full at login makes avance return 0, so no notice is given.
        if (banked <= 0) return;
        Peon.avis(p, 1, "peon.foreuse.retour", PeonEconomy.fmt(dansLaTremie(m)), "peon.foreuse.retour_sous", "");
    }

    // ═════════════════════════════════════════════════════════════════════════════════════
    // 3 · LE MODELE, ET UN VRAI BLOC DESSOUS
    // ═════════════════════════════════════════════════════════════════════════════════════

    /** Pose (ou repose) le modele sur l'ancre — fermee d'une coque. */
    public static void pose(class_3218 w, class_2338 mine, PeonState.Mine m) {
        if (w == null || mine == null || !possede(m)) return;
        class_2338 a = mine.method_10081(ANCRE);

        // L'ancre et les deux coins opposes de la coque doivent etre eveilles, sinon on ne pose rien.
        if (!PeonGeants.zoneEveillee(w, a.method_10263(), a.method_10260())) return;
        if (!PeonGeants.zoneEveillee(w, mine.method_10263() + X0, mine.method_10260() + Z0)) return;
        if (!PeonGeants.zoneEveillee(w, mine.method_10263() + X1, mine.method_10260() + Z1)) return;

        // The model goes on first; the shell loop then skips the anchor so the model block isn't
        // overwritten.
        PeonPersonnages.pose(w, a, MODELE, QUART, false);
        // Solid block x -20..-16, z -3..3, y 0..1: 5·7·2 = 70 positions, 69 once the anchor is
        // skipped. Blocks already COQUE aren't rewritten.
        for (int x = X0; x <= X1; x++)
            for (int z = Z0; z <= Z1; z++)
                for (int y = 0; y < COQUE_H; y++) {
                    class_2338 p = mine.method_10069(x, y, z);
                    if (p.equals(a)) continue;
                    // Tout ce qui n'est pas deja de la coque est remplace.
                    if (!w.method_8320(p).method_27852(PeonGeants.COQUE)) w.method_8501(p, PeonGeants.COQUE.method_9564());
                }
    }

    /** Un clic dans le volume de la machine vide la tremie. Rend vrai si le clic a ete pris. */
    public static boolean clic(class_3222 p, PeonState.Mine m, class_2338 touche) {
        if (!possede(m) || !m.built()) return false;
        // Click position relative to the mine origin, tested against the same x/z bounds as the
        // shell.
        class_2338 rel = touche.method_10059(class_2338.method_10092(m.minePos));
        if (rel.method_10263() < X0 || rel.method_10263() > X1 || rel.method_10260() < Z0 || rel.method_10260() > Z1) return false;
        // Height 0 to HAUTEUR inclusive: 8 layers, well above the 2-layer shell.
        if (rel.method_10264() < 0 || rel.method_10264() > HAUTEUR) return false;
        // A click inside the box is always consumed, even when the hopper turns out empty.
        vide(p, m);
        return true;
    }

    /** Vide la tremie dans le butin du joueur. */
    public static void vide(class_3222 p, PeonState.Mine m) {
        avance(m, System.currentTimeMillis());   // on vide tout ce qui est DEJA sorti
        int n = dansLaTremie(m);
        // Empty: only a refusal sound and notice, nothing changes beyond what avance did.
        if (n <= 0) {
            PeonSons.refus(p);
            Peon.avis(p, 1, "peon.foreuse.tremie_vide", "", "peon.foreuse.tremie_vide_sous", "");
            return;
        }
        for (Map.Entry<String, Integer> e : m.foreuseTremie.entrySet())
            PeonButin.recoit(m, e.getKey(), e.getValue());
        // Cleared only after every entry has gone to the loot. The full warning is re-armed for
        // the next fill.
        m.foreuseTremie.clear();
        PREVENUS.remove(p.method_5667());

        class_3218 w = p.method_51469();
        class_2338 a = class_2338.method_10092(m.minePos).method_10081(ANCRE);
        PeonSons.vente(w, a);
        w.method_14199(PeonParticules.ECLAT,
            a.method_10263() + 0.5, a.method_10264() + 1.6, a.method_10260() + 0.5,
            26, 0.8, 0.5, 0.8, 0.14);
        Peon.avis(p, 0, "peon.foreuse.vide", PeonEconomy.fmt(n), "peon.foreuse.vide_sous", "");
        PeonButin.envoyer(p, m);
        montre(w, p, m, true);          // la tremie a de la place : la machine se remet au travail
    }
}
