package gg.solvenor.peon;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

import org.joml.Vector3f;

/**
 * Le mini-jeu d'abattage : tant qu'un mineur est sur un engin qui mord, dans sa
 * baie, une barre court à l'écran et il faut frapper pile quand elle croise la
 * zone juste. Chaque coup juste creuse, raccourcit la passe suivante et gonfle
 * le stock. La seule chose qui remonte au serveur est le numéro de la passe
 * frappée : l'instant et la position de la barre sont jugés côté serveur.
 */
public final class PeonAbattage {

    /** Blocs abattus sous une baie au démarrage, et au plus la chaîne montée. */
    private static final int BLOCS_BASE = 6;

    /**
     * Each link of the chain adds one block to a hit: 6 blocks at combo 0, reaching the cap of 12
     * from combo 6.
     */
    private static final int BLOCS_MAX = 12;

    /** Valeur d'un bloc abattu. */
    private static final double VALEUR_BLOC = 6.0;

    /** Période de la barre (ms), son plus court, et ce que chaque maillon de chaîne lui retire. */
    private static final int PERIODE_BASE = 1300;

    /**
     * Period is 1300 - 70 × combo, so this floor takes over from combo 10 (combo 9 gives 670 ms).
     */
    private static final int PERIODE_MIN = 620;

    private static final int PERIODE_PAS = 70;

    /** Demi-largeur de la zone juste (millièmes de largeur), sa plus serrée, et son pas. */
    private static final int DEMI_BASE = 130;

    /**
     * Half-width is 130 - 10 × combo, so this floor takes over from combo 9 (combo 8 gives 50).
     */
    private static final int DEMI_MIN = 45;

    private static final int DEMI_PAS = 10;

    /** Élargissement de la zone juste par point de précision des engins. */
    private static final int DEMI_CROC = 3;

    /**
     * The centre is drawn in [250, 750] thousandths, both ends included.
     */
    private static final int CENTRE_MIN = 250;

    private static final int CENTRE_MAX = 750;

    /** Délai sans coup juste au-delà duquel la chaîne retombe. */
    private static final long OUBLI = 6000L;

    /** Plafond de la compensation de lag, en ms. */
    private static final long REMBOBINAGE_MAX = 300L;

    /** Silence minimal entre deux avis de cuve pleine. */
    private static final long TREMIE_DIT = 30_000L;

    /**
     * Sessions live only in memory, keyed by player UUID. The map is concurrent because it is also
     * written from the disconnect callback.
     */
    private static final Map<UUID, Session> SESSIONS = new ConcurrentHashMap<>();

    private PeonAbattage() {}

    public static void init() {
        // A disconnect drops the session, so a reconnect starts a fresh chain from combo 0.
        ServerPlayConnectionEvents.DISCONNECT.register((class_3244 h, MinecraftServer s) -> SESSIONS.remove(h.method_32311().method_5667()));
    }

    /** Vrai pendant que ce mineur a une chaîne en cours. */
    public static boolean enCours(final UUID joueur) {
        return joueur != null && SESSIONS.containsKey(joueur);
    }

    /**
     * Chaque tick : ouvre, suit ou ferme la chaîne de chaque mineur de la carrière (ou qui en a
     * une), et fait courir ses passes.
     */
    public static void tick(final MinecraftServer server) {
        long now = System.currentTimeMillis();
        class_3218 carrieres = PeonCarrieres.ouvert();
        for (class_3222 p : server.method_3760().method_14571()) {
            if (PeonNpcs.isNpc(p.method_5667())) continue;
            // Outside the quarry only an open session needs a look, so that it gets closed.
            if (p.method_51469() != carrieres && !SESSIONS.containsKey(p.method_5667())) continue;
            verifie(p);
            Session s = SESSIONS.get(p.method_5667());
            if (s != null) avance(p, s, now);
        }
    }

