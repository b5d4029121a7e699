/*
 * Runs player clans on the server: founding, invitations, joining, leaving, exclusion, leadership
 * transfer, a shared treasury with a per-player donation ledger, flag tint and renaming, and a
 * periodic broadcast of clan sites. Clan records live in PeonState and donation totals in the Dons
 * saved data. Each mutating action checks the caller, changes state, calls method_80 on the store
 * it changed, then messages players and pushes a fresh ClanInfo view through envoie or rafraichit.
 * Invitations exist only in the static INVITATIONS map, so a restart loses them. init must run for
 * the commands to exist, quandDissous must be set for dissolved sites to be handled, and
 * diffuseChantiers acts only on calls whose counter is a multiple of PASSE.
 */
package gg.solvenor.peon;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.ObjIntConsumer;

import net.minecraft.class_124;
import net.minecraft.class_18;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_3222;
import net.minecraft.class_5251;
import net.minecraft.class_7157;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * Les clans : fondation, invitations, exclusion, trésor commun,
 * teinte du drapeau et chantiers. Tout l'état (membres, chef,
 * trésor, teinte) vit dans {@link PeonState.Clan}.
 */
public final class PeonClans {

    /**
     * Every member is static, and the private constructor keeps the class from being instantiated.
     */
    private PeonClans() {}

    /** Prix de fondation d'un clan. */
    public static final double PRIX_FONDATION = 25_000.0;

    /** Le plafond au-delà duquel un clan refuse de croître. */
    public static final int MAX_MEMBRES = 8;

    /** Une invitation vit deux petites minutes — l'instant d'un soupir. */
    public static final long INVITATION_MS = 120_000L;

    /**
     * Inclusive bounds on the stripped name length, 3 to 16 characters, checked by longueurOk.
     */
    private static final int NOM_MIN = 3;
    /**
     * NOM_MAX also caps every label sent to clients, through borne.
     */
    private static final int NOM_MAX = 16;

    /**
     * diffuseChantiers does nothing unless the counter from method_3780 is a multiple of this
     * value.
     */
    private static final int PASSE = 40;
    /**
     * Holds the last site list broadcast. It is compared by equals with a fresh list, which works
     * because Chantier is a record with value equality.
     */
    private static List<Chantier> derniers = new ArrayList<>();
    /**
     * Goes up each time the site list differs from derniers. A player with no entry in ENVOYES
     * never matches any version, so they still get a packet.
     */
    private static int version = 0;
    /**
     * Maps each real online player to the version last sent to them. It is rebuilt on every
     * broadcast, so players who left drop out.
     */
    private static Map<UUID, Integer> ENVOYES = new HashMap<>();

    /** Teintes pour le drapeau. */
    public static final int[] TEINTES = {
        16688684, 14708826, 6269052, 10251200,
        15122780, 7042176, 14711366, 10465418,
    };

    /** La teinte id→ RGB, bornée attentivement. */
    public static int teinteRgb(int id) {
        // floorMod keeps any id in range, negatives included: id 9 gives index 1 and id -1 gives
        // index 7.
        return TEINTES[Math.floorMod(id, TEINTES.length)];
    }

    // ------------------------------------------------------------------
    //   Le livre des dons — qui a versé.
    // ------------------------------------------------------------------

    /** Le livre des dons, rangé avec le monde principal. */
    public static Dons dons(MinecraftServer server) {
        // The ledger is fetched under the key peon_clans_dons from the storage of the world
        // returned by method_30002. TYPE supplies the empty constructor and fromNbt for loading.
        return server.method_30002().method_17983().method_17924(
            Dons.TYPE, "peon_clans_dons");
    }

    /** La queue de ce joueur dans le clan. */
    public static double contribution(MinecraftServer server, UUID joueur) {
        // A missing entry reads as 0, so a player who never gave, or whose entry was cleared,
        // reports nothing.
        Double q = dons(server).parJoueur.get(joueur);
        return q == null ? 0 : q;
    }

    /** Une queue de plus au livre. */
    public static void ajouteContribution(MinecraftServer server, UUID joueur, double queues) {
        // Null players and zero, negative, NaN or infinite amounts are ignored, which keeps every
        // stored total positive and finite.
        if (joueur == null || queues <= 0 || !Double.isFinite(queues)) return;
        Dons d = dons(server);
        // merge adds to any existing total: giving 100 and then 250 leaves 350.
        d.parJoueur.merge(joueur, queues, Double::sum);
        d.method_80();
    }

    /** On raie le nom du livre — plus jamais trace lue. */
    private static void remetContribution(MinecraftServer server, UUID joueur) {
        Dons d = dons(server);
        // method_80 is called only when an entry was actually removed, so clearing a player with
        // no entry leaves the ledger unflagged.
        if (d.parJoueur.remove(joueur) != null) d.method_80();
    }

    // ------------------------------------------------------------------
    //   Accès à l'état.
    // ------------------------------------------------------------------

