package gg.solvenor.peon;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import net.minecraft.class_9300;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import org.joml.Vector3f;

/**
 * Le clic. Le combo est par joueur et se perd si on arrête de frapper.
 */
public final class PeonMining {
    private static final long FENETRE_MS = 2000L;

    private PeonMining() {}

    /** Valeur de base d'un bloc, $ par coup — déléguée à la table roches. */
    static double valeur(class_2248 b) {
        // A negative result means the table does not list the block. Unlisted blocks fall back
        // here, and 0 means dug with no gain.
        double v = PeonRoches.valeur(b);
        if (v >= 0) return v;
        // repli : un bloc hors table
        if (b == class_2246.field_10418) return 1.0;
        if (b == class_2246.field_27120) return 1.6;
        if (b == class_2246.field_10212) return 2.4;
        if (b == class_2246.field_10080) return 3.2;
        if (b == class_2246.field_10090) return 4.0;
        if (b == class_2246.field_10571) return 6.0;
        if (b == class_2246.field_10442) return 12.0;
        return 0.0;
    }

    static class_2338 centreFront(int shaft) {
        return PeonParcelle.centreSection(shaft);
    }

    /** Murs des fronts — déléguée à PeonParcelle. */
    public static void buildFronts(class_3218 level, class_2338 mineOrigin, PeonState.Mine gm) {
        PeonParcelle.mur(level, mineOrigin, gm);
    }

    public static void buildFront(class_3218 level, class_2338 mineOrigin, int shaft) {
        PeonParcelle.section(level, mineOrigin, shaft);
    }

    static boolean dansFront(class_2338 rel, int shaft) {
        return PeonParcelle.dansSection(rel, shaft);
    }

    /** Front auquel un bloc appartient, -1 si aucun. */
    public static int frontDe(PeonState.Mine gm, class_2338 abs) {
        // An unbuilt mine owns no block. Only shafts above 0 count, and the first matching section
        // wins.
        if (!gm.built()) return -1;
        class_2338 rel = abs.method_10059(class_2338.method_10092(gm.minePos));
        for (int i = 0; i < gm.shafts.length; i++) {
            if (gm.shafts[i] > 0 && dansFront(rel, i)) return i;
        }
        return -1;
    }

    /** Le front est-il posé ? (un bloc au-dessus du centre de la première section) */
    public static boolean frontExiste(class_3218 level, class_2338 mineOrigin) {
        // This relies on section 0: the front counts as present when the block one above its
        // centre is not air.
        class_2338 testZone = centreFront(0);
        return !level.method_8320(mineOrigin.method_10069(testZone.method_10263(), 1, testZone.method_10260())).method_26215();
    }

    public static boolean dansLeFrontDe(PeonState.Mine gm, class_2338 abs) {
        return frontDe(gm, abs) >= 0;
    }

    /**
     * Une explosion arrache le bloc. Comptée pour x3.
     */
    public static double detruirePourExplosion(class_3218 level, class_2338 pos, class_2680 state, int delai) {
        // The value is read before queuing the dig. Explosions pay ×3 and regrow after 140 ticks.
        double val = valeur(state.method_26204());
        creuse(level, pos, state, 140, delai); // repousse lente
        return val * 3.0;
    }

    public static double detruirePourExplosion(class_3218 level, class_2338 pos, class_2680 state) {
        return detruirePourExplosion(level, pos, state, 0);
    }

    // ---- combo ----

    private static final class Combo {
        int hits;
        long last;
    }
    /**
     * Keyed by player UUID. Entries outlive expiry and are removed only by oublie.
     */
    private static final Map<UUID, Combo> COMBOS = new HashMap<>();

    /**
     * Ten hits give ×1.8, and the ×5 cap is reached at 50 hits.
     */
    private static double multiplicateur(int combo) {
        // ×1.0 au départ, +8 % par coup, plafond ×5.
        return Math.min(5.0, 1.0 + 0.08 * combo);
    }

    // ---- le clic ----