    /**
     * Un tour de chaîne pour un mineur en engin sur son site. Descendre, quitter
     * un engin qui mord, changer de site ou de baie, ou épuiser la baie ferme la session.
     */
    private static void verifie(final class_3222 p) {
        Session s = SESSIONS.get(p.method_5667());
        class_3218 w = p.method_51469();
        PeonState.Clan k = null;
        int rang = -1;
        int genre = -1;
        // A session needs all of these: the player rides a digging machine, is in the open quarry
        // world, and the machine belongs to the player's clan site.
        if (p.method_5854() instanceof PeonEnginEntity e && mord(e.genre()) && w == PeonCarrieres.ouvert()) {
            k = PeonClans.clanDe(p);
            if (k != null && k.site >= 0 && k.site == e.site()) {
                int r = PeonCarrieres.baieDe(k, p.method_5667());
                // The player must stand inside their own assigned bay, and that bay must not be
                // exhausted.
                if (r >= 0 && PeonCarrieres.baieEn(k.site, p.method_24515()) == r && !PeonCarrieres.epuisee(k, r)) {
                    rang = r;
                    genre = e.genre();
                }
            }
        }
        if (rang < 0) {
            if (s != null)
                ferme(p, s);
            return;
        }
        if (s == null)
            ouvre(p, k, rang, genre);
        else {
            // An open session only follows the bay and machine type. The running pass and the
            // chain carry on.
            s.rang = rang;
            s.genre = genre;
        }
    }

    /** Vrai si cet engin attaque la roche. */
    private static boolean mord(final int genre) {
        return genre == 2 || genre == 3;
    }

    private static void ouvre(final class_3222 p, final PeonState.Clan k, final int rang, final int genre) {
        long now = System.currentTimeMillis();
        Session s = new Session();
        s.site = k.site;
        s.rang = rang;
        s.genre = genre;
        // The forget timer starts at opening, so a new session has six seconds before any decay.
        s.derniereReussite = now;
        SESSIONS.put(p.method_5667(), s);
        // Issue 0 is neutral. A hit sends 1 and a miss sends -1.
        nouvellePasse(p, k, s, now, 0);
        Peon.avis(p, 0, "peon.abattage.ouvre", "", "peon.abattage.ouvre_sous", String.valueOf(rang + 1));
        p.method_17356(class_3417.field_14658, class_3419.field_15248, 0.7F, 0.7F);
        p.method_17356(class_3417.field_14793.comp_349(), class_3419.field_15248, 0.35F, 1.2F);
    }

    private static void ferme(final class_3222 p, final Session s) {
        SESSIONS.remove(p.method_5667());
        // All zeros and a final false tell the client there is no running pass. envoie always
        // sends true.
        PeonNet.envoie(p, new PeonNet.Cadence(0, 0, 0, 0, true, 0, 0, 0, false));
        if (s.reussis > 0)
            Peon.avis(p, 1, "peon.abattage.bilan", PeonEconomy.fmt(s.gagne), "peon.abattage.bilan_sous", String.valueOf(s.reussis));
    }

    /** Fait retomber la chaîne oubliée, et lance une nouvelle passe quand la courante est finie. */
    private static void avance(final class_3222 p, final Session s, final long now) {
        Passe c = s.courante;
        if (c == null)
            return;
        // A chain with no hit for more than OUBLI ms drops to 0, and the client is told at once.
        if (s.combo > 0 && now - s.derniereReussite > OUBLI) {
            s.combo = 0;
            envoie(p, s, 0);
        }
        // A pass ends after its period even if nothing was struck. The next one uses the current
        // combo.
        if (now >= c.depart + c.periode)
            nouvellePasse(p, PeonClans.clanDe(p), s, now, 0);
    }

    /** Une passe plus rapide et plus serrée à mesure que la chaîne monte, dans le sens inverse de la précédente. */
    private static void nouvellePasse(final class_3222 p, final PeonState.Clan k, final Session s, final long now, final int issue) {
        Passe n = new Passe();
        // The serial number lets a hit name the pass it was aimed at. The previous pass stays in
        // avant so a hit that arrives just after a switch still counts.
        n.serie = s.courante == null ? 1 : s.courante.serie + 1;
        n.depart = now;
        n.periode = Math.max(PERIODE_MIN, PERIODE_BASE - PERIODE_PAS * s.combo);
        // Example at combo 4 with precision 2: period 1300 - 280 = 1020 ms, half-width 130 - 40 +
        // 6 = 96. The precision bonus is added after the floor, so it can widen past DEMI_MIN.
        n.demi = Math.max(DEMI_MIN, DEMI_BASE - DEMI_PAS * s.combo) + DEMI_CROC * PeonEngins.precision(k);
        n.centre = CENTRE_MIN + p.method_59922().method_43048(CENTRE_MAX - CENTRE_MIN + 1);
        // Direction alternates every pass. The first pass runs rightward.
        n.versDroite = s.courante == null || !s.courante.versDroite;
        s.avant = s.courante;
        s.courante = n;
        envoie(p, s, issue);
    }