    /** Le clan du joueur, le voilà; {@code null} s'il n'en a pas. */
    public static PeonState.Clan clanDe(class_3222 p) {
        // Has a side effect despite being a lookup: the player's Mine may be rewritten, so every
        // action that calls this first can also flag the state.
        if (p == null) return null;
        PeonState etat = PeonState.get(p.field_13995);
        // Membership comes from PeonState.clanDe. The Mine only caches a clan id.
        PeonState.Clan k = etat.clanDe(p.method_5667());
        // régularise un écart entre la mine du joueur et son clan réel
        PeonState.Mine m = etat.mines.get(p.method_5667());
        // Only players who already have a Mine are corrected. A cached id that disagrees is
        // replaced by the real id, or by -1 when the player has no clan: a Mine still holding 4
        // after clan 4 was dissolved becomes -1.
        if (m != null) {
            int vrai = k == null ? -1 : k.id;
            if (m.clan != vrai) {
                m.clan = vrai;
                etat.method_80();
            }
        }
        return k;
    }

    public static boolean estChef(PeonState.Clan k, UUID joueur) {
        // False if either argument is null, so nobody passes this check for a clan whose chef is
        // null.
        return k != null && joueur != null && joueur.equals(k.chef);
    }

    /** Le clan qui porte ce nom (insensible à la casse). */
    public static PeonState.Clan parNom(MinecraftServer server, String nom) {
        // A null name becomes an empty target. Clans with a null name are skipped, and the first
        // match found while iterating wins.
        String cible = nom == null ? "" : nom.strip();
        for (PeonState.Clan k : PeonState.get(server).clans.values()) {
            if (k.nom != null && k.nom.equalsIgnoreCase(cible)) return k;
        }
        return null;
    }

    // ------------------------------------------------------------------
    //   Vue serveur → cadre des clans.
    // ------------------------------------------------------------------

    /** Envoie la vue du clan de ce joueur, quelle qu'elle soit. */
    public static void envoie(class_3222 p) {
        if (p == null) return;
        MinecraftServer server = p.field_13995;
        PeonState.Clan k = clanDe(p);
        // Sans clan, la vue vide (id -1) efface l'ancienne chez le client.
        if (k == null) {
            PeonNet.envoie(p, new PeonNet.ClanInfo(-1, "", 0, "", new String[0], new double[0],
                0, -1, new int[PeonEngins.NB], 0, 0, 0));
            return;
        }
        // Le chef d'abord, puis les membres, chacun avec sa part au livre des dons.
        List<UUID> tous = membresEtChef(k);
        // The name and donation arrays are index-aligned with tous, with names cut by borne. For a
        // chef plus two members both arrays have length 3, with the chef at index 0.
        String[] noms = new String[tous.size()];
        double[] dons = new double[tous.size()];
        for (int i = 0; i < tous.size(); i++) {
            noms[i] = borne(PeonSocial.nomDe(server, tous.get(i)));
            dons[i] = contribution(server, tous.get(i));
        }
        // The tint is reduced modulo the table size again in case the stored value is out of
        // range. The rate from PeonEngins.debit is sent only while PeonEngins.tourne is true,
        // otherwise 0, and the engine counts go out as a clone of the clan's array.
        PeonNet.envoie(p, new PeonNet.ClanInfo(k.id, borne(k.nom), Math.floorMod(k.teinte, TEINTES.length),
            k.chef == null ? "" : borne(PeonSocial.nomDe(server, k.chef)), noms, dons, k.tresor, k.site,
            k.engins.clone(), k.stock, PeonEngins.tourne(k) ? PeonEngins.debit(k) : 0, PeonEngins.capacite(k)));
    }

    /** Ouvre le cadre des clans. */
    public static void ouvre(class_3222 p) {
        // The clan is advanced to the current time with PeonEngins.avance before the view is
        // built, and the data packet is sent before OuvreClan.
        PeonState.Clan k = clanDe(p);
        if (k != null) PeonEngins.avance(k, System.currentTimeMillis());
        envoie(p);
        PeonNet.envoie(p, new PeonNet.OuvreClan());
    }

    /** Ouvre le cadre des engins du clan de ce joueur. */
    public static void ouvreEngins(class_3222 p) {
        // Unlike ouvre, this makes no PeonEngins.avance call before sending the view.
        envoie(p);
        PeonNet.envoie(p, new PeonNet.OuvreEngins());
    }

    /** Rafraîchit la vue de tous les membres présents d'un clan. */
    public static void rafraichit(MinecraftServer server, PeonState.Clan k) {
        if (k == null) return;
        // Only online players receive the view. A null lookup from method_14602 means the player
        // is skipped.
        for (UUID u : membresEtChef(k)) {
            class_3222 p = server.method_3760().method_14602(u);
            if (p != null) envoie(p);
        }
    }

    // ------------------------------------------------------------------
    //   Fondation, invitation, adhésion, départ.
    // ------------------------------------------------------------------