    /** Coup de poignet. Retourne false si ce bloc n'appartient pas au front du joueur. */
    public static boolean frappe(class_3218 level, class_3222 player, class_2338 abs,
                                 class_2680 state) {
        PeonState.Mine gm = PeonState.get(player.field_13995).of(player.method_5667());
        if (!gm.built()) return false;
        int shaft = frontDe(gm, abs);
        if (shaft < 0) return false; // pas ton minerai

        double val = valeur(state.method_26204());
        // An unvalued block leaves the combo, cash, quests and faille untouched, yet still counts
        // as the player's hit.
        if (val <= 0) {
            // roche non cotée : creusée mais sans gain.
            creuse(level, abs, state, 60);
            level.method_8396(null, abs, class_3417.field_15026, class_3419.field_15245, 0.7f, 1.1f);
            return true;
        }

        class_2338 origin = class_2338.method_10092(gm.minePos);
        boolean faille = PeonFaille.est(player.method_5667(), abs);
        // Profil d'outil du joueur.
        double[] outil = PeonOutils.profil(player, gm);
        // Le coup pèse selon l'outil ; une faille compte pour 3 de plus.
        int pas = (faille ? 3 : 1) + (int) PeonOutils.v(outil, PeonOutils.Stat.COMBO);
        // Fenêtre : 2 s de base, allongée par l'atelier et l'outil.
        long now = System.currentTimeMillis();
        Combo combo = COMBOS.computeIfAbsent(player.method_5667(), k -> new Combo());
        // The window counts from the previous hit. Inside it hits grow by pas, outside they
        // restart at pas, so a first hit (last = 0) starts at pas. pas truncates the COMBO stat
        // toward zero.
        combo.hits = (now - combo.last) <= FENETRE_MS
                + (long) ((PeonAtelier.combo(gm) + PeonOutils.v(outil, PeonOutils.Stat.FENETRE)) * 1000)
                ? combo.hits + pas : pas;
        combo.last = now;
        double mult = multiplicateur(combo.hits);

        double cps = PeonEconomy.cashPerSec(gm.shafts, gm.pickTier, gm.speedLvl,
                gm.elevatorLvl, gm.warehouseLvl, gm.prestige);
        double boost = 1.0;
        // The compass is spent only on a faille hit.
        if (faille && gm.boussole) {
            // La boussole : le prochain coup sur la faille x2, puis elle est consommée.
            boost = 2.0;
            gm.boussole = false;
        }
        // Sous le niveau de la mine, le coup paie plus, par paliers de 4 blocs.
        double profond = 1.0;
        if (gm.built()) {
            int avalé = abs.method_10264() - class_2338.method_10092(gm.minePos).method_10264();
            // The tiers use integer division. Two to seven blocks below give one tier, eight to
            // eleven two, twelve to fifteen three. At 8 blocks down with PeonAtelier.profond at 1,
            // the factor is 1 + 0.35 × 2 = 1.7. One block below, level or above pays nothing
            // extra.
            if (avalé < -1) profond = 1.0 + 0.35 * PeonAtelier.profond(gm) * (1 + Math.max(0, (-avalé - 4) / 4));
        }
        // Filon du jour : prime du bloc.
        double filon = PeonFilon.prime(player.field_13995, state.method_26204());
        // The GAIN factor is floored at 0.1, so a negative stat never zeroes or flips the hit. An
        // active boostFin doubles it.
        double pouvoir = mult * boost * profond * filon * PeonAtelier.pioche(gm) * PeonGrades.bonus(gm)
                * (faille ? 4.0 * (1.0 + PeonOutils.v(outil, PeonOutils.Stat.FAILLE)) : 1.0)
                * PeonEconomy.piocheJoueurMult(gm.pioche)
                * Math.max(0.1, 1.0 + PeonOutils.v(outil, PeonOutils.Stat.GAIN))
                * (System.currentTimeMillis() < gm.boostFin ? 2.0 : 1.0);
        // Coup critique : chance de multiplier le coup.
        boolean critique = player.method_59922().method_43058() < PeonOutils.v(outil, PeonOutils.Stat.CRIT);
        // CRIT is a chance compared with a uniform draw in [0, 1).
        if (critique) pouvoir *= 1.0 + PeonOutils.v(outil, PeonOutils.Stat.CRIT_MULT);
        double gain = PeonEconomy.clic(val, pouvoir, cps)
                + cps * 0.12 * PeonOutils.v(outil, PeonOutils.Stat.DEBIT); // point Débit : du rendement passif en main
        // Écho : chance d'ajouter 2× la valeur du coup ; pépite : 15×. Cumulables.
        double echelon = 2.0 * val * pouvoir;
        if (player.method_59922().method_43058() < PeonOutils.v(outil, PeonOutils.Stat.ECHO)) gain += echelon;
        boolean pepite = player.method_59922().method_43058() < PeonOutils.v(outil, PeonOutils.Stat.PEPITE);
        if (pepite) gain += 15 * echelon;
        gain += PeonOutils.autour(level, player, gm, abs, outil, pouvoir); // effets de zone de l'outil
        if (critique) {
            // étincelles + son au point de frappe
            level.method_14199(class_2398.field_11205,
                abs.method_10263() + 0.5, abs.method_10264() + 0.5, abs.method_10260() + 0.5, 14, 0.3, 0.3, 0.3, 0.35);
            player.method_17356(class_3417.field_15016, class_3419.field_15248, 0.8f, 1.2f);
        }
        if (pepite) {
            // La pépite : des pièces et un son au point de frappe.
            level.method_14199(PeonParticules.PIECE,
                abs.method_10263() + 0.5, abs.method_10264() + 0.7, abs.method_10260() + 0.5, 18, 0.3, 0.3, 0.3, 0.2);
            player.method_17356(class_3417.field_26942, class_3419.field_15248, 0.9f, 1.4f);
        }
        // Premier coup de la mine : repéré avant l'ajout, annoncé après.
        boolean premier = PeonOuverture.vierge(gm);
        gm.cash += gain;
        gm.totalEarned += gain;
        gm.clicks += 1;
        if (premier) PeonOuverture.premierCoup(player, gm, abs);
        PeonFilon.verse(player.field_13995, state.method_26204(), gain);

        creuse(level, abs, state, 60); // repousse en 60 ticks (3 s)
        poussiere(level, abs, state, val);
        PeonRecolte.lache(level, abs, player, state.method_26204());

        // Le filon fait avancer contrat et quête.
        if (PeonFilon.prime(player.field_13995, state.method_26204()) > 1.0) {
            PeonContrats.avance(player, gm, PeonContrats.Forme.FILON, 1);
            PeonQuetes.avance(player, gm, PeonQuetes.But.FILON, 1);
        }
        // Sous la première galerie : contrat et quête de profondeur.
        if (abs.method_10264() < class_2338.method_10092(gm.minePos).method_10264() + PeonMineBuilder.galleryY(1)) {
            PeonContrats.avance(player, gm, PeonContrats.Forme.PROFOND, 1);
            PeonQuetes.avance(player, gm, PeonQuetes.But.PROFOND, 1);
        }
        PeonContrats.avance(player, gm, PeonContrats.Forme.SERIE, combo.hits);
        PeonQuetes.avance(player, gm, PeonQuetes.But.MINER, 1);
        PeonQuetes.avance(player, gm, PeonQuetes.But.SERIE, combo.hits);
        PeonQuetes.avance(player, gm, PeonQuetes.But.GAGNER, (long) gain);
        PeonGrades.extraction(player, gm, gain);
        // Tutoriel : frapper, toucher une faille, creuser sous le niveau de la mine.
        PeonTuto.geste(player, gm, PeonTuto.Geste.FRAPPER);
        if (faille) PeonTuto.geste(player, gm, PeonTuto.Geste.FAILLE);
        if (abs.method_10264() < class_2338.method_10092(gm.minePos).method_10264()) PeonTuto.geste(player, gm, PeonTuto.Geste.CREUSER);

        // Accroche sonore qui monte avec le combo.
        float pitch = Math.min(2.0f, 0.9f + 0.0595f * (combo.hits - 1));
        // The first hit plays at 0.9. The 2.0 cap is reached at 20 hits (0.9 + 0.0595 × 19 ≈
        // 2.03).
        player.method_17356(class_3417.field_14627, class_3419.field_15248, 0.9f, pitch);

        // Numéros qui montent au point de frappe.
        PeonGains.montre(level, player, abs.method_10263() + 0.5, abs.method_10264() + 0.7, abs.method_10260() + 0.5, gain, cps);
        // Le butin : garanti sur faille et tous les 10 coups, sinon au hasard.
        PeonButin.coup(player, gm, abs, faille || combo.hits % 10 == 0
            || player.method_59922().method_43058()
            < PeonAtelier.butin(gm) + PeonOutils.v(outil, PeonOutils.Stat.BUTIN));

        // Veine : hors faille, au seuil de série ou par chance, la chaîne connexe
        // du même bloc casse avec lui.
        int seuilVeine = Math.max(4, 12 - (int) (PeonAtelier.veine(gm) * 100.0));
        // Veine gain reaches cash after the quest, grade and filon counters were fed, so those see
        // only the direct hit. The action bar gets the total.
        if (!faille && (combo.hits >= seuilVeine
                || player.method_59922().method_43058() < PeonAtelier.veine(gm) + PeonOutils.v(outil, PeonOutils.Stat.VEINE))) {
            double veineGain = veine(level, player, gm, abs, state, mult);
            gain += veineGain;
            gm.cash += veineGain;
            gm.totalEarned += veineGain;
        }

        // La faille se déplace après un impact ; sans faille, on en place une.
        if (faille) {
            PeonFaille.impact(level, player, abs, combo.hits);
            PeonFaille.deplace(level, origin, player.method_5667(), abs);
        } else if (!PeonFaille.existe(player.method_5667())) {
            PeonFaille.deplace(level, origin, player.method_5667(), abs);
        }

        // Tous les 10 coups : son, flash, particules et onde de choc.
        if (combo.hits % 10 == 0) {
            player.method_17356(class_3417.field_26980, class_3419.field_15248, 1.0f, 1.0f);
            PeonNet.envoie(player, new PeonNet.Flash(0xFFD060)); // le flash en or
            level.method_14199(PeonParticules.ETINCELLE,
                player.method_23317(), player.method_23318() + 1.2, player.method_23321(), 20, 0.55, 0.7, 0.55, 0.04);
            level.method_14199(PeonParticules.PIECE,
                player.method_23317(), player.method_23318() + 1.6, player.method_23321(), 10, 0.4, 0.2, 0.4, 0.22);
            // Onde de choc au sol + secousse brève.
            Vector3f coul = new Vector3f(1.0f, 0.82f, 0.32f);
            // The ring radius goes from 1.1 up to a cap of 3.1 at 80 hits. The shake goes from
            // 0.10 up to 0.32, capped from 49 hits.
            PeonChoc.anneau(level, player.method_19538().method_1031(0, 0.15, 0), 1.1 + Math.min(2.0, combo.hits / 40.0), coul);
            PeonChoc.secoue(level, player.method_19538(), 0.10 + Math.min(0.22, combo.hits / 220.0));
        }
        // Sismique : onde au point de frappe, une chance par coup.
        if (PeonAtelier.sismique(gm) > 0.0 && player.method_59922().method_43058() < PeonAtelier.sismique(gm)) {
            Vector3f couleur = new Vector3f(0.85f, 0.72f, 0.45f);
            PeonChoc.frappe(level, class_243.method_24953(abs), 3.5, 0.45, couleur);
        }
        barre(player, combo.hits, mult, gain, gm, faille);
        return true;
    }

