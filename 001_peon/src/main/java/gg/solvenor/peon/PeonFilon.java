/*
 * Draws one of eight ores for each UTC day from the day number, and scales block payouts for it.
 * prime gives the multiplier, and verse adds each positive gain to a server-wide total, moving to
 * the doubled rate once the target is reached. Every public entry calls jour first, so whichever
 * call comes first after midnight resets tier, total, target and flag in the shared PeonState
 * before anything reads them. Players hear of it through Peon.avis and a PeonNet.Filon packet, and
 * PeonNpcs fake players are always skipped.
 */
package gg.solvenor.peon;

import net.minecraft.class_2248;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Le filon du jour : un minerai (palier 0 … 7) tiré chaque jour UTC. Il paie ×1,5 à tout le serveur ;
 * quand les gains cumulés sur lui atteignent l'objectif commun, il paie ×2 jusqu'au lendemain.
 */
public final class PeonFilon {
    private PeonFilon() {}

    private static final String[] MINERAIS = {"charbon", "cuivre", "fer", "redstone", "lapis", "or", "diamant", "emeraude"};

    /**
     * Out-of-range tiers are clamped, so -1 gives the charbon key and 9 gives the emeraude key.
     */
    public static String cle(int tier) { return "peon.filon." + MINERAIS[Math.max(0, Math.min(MINERAIS.length - 1, tier))]; }

    /** Nouveau jour : nouveau minerai, objectif remis. Rend true si la journée a tourné. */
    private static boolean jour(PeonState s) {
        // This counts whole days since the epoch in UTC, so the value changes at midnight UTC.
        long j = System.currentTimeMillis() / 86_400_000L;
        if (s.jourFilon == j) return false;
        s.jourFilon = j;
        // Seeding with the day number makes the draw repeatable, so a restart on the same day
        // finds the same ore.
        s.tierFilon = new java.util.Random(j * 7919L).nextInt(MINERAIS.length);
        s.cumulFilon = 0;
        // The target grows with the tier: charbon (tier 0) needs 100 000 and emeraude (tier 7)
        // needs 800 000.
        s.objectifFilon = 100_000.0 * (s.tierFilon + 1);
        s.filonFait = false;
        s.method_80();
        return true;
    }

    /** Multiplicateur du bloc : 1 hors filon, 1,5 sur le filon, 2 une fois l'objectif atteint. */
    public static double prime(MinecraftServer server, class_2248 b) {
        PeonState s = PeonState.get(server);
        jour(s);
        if (b != PeonRoches.minerai(s.tierFilon)) return 1.0;
        return s.filonFait ? 2.0 : 1.5;
    }

    /** Verse le gain d'un coup sur le filon à l'objectif commun ; l'atteindre est annoncé à tous. */
    public static void verse(MinecraftServer server, class_2248 b, double gain) {
        PeonState s = PeonState.get(server);
        jour(s);
        // `!(gain > 0)` also rejects NaN; once the target is hit, further gains are ignored until
        // the day turns.
        if (s.filonFait || !(gain > 0) || b != PeonRoches.minerai(s.tierFilon)) return;
        s.cumulFilon += gain;
        if (s.cumulFilon >= s.objectifFilon) {
            s.filonFait = true;
            for (class_3222 p : server.method_3760().method_14571()) {
                if (PeonNpcs.isNpc(p.method_5667())) continue;
                Peon.avis(p, 1, "peon.filon.atteint", "", cle(s.tierFilon), "");
                envoie(p);
            }
        }
        s.method_80();
    }

    public static void envoie(class_3222 p) {
        PeonState s = PeonState.get(p.field_13995);
        PeonNet.envoie(p, new PeonNet.Filon(s.tierFilon, s.cumulFilon, s.objectifFilon, s.filonFait));
    }

    /** À la connexion : le filon du jour. */
    public static void annonce(class_3222 p, PeonState s) {
        jour(s);
        Peon.avis(p, 0, "peon.filon.titre", "", cle(s.tierFilon), "");
        envoie(p);
    }

    /** Une fois par seconde : au changement de jour, tout le monde apprend le nouveau filon. */
    public static void tick(MinecraftServer server) {
        // Because of `||`, jour runs only on ticks where method_3780() is a multiple of 20.
        if (server.method_3780() % 20 != 0 || !jour(PeonState.get(server))) return;
        PeonState s = PeonState.get(server);
        for (class_3222 p : server.method_3760().method_14571())
            if (!PeonNpcs.isNpc(p.method_5667())) annonce(p, s);
    }
}