    private static void envoie(final class_3222 p, final Session s, final int issue) {
        Passe c = s.courante;
        if (c == null)
            return;
        PeonState.Clan k = PeonClans.clanDe(p);
        // avancement de la baie, en millièmes
        int avance = 0;
        // Progress is read only for bays 0 to 7. 384 dug blocks count as full: 96 gives 250, and
        // anything past 384 stays at 1000.
        if (k != null && s.rang >= 0 && s.rang < 8)
            avance = (int) Math.round(1000.0 * Math.min(1.0, k.creuse[s.rang] / 384.0));
        PeonNet.envoie(p, new PeonNet.Cadence(c.serie, c.periode, c.centre, c.demi, c.versDroite, s.combo, avance, issue, true));
    }

    /** Le coup du mineur sur la passe {@code serie}, jugé à l'heure du serveur moins sa latence. */
    public static void coup(final class_3222 p, final int serie) {
        Session s = SESSIONS.get(p.method_5667());
        if (s == null)
            return;
        // Only the current or the previous serial is judged. Older or future numbers are ignored.
        Passe c = passeDe(s, serie);
        if (c == null || c.utilisee)
            return;
        // The pass is marked before judging, so a second hit on the same serial is dropped whether
        // the first one hit or missed.
        c.utilisee = true;
        long now = System.currentTimeMillis();
        // The rewind is clamped to [0, 300] ms, so a reported latency cannot push the judged
        // instant back further than that.
        long recul = Math.min(REMBOBINAGE_MAX, Math.max(0, p.field_13987.method_52405()));
        // Elapsed time is clamped to [0, period]. A late hit on the previous pass is judged at
        // that pass's end position.
        long dans = Math.max(0L, Math.min(c.periode, now - recul - c.depart));
        double u = c.periode <= 0 ? 0.0 : (double) dans / c.periode;
        // Example: period 1000 ms and 400 ms elapsed gives pos 400 rightward or 600 leftward. It
        // is a hit if |pos - centre| ≤ demi.
        int pos = (int) Math.round((c.versDroite ? u : 1.0 - u) * 1000.0);
        if (Math.abs(pos - c.centre) > c.demi) {
            manque(p, s);
            return;
        }
        reussit(p, s);
    }

    private static Passe passeDe(final Session s, final int serie) {
        if (s.courante != null && s.courante.serie == serie)
            return s.courante;
        if (s.avant != null && s.avant.serie == serie)
            return s.avant;
        return null;
    }

    private static void manque(final class_3222 p, final Session s) {
        boolean avaitUneChaine = s.combo > 0;
        s.combo = 0;
        // The pitch is lower when the miss breaks an existing chain.
        p.method_17356(class_3417.field_14624.comp_349(), class_3419.field_15248, 0.5F, avaitUneChaine ? 0.6F : 0.8F);
        p.method_17356(class_3417.field_14658, class_3419.field_15248, 0.5F, 0.6F);
        envoie(p, s, -1);
    }

    private static void reussit(final class_3222 p, final Session s) {
        PeonState.Clan k = PeonClans.clanDe(p);
        class_3218 w = p.method_51469();
        // Clan, site and world are checked again at hit time, because they may have changed since
        // the last verifie.
        if (k == null || k.site != s.site || w != PeonCarrieres.ouvert()) {
            ferme(p, s);
            return;
        }
        int rang = PeonCarrieres.baieDe(k, p.method_5667());
        class_2338 roche = rocheDuFront(k, rang);
        // The rock in front of the bay must still belong to the same bay, or the session closes.
        if (rang < 0 || roche == null || PeonCarrieres.baieDuBloc(k, roche) != rang) {
            ferme(p, s);
            return;
        }
        s.rang = rang;
        // This uses the combo before the increment, so the first hit of a chain asks for 6 blocks.
        int blocs = Math.min(BLOCS_MAX, BLOCS_BASE + s.combo);
        int pris = PeonCarrieres.creuse(w, k, rang, blocs);
        // Zero blocks taken means the bay is exhausted: the player is told and the session ends.
        if (pris <= 0) {
            Peon.avis(p, 1, "peon.abattage.epuisee", "", "peon.abattage.epuisee_sous", String.valueOf(rang + 1));
            p.method_17356(class_3417.field_43154, class_3419.field_15248, 0.8F, 0.8F);
            ferme(p, s);
            return;
        }
        // The combo rises only after the dig, so the next pass is the one that gets faster and
        // tighter.
        s.combo++;
        s.reussis++;
        s.derniereReussite = System.currentTimeMillis();
        long now = s.derniereReussite;
        PeonEngins.avance(k, now);
        double gain = pris * VALEUR_BLOC * PeonEngins.primeQte(k);
        double cap = PeonEngins.capacite(k);
        double avant = k.stock;
        // Stock is clamped to capacity. entre is what actually went in, and only that is added to
        // the session total.
        k.stock = Math.min(cap, k.stock + gain);
        double entre = k.stock - avant;
        s.gagne += entre;
        PeonState.get(p.field_13995).method_80();
        // la cuve a débordé : on le dit, mais pas à chaque coup
        if (entre < gain - 0.5 && now - s.tremieDite > TREMIE_DIT) {
            s.tremieDite = now;
            Peon.avis(p, 3, "peon.abattage.pleine", PeonEconomy.fmt(cap), "peon.abattage.pleine_sous", "");
        }
        son(p, s.combo);
        eclats(w, p, k, rang, s.combo, entre);
        envoie(p, s, 1);
    }