    // ---- rendu : la poussière prend la couleur du minerai ----

    /** Poussière du bloc, pièces selon la valeur, et quelques étincelles. */
    static void poussiere(class_3218 level, class_2338 pos, class_2680 state, double val) {
        double cx = pos.method_10263() + 0.5, cy = pos.method_10264() + 0.5, cz = pos.method_10260() + 0.5;
        level.method_14199(new class_2388(class_2398.field_11217, state),
            cx, cy, cz, 10, 0.28, 0.28, 0.28, 0.05);
        // une poignée de pièces ; le compte suit la valeur du bloc
        int pieces = (int) Math.min(14, 3 + val * 0.9);
        for (int i = 0; i < pieces; i++) {
            double a = level.method_8409().method_43058() * Math.PI * 2;
            double v = 0.08 + level.method_8409().method_43058() * 0.13;
            // Count 0 makes the three offsets a velocity scaled by the last argument, so each coin
            // flies outward at angle a.
            level.method_14199(PeonParticules.PIECE,
                cx, cy + 0.15, cz, 0,
                Math.cos(a) * v, 0.22 + level.method_8409().method_43058() * 0.12, Math.sin(a) * v, 1.0);
        }
        level.method_14199(PeonParticules.ETINCELLE, cx, cy + 0.25, cz, 3, 0.14, 0.12, 0.14, 0.02);
    }