    /** Fonde un clan : paie la mise, tire le site, sonne le clairon. */
    public static boolean fonde(class_3222 p, String nomBrut) {
        MinecraftServer server = p.field_13995;
        PeonState etat = PeonState.get(server);
        // Checks run in a fixed order and stop at the first failure: already in a clan, name
        // length, allowed characters, name taken, then funds.
        if (clanDe(p) != null) return refuse(p, "peon.clan.deja");
        String nom = nomBrut == null ? "" : nomBrut.strip();
        if (!longueurOk(nom)) return refuse(p, "peon.clan.nom_court");
        if (!lettresOk(nom))  return refuse(p, "peon.clan.nom_lettres");
        if (parNom(server, nom) != null)
            return refuse(p, "peon.clan.nom_pris");
        PeonState.Mine m = etat.of(p.method_5667());
        // With 20,000 in cash the refusal shows the 5,000 still missing.
        if (m.cash < PRIX_FONDATION) {
            PeonSons.refus(p);
            p.method_7353(class_2561.method_43469("peon.clan.manque",
                    PeonEconomy.fmt(PRIX_FONDATION - m.cash))
                .method_27692(class_124.field_1061), true);
            return false;
        }
        // The fee is taken only after every check has passed, so a refusal never charges.
        m.cash -= PRIX_FONDATION;
        PeonState.Clan k = new PeonState.Clan();
        k.id = etat.prochainIdClan();
        k.nom = nom;
        // The starting tint follows the id: clan 10 starts with tint index 2.
        k.teinte = Math.floorMod(k.id, TEINTES.length);
        // The founder is both chef and an entry in membres. membresEtChef removes the duplicate,
        // so effectif counts them once.
        k.chef = p.method_5667();
        k.membres.add(p.method_5667());
        // The site chosen here is the one dissout later passes to RASE.
        k.site = etat.prochainSiteLibre();
        k.fonde = System.currentTimeMillis();
        k.vide = k.fonde;
        k.vu = k.fonde;
        etat.clans.put(k.id, k);
        // The Mine's cached clan id is set directly, so clanDe finds it already consistent.
        m.clan = k.id;
        // les dons d'avant la fondation sont effacés
        remetContribution(server, p.method_5667());
        etat.method_80();
        PeonSons.cadeau(p);
        p.method_7353(class_2561.method_43469("peon.clan.fonde", nom)
            .method_27692(class_124.field_1065), false);
        // The founding announcement reaches every real online player, not only the clan, with the
        // bullet drawn in the clan's tint.
        annonce(server, class_2561.method_43470("◆ ")
            .method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(teinteRgb(k.teinte))).method_10982(true))
            .method_10852(class_2561.method_43469("peon.clan.annonce.fonde",
                p.method_7334().getName(), nom)
                .method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(0xECECEC)).method_10982(false))));
        envoie(p);
        return true;
    }

    /** Invitation d'un joueur en ligne : le chef prononce l'appel. */
    public static boolean invite(class_3222 chef, class_3222 cible) {
        PeonState.Clan k = clanDe(chef);
        if (k == null) return refuse(chef, "peon.clan.aucun");
        if (!estChef(k, chef.method_5667())) return refuse(chef, "peon.clan.chef_seul");
        // A null target and a self-invitation are refused under the same key.
        if (cible == null || cible.method_5667().equals(chef.method_5667()))
            return refuse(chef, "peon.clan.pas_soi");
        // A full clan is refused before the target is checked: at 8 distinct people no invitation
        // is recorded.
        if (effectif(k) >= MAX_MEMBRES) {
            PeonSons.refus(chef);
            chef.method_7353(class_2561.method_43469("peon.clan.plein", MAX_MEMBRES)
                .method_27692(class_124.field_1061), true);
            return false;
        }
        // PeonState.clanDe is used directly here, so the target's Mine is not realigned.
        if (PeonState.get(chef.field_13995).clanDe(cible.method_5667()) != null)
            return refuse(chef, "peon.clan.cible_a_un_clan");
        // Each target holds one pending invitation, and a newer one from any clan replaces it. One
        // sent at time t expires at t + 120000.
        INVITATIONS.put(cible.method_5667(),
            new Invit(k.id, System.currentTimeMillis() + INVITATION_MS));
        chef.method_7353(class_2561.method_43469("peon.clan.invite_envoyee",
            cible.method_7334().getName()).method_27692(class_124.field_1065), true);
        cible.method_7353(class_2561.method_43469("peon.clan.invite_recue",
            chef.method_7334().getName(), k.nom)
            .method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(teinteRgb(k.teinte)))), false);
        cible.method_7353(class_2561.method_43469("peon.clan.invite_comment", k.nom)
            .method_27692(class_124.field_1080), false);
        PeonSons.classement(cible);
        return true;
    }

    /** Rejoindre un clan qui vous a invité. */
    public static boolean rejoint(class_3222 p, String nom) {
        MinecraftServer server = p.field_13995;
        PeonState etat = PeonState.get(server);
        if (clanDe(p) != null) return refuse(p, "peon.clan.deja");
        PeonState.Clan k = parNom(server, nom);
        if (k == null) return refuse(p, "peon.clan.inconnu");
        Invit inv = INVITATIONS.get(p.method_5667());
        // The invitation must come from the clan named. An invitation from another clan is
        // reported as none.
        if (inv == null || inv.clan() != k.id)
            return refuse(p, "peon.clan.invite_aucune");
        // Expiry is strict, so joining at exactly the expiry millisecond still works. An expired
        // invitation is removed before the refusal.
        if (System.currentTimeMillis() > inv.expire()) {
            INVITATIONS.remove(p.method_5667());
            return refuse(p, "peon.clan.invite_expiree");
        }
        // Size is checked again at join time, because the clan may have filled after the
        // invitation was sent.
        if (effectif(k) >= MAX_MEMBRES) {
            PeonSons.refus(p);
            p.method_7353(class_2561.method_43469("peon.clan.plein", MAX_MEMBRES)
                .method_27692(class_124.field_1061), true);
            return false;
        }
        // The invitation is used up only once every check passes, so a refusal for a full clan
        // leaves it valid until it expires.
        INVITATIONS.remove(p.method_5667());
        k.membres.add(p.method_5667());
        etat.of(p.method_5667()).clan = k.id;
        // un nouveau membre, un livre d'or tout propre
        remetContribution(server, p.method_5667());
        etat.method_80();
        p.method_7353(class_2561.method_43469("peon.clan.rejoint", k.nom)
            .method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(teinteRgb(k.teinte)))), false);
        // The arrival notice skips the newcomer, who has already had their own message.
        auClan(server, k, class_2561.method_43469("peon.clan.arrive",
            p.method_7334().getName()), p.method_5667());
        // Every online member, the newcomer included, hears PeonSons.classement.
        for (UUID u : membresEtChef(k)) {
            class_3222 autre = server.method_3760().method_14602(u);
            if (autre != null) PeonSons.classement(autre);
        }
        rafraichit(server, k);
        return true;
    }

    /** Quitter le clan. */
    public static boolean quitte(class_3222 p) {
        MinecraftServer server = p.field_13995;
        PeonState etat = PeonState.get(server);
        PeonState.Clan k = clanDe(p);
        if (k == null) return refuse(p, "peon.clan.aucun");
        PeonSons.reglage(p);
        p.method_7353(class_2561.method_43469("peon.clan.quitte", k.nom)
            .method_27692(class_124.field_1080), false);
        // le dernier qui part éteint la lumière : le clan est dissous, son site rendu
        if (effectif(k) <= 1) {
            dissout(server, k);
            // This runs after dissolution, so clanDe finds no clan and the leaver receives the
            // empty view that clears their screen.
            envoie(p);
            return true;
        }
        // s'il menait le clan, le premier membre restant prend la couronne
        boolean etaitChef = estChef(k, p.method_5667());
        retire(etat, k, p.method_5667());
        // celui qui part n'emporte pas le livre d'or
        remetContribution(server, p.method_5667());
        etat.method_80();
        // The leaver is not told the clan-wide notices, since retire has already removed them. The
        // handover notice is sent only when a successor exists.
        auClan(server, k, class_2561.method_43469("peon.clan.parti", p.method_7334().getName()), null);
        if (etaitChef && k.chef != null)
            auClan(server, k, class_2561.method_43469("peon.clan.chef_donne", PeonSocial.nomDe(server, k.chef)), null);
        envoie(p);
        rafraichit(server, k);
        return true;
    }

    /** Exclusion par le chef. */
    public static boolean exclut(class_3222 chef, String nomCible) {
        MinecraftServer server = chef.field_13995;
        PeonState etat = PeonState.get(server);
        PeonState.Clan k = clanDe(chef);
        if (k == null) return refuse(chef, "peon.clan.aucun");
        if (!estChef(k, chef.method_5667())) return refuse(chef, "peon.clan.chef_seul");
        // membreNomme matches the chef too, so a chef who names himself reaches the pas_soi
        // refusal below.
        UUID cible = membreNomme(server, k, nomCible);
        if (cible == null) {
            PeonSons.refus(chef);
            chef.method_7353(class_2561.method_43469("peon.clan.pas_membre",
                    nomCible == null ? "" : nomCible)
                .method_27692(class_124.field_1061), true);
            return false;
        }
        if (cible.equals(chef.method_5667())) return refuse(chef, "peon.clan.pas_soi");
        // retire clears the excluded player's Mine link. The chef cannot be the target here, so no
        // succession happens.
        retire(etat, k, cible);
        // l'exclu n'emporte pas le livre d'or
        remetContribution(server, cible);
        etat.method_80();
        String nomDuMembre = PeonSocial.nomDe(server, cible);
        auClan(server, k, class_2561.method_43469("peon.clan.exclu", nomDuMembre), null);
        // The excluded player is told and refreshed only if online. The clan-wide notice above no
        // longer reaches them.
        class_3222 vise = server.method_3760().method_14602(cible);
        if (vise != null) {
            PeonSons.refus(vise);
            vise.method_7353(class_2561.method_43469("peon.clan.exclu_toi", k.nom)
                .method_27692(class_124.field_1061), false);
            envoie(vise);
        }
        rafraichit(server, k);
        return true;
    }

    /** Passe la couronne à un autre membre du clan. */
    public static boolean transmet(class_3222 chef, String nomCible) {
        MinecraftServer server = chef.field_13995;
        PeonState etat = PeonState.get(server);
        PeonState.Clan k = clanDe(chef);
        if (k == null) return refuse(chef, "peon.clan.aucun");
        if (!estChef(k, chef.method_5667())) return refuse(chef, "peon.clan.chef_seul");
        UUID cible = membreNomme(server, k, nomCible);
        if (cible == null) {
            PeonSons.refus(chef);
            chef.method_7353(class_2561.method_43469("peon.clan.pas_membre",
                    nomCible == null ? "" : nomCible)
                .method_27692(class_124.field_1061), true);
            return false;
        }
        if (cible.equals(chef.method_5667())) return refuse(chef, "peon.clan.pas_soi");
        // Only the chef pointer moves. The former chef stays in membres as an ordinary member.
        k.chef = cible;
        // Keeps the new chef listed in membres, so membership does not rest on the chef field
        // alone.
        if (!k.membres.contains(cible)) k.membres.add(cible);
        etat.method_80();
        auClan(server, k, class_2561.method_43469("peon.clan.chef_donne",
            PeonSocial.nomDe(server, cible)), null);
        rafraichit(server, k);
        return true;
    }

    /** On raie le clan des registres. */
    public static void dissout(MinecraftServer server, PeonState.Clan k) {
        if (k == null) return;
        PeonState etat = PeonState.get(server);
        // The site is read before the clan is removed so it can still be handed to RASE.
        int site = k.site;
        // The chef and every member lose their Mine link and ledger entry. Players without a Mine
        // still have their ledger entry cleared.
        for (UUID u : membresEtChef(k)) {
            PeonState.Mine m = etat.mines.get(u);
            if (m != null) m.clan = -1;
            // le livre d'or s'efface avec le blason
            remetContribution(server, u);
        }
        etat.clans.remove(k.id);
        etat.method_80();
        // le site est confié à l'action inscrite par quandDissous
        if (RASE != null && site >= 0) RASE.accept(server, site);
        // The dissolution notice reaches every real online player.
        annonce(server, class_2561.method_43469("peon.clan.dissous", k.nom).method_27692(class_124.field_1080));
    }

    // ------------------------------------------------------------------
    //   Dissolution — la relevée du site
    // ------------------------------------------------------------------

    /** Ce qu'il faut faire au site d'un clan dissous. */
    private static ObjIntConsumer<MinecraftServer> RASE = null;

    /** Inscrit l'action à mener sur le site d'un clan dissous. */
    public static void quandDissous(ObjIntConsumer<MinecraftServer> quoi) {
        // Only one action is kept and a later call replaces it. Until one is set, dissout skips
        // the site step.
        RASE = quoi;
    }

    // ------------------------------------------------------------------
    //   Trésor commun.
    // ------------------------------------------------------------------

    /** Versement d'un joueur au trésor du clan. */
    public static boolean verse(class_3222 p, double montant) {
        MinecraftServer server = p.field_13995;
        PeonState etat = PeonState.get(server);
        PeonState.Clan k = clanDe(p);
        if (k == null) return refuse(p, "peon.clan.aucun");
        // NaN, infinities, zero and negative amounts are refused, which also covers callers other
        // than the command with its minimum of 1.
        if (!Double.isFinite(montant) || montant <= 0)
            return refuse(p, "peon.clan.montant");
        PeonState.Mine m = etat.of(p.method_5667());
        // With 300 in cash, giving 500 is refused and the message shows 200 missing.
        if (m.cash < montant) {
            PeonSons.refus(p);
            p.method_7353(class_2561.method_43469("peon.clan.manque",
                    PeonEconomy.fmt(montant - m.cash))
                .method_27692(class_124.field_1061), true);
            return false;
        }
        // Cash moves into the treasury and the same amount is added to the donor's ledger total
        // before any message is sent.
        m.cash -= montant;
        k.tresor += montant;
        // le livre d'or se souvient — qui, et combien
        ajouteContribution(server, p.method_5667(), montant);
        etat.method_80();
        PeonSons.cadeau(p);
        p.method_7353(class_2561.method_43469("peon.clan.verse", PeonEconomy.fmt(montant))
            .method_27692(class_124.field_1065), true);
        auClan(server, k, class_2561.method_43469("peon.clan.verse_autre",
            p.method_7334().getName(), PeonEconomy.fmt(montant)), p.method_5667());
        rafraichit(server, k);
        return true;
    }

    /** Teinte du drapeau : le chef dit les couleurs. */
    public static boolean teinte(class_3222 p, int t) {
        PeonState etat = PeonState.get(p.field_13995);
        PeonState.Clan k = clanDe(p);
        if (k == null) return refuse(p, "peon.clan.aucun");
        if (!estChef(k, p.method_5667())) return refuse(p, "peon.clan.chef_seul");
        // Accepts only indexes 0 to 7, the eight entries of TEINTES.
        if (t < 0 || t >= TEINTES.length) return refuse(p, "peon.clan.teinte_hors");
        k.teinte = t;
        etat.method_80();
        PeonSons.reglage(p);
        p.method_7353(class_2561.method_43469("peon.clan.teinte_ok", t)
            .method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(teinteRgb(t)))), true);
        rafraichit(p.field_13995, k);
        return true;
    }

    /** Renommage par le chef (les mêmes règles qu'à la fondation). */
    public static boolean renomme(class_3222 p, String nomBrut) {
        MinecraftServer server = p.field_13995;
        PeonState etat = PeonState.get(server);
        PeonState.Clan k = clanDe(p);
        if (k == null) return refuse(p, "peon.clan.aucun");
        if (!estChef(k, p.method_5667())) return refuse(p, "peon.clan.chef_seul");
        String nom = nomBrut == null ? "" : nomBrut.strip();
        if (!longueurOk(nom)) return refuse(p, "peon.clan.nom_court");
        if (!lettresOk(nom))  return refuse(p, "peon.clan.nom_lettres");
        PeonState.Clan autre = parNom(server, nom);
        // A name matching the clan's own, even in another case, is allowed, so a chef can change
        // only the capitalisation.
        if (autre != null && autre.id != k.id) return refuse(p, "peon.clan.nom_pris");

        k.nom = nom;
        etat.method_80();
        PeonSons.reglage(p);
        auClan(server, k, class_2561.method_43469("peon.clan.renomme", nom), null);
        rafraichit(server, k);
        return true;
    }

    // ------------------------------------------------------------------
    //   Chantiers — les sites des clans.
    // ------------------------------------------------------------------

    /** Les sites des clans, triés par position le long du ruban. */
    public static List<Chantier> chantiers(MinecraftServer server) {
        List<Chantier> tous = new ArrayList<>();
        for (PeonState.Clan k : PeonState.get(server).clans.values()) {
            // Clans with a negative site are left out.
            if (k.site < 0) continue;
            tous.add(new Chantier(k.site, borne(k.nom), Math.floorMod(k.teinte, TEINTES.length)));
        }
        // Sorting by site ascending makes the list independent of map order when sites differ,
        // which the equals test in diffuseChantiers relies on.
        tous.sort((a, b) -> Integer.compare(a.site(), b.site()));
        return tous;
    }

    /**
     * Toutes les {@code PASSE} ticks : si les sites ont changé, une nouvelle version ; chaque joueur
     * réel en ligne reçoit la dernière version qu'il n'a pas encore.
     */
    public static void diffuseChantiers(MinecraftServer server) {
        // With PASSE at 40, a counter of 80 runs the broadcast and 81 returns at once.
        if (server.method_3780() % PASSE != 0) return;
        List<Chantier> tous = chantiers(server);
        // The version goes up only when the sorted list changed by value.
        if (!tous.equals(derniers)) {
            derniers = tous;
            version++;
        }
        // The packet is built at most once per broadcast, shared by every player who needs it, and
        // not built at all if everyone is up to date.
        PeonNet.Chantiers c = null;
        Map<UUID, Integer> encore = new HashMap<>();
        for (class_3222 p : server.method_3760().method_14571()) {
            UUID u = p.method_5667();
            // NPCs and bots are neither sent packets nor recorded in ENVOYES.
            if (PeonNpcs.isNpc(u) || PeonBots.estUnBot(u)) continue;
            encore.put(u, version);
            // Integer.valueOf(version).equals is false against a missing entry, so a player new to
            // the map always receives the packet.
            if (Integer.valueOf(version).equals(ENVOYES.get(u))) continue; // déjà à jour
            if (c == null) c = paquet(derniers);
            PeonNet.envoie(p, c);
        }
        // Les partis sont oubliés : à leur retour, ils reçoivent tout.
        ENVOYES = encore;
    }

    /** Les chantiers en paquet réseau. */
    private static PeonNet.Chantiers paquet(List<Chantier> tous) {
        // Splits the records into three parallel arrays, in the same order as the sorted list.
        int[] sites = new int[tous.size()];
        String[] noms = new String[tous.size()];
        int[] teintes = new int[tous.size()];
        for (int i = 0; i < tous.size(); i++) {
            Chantier c = tous.get(i);
            sites[i] = c.site();
            noms[i] = c.nom();
            teintes[i] = c.teinte();
        }
        return new PeonNet.Chantiers(sites, noms, teintes);
    }

    // ------------------------------------------------------------------
    //   Commandes — /clan … (ou /clans …)
    // ------------------------------------------------------------------

    public static void init() {
        // Commands are registered through the Fabric callback, so nothing under clan or clans
        // exists unless this runs.
        net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback.EVENT.register(PeonClans::commandes);
    }

    /** L'arbre des commandes des clans, sous les racines « clan » et « clans ». */
    private static void commandes(CommandDispatcher<class_2168> dispatcher, class_7157 registre,
                                  class_2170.class_5364 env) {
        // Both roots get an identical tree. A bare root opens the clan screen.
        for (String racine : new String[]{"clan", "clans"}) {
            dispatcher.register(class_2170.method_9247(racine)
                .executes(ctx -> {
                    ouvre(ctx.getSource().method_9207());
                    // Every handler returns 1 whatever the outcome, because refusals are reported
                    // to the player by message.
                    return 1;
                })
                .then(class_2170.method_9247("creer")
                    .then(class_2170.method_9244("nom", StringArgumentType.greedyString()).executes(ctx -> {
                        // greedyString takes the rest of the line, so names with spaces reach
                        // fonde, which then strips and validates them.
                        fonde(ctx.getSource().method_9207(), StringArgumentType.getString(ctx, "nom"));
                        return 1;
                    })))
                .then(class_2170.method_9247("inviter")
                    .then(class_2170.method_9244("joueur", class_2186.method_9305()).executes(ctx -> {
                        invite(ctx.getSource().method_9207(), class_2186.method_9315(ctx, "joueur"));
                        return 1;
                    })))
                .then(class_2170.method_9247("rejoindre")
                    .then(class_2170.method_9244("nom", StringArgumentType.greedyString()).suggests((c, b) -> {
                        // Suggests only the clan of the caller's pending invitation, even if it
                        // has expired. Nothing is suggested when method_44023 returns null.
                        class_3222 j = c.getSource().method_44023();
                        Invit inv = j == null ? null : INVITATIONS.get(j.method_5667());
                        PeonState.Clan k = inv == null ? null
                            : PeonState.get(c.getSource().method_9211()).clan(inv.clan());
                        if (k != null) b.suggest(k.nom);
                        return b.buildFuture();
                    }).executes(ctx -> {
                        rejoint(ctx.getSource().method_9207(), StringArgumentType.getString(ctx, "nom"));
                        return 1;
                    })))
                .then(class_2170.method_9247("quitter").executes(ctx -> {
                    quitte(ctx.getSource().method_9207());
                    return 1;
                }))
                .then(class_2170.method_9247("exclure")
                    .then(class_2170.method_9244("joueur", StringArgumentType.word())
                        .suggests((c, b) -> suggereMembres(c.getSource().method_44023(), b))
                        .executes(ctx -> {
                            // exclure and chef take a single word, so names containing spaces
                            // cannot be typed. Suggestions list clanmates other than the caller.
                            exclut(ctx.getSource().method_9207(), StringArgumentType.getString(ctx, "joueur"));
                            return 1;
                        })))
                .then(class_2170.method_9247("chef")
                    .then(class_2170.method_9244("joueur", StringArgumentType.word())
                        .suggests((c, b) -> suggereMembres(c.getSource().method_44023(), b))
                        .executes(ctx -> {
                            transmet(ctx.getSource().method_9207(), StringArgumentType.getString(ctx, "joueur"));
                            return 1;
                        })))
                .then(class_2170.method_9247("verser")
                    .then(class_2170.method_9244("montant", DoubleArgumentType.doubleArg(1.0)).executes(ctx -> {
                        // doubleArg(1.0) rejects amounts below 1 while parsing. verse still
                        // validates on its own.
                        verse(ctx.getSource().method_9207(), DoubleArgumentType.getDouble(ctx, "montant"));
                        return 1;
                    })))
                .then(class_2170.method_9247("teinte")
                    .then(class_2170.method_9244("n", IntegerArgumentType.integer(0, TEINTES.length - 1))
                        .executes(ctx -> {
                            // The parser already limits n to the table range, and teinte repeats
                            // the check.
                            teinte(ctx.getSource().method_9207(), IntegerArgumentType.getInteger(ctx, "n"));
                            return 1;
                        })))
                .then(class_2170.method_9247("renommer")
                    .then(class_2170.method_9244("nom", StringArgumentType.greedyString()).executes(ctx -> {
                        renomme(ctx.getSource().method_9207(), StringArgumentType.getString(ctx, "nom"));
                        return 1;
                    }))));
        }
    }

    // ------------------------------------------------------------------
    //   Internes
    // ------------------------------------------------------------------

    /** Une invitation : le clan et son échéance. */
    private record Invit(int clan, long expire) {}

    /**
     * Pending invitations, held in memory and keyed by the invited player. Entries leave only on a
     * successful join or an expired join attempt; otherwise they stay until a new invitation
     * overwrites them.
     */
    private static final Map<UUID, Invit> INVITATIONS = new HashMap<>();

    /** Suggestions de pseudos : les membres du clan du demandeur. */
    private static CompletableFuture<Suggestions> suggereMembres(
        class_3222 p, SuggestionsBuilder b
    ) {
        if (p != null) {
            // Uses PeonState.clanDe directly, so offering suggestions never realigns a Mine.
            PeonState.Clan k = PeonState.get(p.field_13995).clanDe(p.method_5667());
            if (k != null) for (UUID u : membresEtChef(k))
                if (!u.equals(p.method_5667()))
                    b.suggest(PeonSocial.nomDe(p.field_13995, u));
        }
        return b.buildFuture();
    }

    /** Le chef, puis les membres — sans doublon. */
    public static List<UUID> membresEtChef(PeonState.Clan k) {
        // Never returns null: a null clan gives an empty list. Null entries are skipped and the
        // chef is not repeated, so chef A with membres [A, B, null] gives [A, B].
        List<UUID> tous = new ArrayList<>();
        if (k == null) return tous;
        if (k.chef != null) tous.add(k.chef);
        for (UUID u : k.membres) if (u != null && !tous.contains(u)) tous.add(u);
        return tous;
    }

    public static int effectif(PeonState.Clan k) {
        // Counts distinct people, so a chef who is also listed in membres is counted once.
        return membresEtChef(k).size();
    }

    /** Retire un membre des registres; s'il était chef, le premier membre restant le remplace. */
    private static void retire(PeonState etat, PeonState.Clan k, UUID joueur) {
        // When the chef leaves, the first remaining entry in membres takes over. The clan has no
        // chef if membres is empty.
        k.membres.remove(joueur);
        if (joueur.equals(k.chef))
            k.chef = k.membres.isEmpty() ? null : k.membres.get(0);
        PeonState.Mine m = etat.mines.get(joueur);
        if (m != null) m.clan = -1;
    }

    /** Un pseudo cherché dans le clan — insensible à la casse. */
    private static UUID membreNomme(MinecraftServer server, PeonState.Clan k, String nom) {
        // A null or blank name matches nobody. The name is stripped and compared
        // case-insensitively with each current name, chef first, and the first match wins.
        if (nom == null || nom.isBlank()) return null;
        for (UUID u : membresEtChef(k))
            if (PeonSocial.nomDe(server, u).equalsIgnoreCase(nom.strip())) return u;
        return null;
    }

    private static boolean longueurOk(String nom) {
        // Works on the already stripped name: "abc" passes, "ab" fails, and a 17-character name
        // fails.
        return nom.length() >= NOM_MIN && nom.length() <= NOM_MAX;
    }

    /** Lettres, chiffres, soulignés et espaces — tout le reste se refuse. */
    private static boolean lettresOk(String nom) {
        // Only ASCII letters, digits, underscore and space pass, so "Les_Rois 2" passes and a name
        // with an accented letter fails. An empty string would pass here, but longueurOk is
        // checked first.
        for (int i = 0; i < nom.length(); i++) {
            char c = nom.charAt(i);
            boolean ok = (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
                || (c >= '0' && c <= '9') || c == '_' || c == ' ';
            if (!ok) return false;
        }
        return true;
    }

    /** Une étiquette ne dépasse jamais la longueur permise à la fondation. */
    private static String borne(String s) {
        // Null becomes an empty string. Longer text keeps its first 16 characters.
        if (s == null) return "";
        return s.length() <= NOM_MAX ? s : s.substring(0, NOM_MAX);
    }

    /**
     * Always returns false, so a caller can refuse in one statement. It plays PeonSons.refus and
     * shows the translation key cle styled like the other refusals.
     */
    private static boolean refuse(class_3222 p, String cle) {
        PeonSons.refus(p);
        p.method_7353(class_2561.method_43471(cle).method_27692(class_124.field_1061), true);
        return false;
    }

    /** Un message à tous les membres en ligne du clan, sauf {@code sauf}. */
    private static void auClan(MinecraftServer server, PeonState.Clan k, class_2561 t, UUID sauf) {
        // Builds one line, a bullet in the clan's tint followed by the text in a fixed colour, and
        // sends it to each online member.
        class_2561 ligne = class_2561.method_43470("◆ ")
            .method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(teinteRgb(k.teinte))).method_10982(true))
            .method_10852(t.method_27661()
                .method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(0xECECEC)).method_10982(false)));
        for (UUID u : membresEtChef(k)) {
            // u.equals(null) is false, so passing null as sauf reaches every member.
            if (u.equals(sauf)) continue;
            class_3222 autre = server.method_3760().method_14602(u);
            if (autre != null) autre.method_7353(ligne, false);
        }
    }

    /** Une ligne à tout joueur réel en ligne — les figurants se taisent. */
    private static void annonce(MinecraftServer server, class_2561 t) {
        // NPCs and bots are skipped by UUID, and every other online player receives t.
        for (class_3222 autre : server.method_3760().method_14571()) {
            if (PeonNpcs.isNpc(autre.method_5667()) || PeonBots.estUnBot(autre.method_5667())) continue;
            autre.method_7353(t, false);
        }
    }

    /** Une case du ruban des clans. */
    public record Chantier(int site, String nom, int teinte) {}

    /** Le livre des dons, rangé avec l'état du monde : un joueur, la somme versée. */
    public static final class Dons extends class_18 {

        /** uuid du joueur → queues versées au clan. */
        public final Map<UUID, Double> parJoueur = new HashMap<>();

        /**
         * Saved data is loaded with fromNbt, and a new empty ledger comes from the no-argument
         * constructor.
         */
        public static final class_18.class_8645<Dons> TYPE = new class_18.class_8645<>(
            Dons::new, Dons::fromNbt, null
        );

        @Override
        public class_2487 method_75(class_2487 nbt, class_7225.class_7874 lookup) {
            // Entries with a null key, a null value or a total of zero or less are not saved.
            class_2499 list = new class_2499();
            parJoueur.forEach((uuid, queues) -> {
                if (uuid == null || queues == null || queues <= 0) return;
                class_2487 c = new class_2487();
                c.method_10566("id", class_2512.method_25929(uuid));
                c.method_10549("v", queues);
                list.add(c);
            });
            nbt.method_10566("dons", list);
            return nbt;
        }

        public static Dons fromNbt(class_2487 nbt, class_7225.class_7874 lookup) {
            Dons d = new Dons();
            // Each entry is cast to a compound. Entries without an id are skipped, and a missing v
            // loads as 0, which the next save drops.
            for (class_2520 e : nbt.method_10554("dons", 10)) {
                class_2487 c = (class_2487) e;
                if (!c.method_10545("id")) continue;
                d.parJoueur.put(class_2512.method_25930(c.method_10580("id")),
                    c.method_10545("v") ? c.method_10574("v") : 0);
            }
            return d;
        }
    }
}