    /** Le bloc de roche juste devant le front de la baie, ou null. */
    private static class_2338 rocheDuFront(final PeonState.Clan k, final int rang) {
        class_2338 f = rang < 0 ? null : PeonCarrieres.front(k, rang);
        // The rock is taken at height 64, one block toward lower z from the front.
        return f == null ? null : new class_2338(f.method_10263(), 64, f.method_10260() - 1);
    }

    /** Le son du coup juste, plus aigu à mesure que la chaîne monte, avec une touche tous les cinq. */
    private static void son(final class_3222 p, final int combo) {
        class_3218 w = p.method_51469();
        w.method_8396(null, p.method_24515(), class_3417.field_28973, class_3419.field_15245, 0.9F, 0.62F);
        // Example: combo 1 gives 0.9, combo 10 gives about 1.44, and the 2.0 cap holds from combo
        // 20.
        float aigu = Math.min(2.0F, 0.9F + 0.0595F * (combo - 1));
        p.method_17356(class_3417.field_14627, class_3419.field_15248, 0.9F, aigu);
        if (combo % 5 == 0)
            p.method_17356(class_3417.field_26980, class_3419.field_15248, 0.9F, 1.0F);
    }

    private static void eclats(final class_3218 w, final class_3222 p, final PeonState.Clan k, final int rang, final int combo, final double gain) {
        class_2338 f = PeonCarrieres.front(k, rang);
        if (f == null)
            return;
        // The effects are skipped entirely when the area is not awake.
        if (!PeonGeants.zoneEveillee(w, f.method_10263(), f.method_10260()))
            return;
        double x = f.method_10263() + 0.5;
        double y = 65.4;
        double z = f.method_10260() + 0.5;
        w.method_14199(PeonParticules.ECLAT, x, y, z, 14 + combo, 0.9, 0.7, 0.4, 0.12);
        w.method_14199(class_2398.field_17430, x, y - 0.6, z, 6, 0.8, 0.3, 0.3, 0.005);
        // Radius and strength grow with the combo. They reach their caps around combo 11 (radius
        // 4.0) and combo 10 (0.5).
        PeonChoc.frappe(w, new class_243(x, y, z), 1.6 + Math.min(2.4, combo * 0.22), 0.2 + Math.min(0.3, combo * 0.03),
                new Vector3f(0.82F, 0.7F, 0.48F));
        PeonChoc.secoue(w, new class_243(x, y, z), 0.08 + Math.min(0.16, combo * 0.015));
        if (gain > 0.0)
            PeonGains.montre(w, p, x, y + 0.6, z, gain, VALEUR_BLOC * PeonEngins.primeQte(k));
    }

    /** Une passe de la barre. */
    private static final class Passe {

        int serie;

        long depart;

        int periode;

        int centre;

        int demi;

        boolean versDroite;

        /** Vrai une fois que son coup a été joué, bon ou raté : on ne rejoue pas une passe. */
        boolean utilisee;
    }

    /** Une session de frappe, en mémoire : jamais sauvée. */
    private static final class Session {

        int site;

        int rang;

        int genre;

        /**
         * Consecutive hits. It is reset by a miss or by OUBLI ms without a hit.
         */
        int combo;

        int reussis;

        long derniereReussite;

        double gagne;

        long tremieDite;

        Passe courante;

        /**
         * The previous pass, still accepted for a late hit.
         */
        Passe avant;
    }
}