    /** Couleur de poussière par minerai — selon la table roches. */
    private static Vector3f teinte(class_2248 b) {
        float[] c = PeonRoches.teinte(b);
        if (c != null) return new Vector3f(c[0], c[1], c[2]);
        if (b == class_2246.field_10418) return new Vector3f(0.16f, 0.16f, 0.18f);
        if (b == class_2246.field_27120) return new Vector3f(0.85f, 0.45f, 0.24f);
        if (b == class_2246.field_10212) return new Vector3f(0.85f, 0.72f, 0.60f);
        if (b == class_2246.field_10080) return new Vector3f(0.90f, 0.13f, 0.13f);
        if (b == class_2246.field_10090) return new Vector3f(0.15f, 0.35f, 0.85f);
        if (b == class_2246.field_10571) return new Vector3f(1.0f, 0.84f, 0.25f);
        if (b == class_2246.field_10442) return new Vector3f(0.35f, 0.92f, 0.90f);
        return new Vector3f(0.55f, 0.55f, 0.55f);
    }

    // ---- la veine ----

    /**
     * Casse en chaîne jusqu'à 12 blocs connexes du même type dans le front du
     * joueur, avec un délai croissant entre eux. Retourne le gain cumulé.
     */
    private static double veine(class_3218 level, class_3222 player, PeonState.Mine gm,
                                 class_2338 depart, class_2680 état, double mult) {
        final int PORTEE = 12;
        ArrayDeque<class_2338> file = new ArrayDeque<>();
        HashSet<class_2338> vus = new HashSet<>();
        file.add(depart);
        vus.add(depart);
        List<class_2338> prises = new ArrayList<>();
        // Breadth-first over the six neighbours. The starting block is marked seen but never
        // taken, and at most 12 blocks are taken. Only blocks of the same type inside one of the
        // player's own fronts qualify.
        while (!file.isEmpty() && prises.size() < PORTEE) {
            class_2338 p = file.poll();
            for (class_2350 dir : class_2350.values()) {
                class_2338 n = p.method_10093(dir);
                if (!vus.add(n) || !dansLeFrontDe(gm, n)) continue; // le front du joueur, pas celui du voisin
                class_2680 s = level.method_8320(n);
                if (s.method_27852(état.method_26204())) {
                    prises.add(n);
                    file.add(n);
                    if (prises.size() >= PORTEE) break;
                }
            }
        }
        // No matching neighbour means no effects and no gain.
        if (prises.isEmpty()) return 0;
        double val = valeur(état.method_26204());
        double cps = PeonEconomy.cashPerSec(gm.shafts, gm.pickTier, gm.speedLvl,
            gm.elevatorLvl, gm.warehouseLvl, gm.prestige);
        // The rate is applied per block. With val 2.4, cps 10, mult 1.8, pickaxe ×1 and no boost:
        // (2 + 1.5) × 2.4 × 1.8 × 0.5 = 7.56 per block.
        double parBloc = (2.0 + cps * 0.15) * val * mult * 0.5
            * PeonEconomy.piocheJoueurMult(gm.pioche)
            * (System.currentTimeMillis() < gm.boostFin ? 2.0 : 1.0);

        // Colonne et onde au bloc de départ, à la teinte du minerai.
        Vector3f teintePoing = teinte(état.method_26204());
        PeonChoc.colonne(level, depart, teintePoing);
        PeonChoc.frappe(level, new class_243(depart.method_10263() + 0.5, depart.method_10264() + 0.5, depart.method_10260() + 0.5),
            1.5 + prises.size() * 0.18, 0.16 + prises.size() * 0.035, teintePoing);

        int i = 0;
        for (class_2338 p : prises) {
            class_2680 st = level.method_8320(p);
            // Delays run 0, 2, 4… ticks. Each block's state is read now, so it regrows as it is.
            creuse(level, p, st, 80, 2 * i++); // bloc par bloc, 2 ticks d'écart
            poussiere(level, p, st, val);
            PeonRecolte.lache(level, p, player, st.method_26204());
        }
        player.method_17356(class_3417.field_28973, class_3419.field_15248, 1.0f, 0.55f);
        player.method_17356(class_3417.field_26942, class_3419.field_15248, 0.7f, 0.8f);
        level.method_14199(class_2398.field_17430,
            depart.method_10263() + 0.5, depart.method_10264() + 0.5, depart.method_10260() + 0.5, 16, 0.8, 0.8, 0.8, 0.01);
        return parBloc * prises.size();
    }

