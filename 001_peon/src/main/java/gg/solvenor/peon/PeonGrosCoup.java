/*
 * Runs the heavy strike on a mine front. A raycast finds the block the player faces, and up to ten
 * blocks around it are gathered: the 3×3 square on the plane of the hit face plus one block
 * deeper. Only non-air blocks inside the mine's front are kept. Those blocks are destroyed and the
 * gain is credited to the mine, scaled by a bonus factor. Effects, quests and the tutorial are
 * then fed. A per-player cooldown map gates each strike, and oublie drops a player's entry.
 */
package gg.solvenor.peon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2388;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import net.minecraft.class_5251;

import org.joml.Vector3f;

/**
 * Le gros coup du piocheur : frappe un carré 3×3 du front de taille (plus le bloc
 * derrière la face touchée), encaisse les blocs détruits, puis se recharge.
 */
public final class PeonGrosCoup {
    private PeonGrosCoup() {}

    /**
     * Player UUID to the millisecond time when the next strike is allowed; a missing entry reads
     * as 0, so a new player is ready at once.
     */
    private static final Map<UUID, Long> PRET = new HashMap<>();
    public static final long RECHARGE_MS = 8_000L;
    static final double PRIME = 1.0;
    static final double PRIME_PARFAIT = 1.6;

    /** Le coup : jusqu'à 10 blocs du front détruits d'un coup. */
    public static void coup(class_3222 joueur, PeonState.Mine mine, boolean parfait) {
        if (!mine.built()) return;
        long now = System.currentTimeMillis();
        if (PRET.getOrDefault(joueur.method_5667(), 0L) > now) return; // encore chaud
        var cible = joueur.method_5745(5.0, 0f, false);
        // Only a block hit within 5 blocks counts; a miss or a non-block hit ends the strike
        // without spending the cooldown.
        if (!(cible instanceof class_3965 bh) || cible.method_17783() != class_239.class_240.field_1332) return;
        class_2338 pos = bh.method_17777();
        if (!PeonMining.dansLeFrontDe(mine, pos)) return;
        class_3218 monde = joueur.method_51469();
        class_2350 face = bh.method_17780();
        class_2350.class_2351 axe = face.method_10166();
        List<class_2338> blocs = new ArrayList<>();
        // Each switch case offsets only the two coordinates other than the hit face's axis, so the
        // nine positions lie flat on that face, centred on the hit block.
        for (int da = -1; da <= 1; da++) for (int db = -1; db <= 1; db++)
            blocs.add(switch (axe) { case field_11048 -> pos.method_10069(0, da, db); case field_11052 -> pos.method_10069(da, 0, db); default -> pos.method_10069(da, db, 0); });
        blocs.add(pos.method_10093(face.method_10153())); // le bloc derrière la face touchée
        blocs.removeIf(b -> !PeonMining.dansLeFrontDe(mine, b) || monde.method_8320(b).method_26215());
        // The cooldown is set only after this check, so a strike that finds nothing to break costs
        // nothing.
        if (blocs.isEmpty()) return;
        // Sorting by squared distance puts the hit block first (0), then the four edge neighbours
        // and the back block (1), then the corners (2). The stable sort keeps insertion order
        // among ties, so with ten blocks rang/3 yields tiers 0,0,0,1,1,1,2,2,2,3.
        blocs.sort((a, c) -> Double.compare(a.method_10262(pos), c.method_10262(pos)));
        PRET.put(joueur.method_5667(), now + RECHARGE_MS);
        // ─── 1) Explosion : les blocs partent et sont encaissés ───
        double gain = 0.0;
        int rang = 0;
        // States are recorded before destruction so the particles below can still show the broken
        // material.
        List<class_2680> etats = new ArrayList<>();
        for (class_2338 b : blocs) {
            class_2680 etat = monde.method_8320(b);
            etats.add(etat);
            gain += PeonMining.detruirePourExplosion(monde, b, etat, rang++ / 3);
        }
        // Example: a perfect hit with a pickaxe multiplier of 1.5 during an active boost gives 1.6
        // × 1.5 × 2 = 4.8 times the raw gain.
        double halo = (parfait ? PRIME_PARFAIT : PRIME)
                * PeonEconomy.piocheJoueurMult(mine.pioche)
                * (now < mine.boostFin ? 2.0 : 1.0);
        gain *= halo;
        mine.cash += gain; mine.totalEarned += gain;
        // ─── 2) Le choc : onde, particules et sons ───
        class_243 centre = class_243.method_24953(pos).method_1031(face.method_10148() * 0.5, face.method_10164() * 0.5, face.method_10165() * 0.5);
        PeonChoc.frappe(monde, centre, parfait ? 3.2 : 2.4, parfait ? 0.75 : 0.5,
                parfait ? new Vector3f(1.0f, 0.95f, 0.6f) : new Vector3f(0.95f, 0.72f, 0.35f));
        for (int i = 0; i < blocs.size(); i++) {
            class_2338 b = blocs.get(i);
            class_2680 etat = etats.get(i);
            // Falls back to the stone state if the recorded state is air, so the block particle
            // always has a solid texture.
            monde.method_14199(new class_2388(class_2398.field_11217,
                    etat.method_26215() ? class_2246.field_10340.method_9564() : etat),
                    b.method_10263() + 0.5, b.method_10264() + 0.5, b.method_10260() + 0.5, 6, 0.3, 0.3, 0.3, 0.15);
        }
        monde.method_14199(class_2398.field_11205, centre.field_1352, centre.field_1351, centre.field_1350, parfait ? 40 : 18, 0.4, 0.4, 0.4, 0.45);
        monde.method_14199(class_2398.field_17430, centre.field_1352, centre.field_1351, centre.field_1350, 8, 0.6, 0.4, 0.6, 0.01);
        monde.method_8396(null, pos, class_3417.field_14833, class_3419.field_15248, 0.55f, 0.55f);
        monde.method_8396(null, pos, class_3417.field_15152.comp_349(), class_3419.field_15248, 0.35f, 1.5f);
        if (parfait) {
            monde.method_8396(null, pos, class_3417.field_43154, class_3419.field_15248, 1.0f, 1.3f);
            PeonNet.envoie(joueur, new PeonNet.Flash(0xFFD060));
        }
        double cps = PeonEconomy.cashPerSec(mine.shafts, mine.pickTier, mine.speedLvl, mine.elevatorLvl, mine.warehouseLvl, mine.prestige);
        PeonGains.montre(monde, joueur, centre.field_1352, centre.field_1351 + 0.6, centre.field_1350, gain, cps);
        joueur.method_7353(class_2561.method_43469(parfait ? "peon.coup.parfait" : "peon.coup.lourd", blocs.size(), PeonEconomy.fmt(gain))
                .method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(parfait ? 0xFFD060 : 0xF0A040)).method_10982(true)), true);
        PeonQuetes.avance(joueur, mine, PeonQuetes.But.MINER, blocs.size());
        // The cast truncates the fractional part of the gain before it counts toward the quest.
        PeonQuetes.avance(joueur, mine, PeonQuetes.But.GAGNER, (long) gain);
        PeonTuto.geste(joueur, mine, PeonTuto.Geste.FRAPPER);
        PeonMining.garde(joueur.method_5667());
    }

    public static void oublie(UUID id) { PRET.remove(id); }
}