    // ---- creuse : cassure puis repousse ----

    /** Creuse + repousse après délai. */
    static void creuse(class_3218 level, class_2338 pos, class_2680 state, int ticks) {
        creuse(level, pos, state, ticks, 0);
    }

    /** Le coup se mène : trois paliers de fissure (4, 7, 9) à un tick d'écart,
     * puis le bloc rompt et repousse après {@code ticks}. */
    private static void creuse(class_3218 level, class_2338 pos, class_2680 state, int ticks, int delai) {
        Cassure c = new Cassure();
        c.level = level;
        c.pos = pos.method_10062();
        c.state = state;
        c.repousse = ticks;
        c.remaining = delai; // ticks d'attente avant la première fissure
        c.phase = 0;
        CASSURES.add(c);
    }

    private static final class Cassure {
        class_3218 level;
        class_2338 pos;
        class_2680 state;
        int repousse;
        int remaining; // ticks avant la phase suivante
        int phase; // 0..2 : fissures ; 3 : le bloc rompt
    }
    private static final List<Cassure> CASSURES = new ArrayList<>();
    private static int idFissure = -1000; // ids négatifs, hors des vrais ids positifs de vanilla

    private static void tickCassures() {
        Iterator<Cassure> it = CASSURES.iterator();
        while (it.hasNext()) {
            Cassure c = it.next();
            // A new entry with delay 0 drops to -1 and fires on its first tick, while a delay of d
            // waits d ticks. Each phase then sets 1, so the three cracks and the break land on
            // four consecutive ticks.
            if (--c.remaining > 0) continue;
            switch (c.phase) {
                case 0 -> {
                    // Each crack stage takes a new, decreasing negative id.
                    c.level.method_8517(idFissure--, c.pos, 4); // premier craquelage
                    c.remaining = 1;
                    break;
                }
                case 1 -> {
                    c.level.method_8517(idFissure--, c.pos, 7);
                    c.remaining = 1;
                    break;
                }
                case 2 -> {
                    c.level.method_8517(idFissure--, c.pos, 9); // au bord de la rupture
                    c.remaining = 1;
                    break;
                }
                // Phase 3 removes the entry. If the spot is already air, nothing is set and no
                // regrowth is queued. Otherwise a regrowth is queued and continue skips the phase
                // increment.
                default -> {
                    it.remove();
                    if (c.level.method_8320(c.pos).method_26215()) break; // déjà creusé
                    c.level.method_8501(c.pos, class_2246.field_10124.method_9564());
                    c.level.method_14199(new class_2388(class_2398.field_11217, c.state),
                        c.pos.method_10263() + 0.5, c.pos.method_10264() + 0.5, c.pos.method_10260() + 0.5,
                        24, 0.35, 0.35, 0.35, 0.15);
                    // quelques grains qui tombent du bloc rompu
                    for (int i = 0; i < 6; i++) {
                        c.level.method_14199(new class_2388(class_2398.field_11206, c.state),
                            c.pos.method_10263() + 0.2 + c.level.method_8409().method_43058() * 0.6,
                            c.pos.method_10264() + 0.9,
                            c.pos.method_10260() + 0.2 + c.level.method_8409().method_43058() * 0.6,
                            1, 0, 0, 0, 0);
                    }
                    c.level.method_8396(null, c.pos, class_3417.field_15211, class_3419.field_15245,
                        0.45f, 0.75f + c.level.method_8409().method_43057() * 0.3f);
                    // Regrowth restores the state captured when the dig was queued, not the state
                    // found at break time.
                    Repousse r = new Repousse();
                    r.level = c.level;
                    r.pos = c.pos;
                    r.state = c.state;
                    r.remaining = c.repousse;
                    REPOUSSES.add(r);
                    continue;
                }
            }
            c.phase++;
        }
    }

    private static final class Repousse {
        class_3218 level;
        class_2338 pos;
        class_2680 state;
        int remaining;
    }
    private static final List<Repousse> REPOUSSES = new ArrayList<>();

    private static void barre(class_3222 player, int combo, double mult, double gain,
                              PeonState.Mine gm, boolean faille) {
        // Couleur selon la série ; la faille a la sienne.
        int c = faille ? 0x4DE8FF
            : combo >= 30 ? 0xFF6BE3 : combo >= 20 ? 0xFF6B6B : combo >= 10 ? 0xFFA44D
            : combo >= 5 ? 0xFFD060 : 0x9AA4B0;
        class_5250 barre = class_2561.method_43469(faille ? "peon.combo.faille" : "peon.combo", String.valueOf(combo))
            .method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(c)).method_10982(true))
            .method_10852(class_2561.method_43470("   ").method_10862(class_2583.field_24360.method_10982(false)))
            .method_10852(class_2561.method_43470(String.format(Locale.ROOT, "%.1f", mult) + "× ")
                .method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(c)).method_10982(false)))
            .method_10852(class_2561.method_43470("+" + PeonEconomy.fmt(gain) + " 💰")
                .method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(0xE8EDF2)).method_10982(false)));
        long boost = gm.boostFin - System.currentTimeMillis();
        if (boost > 0) {
            // Minutes left are (ms / 60000) + 1: 90 000 ms shows 2, and 60 000 ms also shows 2.
            barre.method_10852(class_2561.method_43470("   ✦")
                .method_10852(class_2561.method_43469("peon.combo.boost", (boost / 60000) + 1))
                .method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(0xF5511E)).method_10982(true)));
        }
        // Signale l'ascenseur dès qu'il est abordable.
        if (gm.elevatorLvl <= 0 && gm.cash >= PeonEconomy.elevatorUpCost(0)) {
            barre.method_10852(class_2561.method_43470("   ").method_10852(class_2561.method_43471("peon.hint.elevator_ready"))
                .method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(0x7BE38B)).method_10982(false)));
        }
        player.method_7353(barre, true);
    }

    // ---- la pioche du joueur ----

    private static final class_1792[] PIOCHES = {
        class_1802.field_8647, class_1802.field_8387, class_1802.field_8403,
        class_1802.field_8335, class_1802.field_8377, class_1802.field_22024 };

    /**
     * Pose la pioche du joueur dans le premier emplacement et la sélectionne :
     * nom avec multiplicateur, incassable, outil selon le palier, brillance au
     * palier 3 d'une branche de l'arbre. Applique ensuite la hâte.
     */
    public static void equipe(class_3222 player) {
        PeonState.Mine gm = PeonState.get(player.field_13995).of(player.method_5667());
        // The tier is clamped to 0..MAX_PIOCHE_JOUEUR before naming and tooling.
        int tier = Math.max(0, Math.min(PeonEconomy.MAX_PIOCHE_JOUEUR, gm.pioche));
        class_1799 pic = new class_1799(PeonOutils.objet(gm));
        pic.method_57379(class_9334.field_49631,
            class_2561.method_43471(PeonOutils.cleObjet(gm))
                .method_27693("  x" + PeonEconomy.fmt(PeonEconomy.piocheJoueurMult(tier)))
                .method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(0xFEA62C)).method_10978(false)));
        pic.method_57379(class_9334.field_49630, new class_9300(false));
        pic.method_57379(class_9334.field_50077, PeonPiocheItem.outil(tier));
        // Brillance quand une branche de la famille atteint le palier 3.
        int fam = PeonOutils.famille(gm);
        // Each family owns three consecutive branch slots in arbre.
        int haut = Math.max(gm.arbre[fam * 3], Math.max(gm.arbre[fam * 3 + 1], gm.arbre[fam * 3 + 2]));
        if (haut >= 3) pic.method_57379(class_9334.field_49641, true);
        // This overwrites slot 0 and selects it.
        player.method_31548().method_5447(0, pic);
        player.method_31548().field_7545 = 0;
        // Hâte selon le palier et l'outil, bornée à 0..5.
        int hate = Math.max(0, Math.min(5,
            PeonEconomy.hateDe(tier) + (int) PeonOutils.v(PeonOutils.profil(player, gm),
                PeonOutils.Stat.HATE)));
        // Removing Haste first lets a lower level replace a higher one. Duration -1 is infinite,
        // with no particles or icon.
        player.method_6016(class_1294.field_5917);
        player.method_6092(new class_1293(class_1294.field_5917, -1, hate, false, false, false));
    }

    // ---- tick : cassures, repousse, combos qui se perdent ----

    public static void tick(MinecraftServer server) {
        tickCassures();
        PeonChoc.tick();

        // repousse du minerai, seulement si le trou est resté vide
        Iterator<Repousse> it = REPOUSSES.iterator();
        while (it.hasNext()) {
            Repousse r = it.next();
            // A regrowth of 60 is restored on the 60th call. It is dropped without restoring if
            // something now fills the hole, so a placed block is never overwritten.
            if (--r.remaining > 0) continue;
            it.remove();
            if (r.level.method_8320(r.pos).method_26215()) {
                r.level.method_8501(r.pos, r.state);
                r.level.method_8396(null, r.pos, class_3417.field_14574, class_3419.field_15245, 0.25f, 0.8f);
            }
        }

        // Combo expiry runs on every fifth server tick, while digging and regrowth advance on
        // every call.
        if (server.method_3780() % 5 != 0) return;
        long now = System.currentTimeMillis();
        for (Map.Entry<UUID, Combo> e : COMBOS.entrySet()) {
            Combo c = e.getValue();
            class_3222 p = server.method_3760().method_14602(e.getKey());
            // La fenêtre dépend de l'atelier et, si le joueur est là, de son outil.
            PeonState.Mine gm = PeonState.get(server).of(e.getKey());
            // An offline player's tool bonus is not counted, so their window can be shorter than
            // while online.
            double bonus = p == null ? 0 : PeonOutils.v(PeonOutils.profil(p, gm), PeonOutils.Stat.FENETRE);
            long window = FENETRE_MS + (long) ((PeonAtelier.combo(gm) + bonus) * 1000);
            if (c.hits > 0 && now - c.last > window) {
                // The loss message goes only to an online player with at least 5 hits. The entry
                // stays with 0 hits until oublie.
                if (p != null && c.hits >= 5) {
                    p.method_7353(class_2561.method_43469(
                        "peon.msg.combo_lost", String.valueOf(c.hits))
                        .method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(0x6B7480))), true);
                    p.method_17356(class_3417.field_14624.comp_349(), class_3419.field_15248, 0.4f, 0.7f);
                }
                c.hits = 0;
            }
        }
    }

    /** Relance l'horloge d'un combo en cours, sans le faire avancer. */
    public static void garde(UUID id) {
        Combo c = COMBOS.get(id);
        // No entry is created, and a combo at 0 hits is left as is.
        if (c != null && c.hits > 0) c.last = System.currentTimeMillis();
    }

    /** Oublie le combo d'un joueur. */
    public static void oublie(UUID id) {
        COMBOS.remove(id);
    }
}
