package gg.solvenor.peon;

import java.util.List;

import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Le parc d'engins d'un clan : cinq engins, chacun à un niveau (1 → 10), qui forment une
 * chaîne à trois maillons (abattage, chargement, transport). Le débit du parc est celui
 * de son maillon le plus faible.
 */
public final class PeonEngins {

    private PeonEngins() {}

    public static final int NB = 5;
    public static final int NIVEAU_MAX = 10;

    public static final String[] IDS = {"chargeuse", "tombereau", "scarabee", "croc", "colosse"};
    /** Les noms des modèles des engins. */
    public static final String[] MODELES = {
            "engin_chargeuse", "engin_tombereau", "engin_scarabee", "engin_croc", "engin_colosse"
    };

    public static final int CHARGEUSE = 0, TOMBEREAU = 1, SCARABEE = 2, CROC = 3, COLOSSE = 4;

    /** Les trois maillons de la chaîne. */
    public static final int ABATTAGE = 0, CHARGEMENT = 1, TRANSPORT = 2, ETAPES = 3;
    public static final String[] ETAPE_IDS = {"abattage", "chargement", "transport"};

    /** Le prix de base de chaque engin. */
    private static final double[] PRIX = {
            20_000,    // chargeuse
            35_000,    // tombereau
            25_000,    // scarabee
            400_000,   // croc
            8_000_000, // colosse
    };

    /** L'apport de chaque engin à chaque maillon, au niveau 1. */
    private static final double[][] APPORT = {
            /* abattage, chargement, transport */
            {  0,  30,  0 },   // chargeuse
            {  0,   0, 32 },   // tombereau
            { 34,   0,  0 },   // scarabee
            {110,  55,  0 },   // croc
            {420, 380,360 },   // colosse
    };

    /** Facteurs de croissance, par niveau, du prix et des apports. */
    private static final double PAS_PRIX = 1.7;
    private static final double PAS_DEBIT = 1.55;

    /** Prime de quantité par niveau de précision (+10 %). */
    private static final double PAS_QTE = 0.1;

    /** Capacité de la trémie : un socle, plus le transport du parc multiplié par ce facteur. */
    private static final double TREMIE_SOCLE   = 2_000;
    private static final double TREMIE_SECONDES = 120;

    /** Rayon dans lequel un joueur présent fait animer un site… */
    private static final double RAYON_VUE = 128;
    /** …et rayon dans lequel la poussière est émise. */
    private static final double RAYON_POUSSIERE = 32;
    private static final long PLEIN_MS = 60_000;

    /** Prix d'achat d'un engin au niveau donné (0 si l'engin est inconnu). */
    public static long prix(int id, int niveau) {
        if (id < 0 || id >= NB) return 0;
        // The price is the base times 1.7 to the power of the level, so level 0 costs the base
        // price (chargeuse 20 000) and level 1 costs 34 000. Negative levels count as 0. Levels
        // above NIVEAU_MAX are not capped here.
        return Math.round(PRIX[id] * Math.pow(PAS_PRIX, Math.max(0, niveau)));
    }

    /** Le niveau d'un engin, borné à [0, NIVEAU_MAX] quoi qu'on y écrive. */
    private static int niv(int[] engins, int id) {
        // A null or short array, or an id outside [0, NB), reads as level 0, which every caller
        // treats as "no engine".
        if (engins == null || id < 0 || id >= NB || id >= engins.length) return 0;
        return Math.max(0, Math.min(NIVEAU_MAX, engins[id]));
    }

    /** L'apport d'un engin à un maillon au niveau donné. */
    public static double apport(int id, int etape, int niveau) {
        // Level 0 or below contributes nothing, so an unbought engine never counts toward a link.
        if (id < 0 || id >= NB || etape < 0 || etape >= ETAPES || niveau <= 0) return 0;
        double base = APPORT[id][etape];
        if (base <= 0) return 0;
        // Level 1 gives the table value. Each level above multiplies it by 1.55, up to NIVEAU_MAX.
        // For example, scarabee at level 3 gives 34 × 1.55² ≈ 81.7, and at level 10 about 34 ×
        // 51.6 ≈ 1756.
        return base * Math.pow(PAS_DEBIT, Math.min(niveau, NIVEAU_MAX) - 1);
    }

    /** Tout ce que produit un engin quand rien ne bloque : la somme de ses trois maillons. */
    public static double debit(int id, int niveau) {
        double s = 0;
        for (int e = 0; e < ETAPES; e++) s += apport(id, e, niveau);
        return s;
    }

    /** Ce que le parc fait passer à chaque maillon. */
    public static double[] chaine(int[] engins) {
        double[] c = new double[ETAPES];
        for (int i = 0; i < NB; i++) {
            int n = niv(engins, i);
            if (n <= 0) continue;
            // An engine can feed several links. At level 1 the croc adds 110 to abattage and 55 to
            // chargement.
            for (int e = 0; e < ETAPES; e++) c[e] += apport(i, e, n);
        }
        return c;
    }

    /** La chaîne d'un clan, chaque apport pondéré par la prime de son engin ([PeonEnginEntity.prime]). */
    public static double[] chaine(PeonState.Clan k) {
        double[] c = new double[ETAPES];
        if (k == null) return c;
        for (int i = 0; i < NB; i++) {
            int n = niv(k.engins, i);
            if (n <= 0) continue;
            // Unlike chaine(int[]), each contribution is scaled by the engine's bonus. Only the
            // debit, etape and tourne paths use this weighted chain.
            double prime = PeonEnginEntity.prime(k, i);
            for (int e = 0; e < ETAPES; e++) c[e] += apport(i, e, n) * prime;
        }
        return c;
    }

    /** Ce que la chaîne d'un clan fait passer dans un maillon. */
    public static double etape(PeonState.Clan k, int etape) {
        return etape >= 0 && etape < ETAPES ? chaine(k)[etape] : 0;
    }

    /** Le maillon faible d'une chaîne ; à égalité, le plus tôt dans la chaîne. */
    public static int maillon(double[] chaine) {
        int faible = 0;
        // The comparison is strict, so an earlier link wins ties. An all-zero chain reports
        // abattage (0).
        for (int e = 1; e < ETAPES; e++) if (chaine[e] < chaine[faible]) faible = e;
        return faible;
    }

    public static int maillon(int[] engins) { return maillon(chaine(engins)); }
    public static int maillon(PeonState.Clan k) { return maillon(chaine(k)); }

    /** Le premier maillon à débit nul ; −1 si la chaîne circule. */
    public static int rupture(double[] chaine) {
        // Any link at or below zero breaks the chain, so a fleet with only a chargeuse reports
        // abattage first.
        for (int e = 0; e < ETAPES; e++) if (chaine[e] <= 0) return e;
        return -1;
    }

    /** Le premier maillon à débit nul du parc d'un clan, primes non comprises. */
    public static int rupture(PeonState.Clan k) {
        // A null clan reports abattage as the missing link rather than −1.
        return k == null ? 0 : rupture(chaine(k.engins));
    }

    /** Le clan a au moins un engin et sa chaîne a un maillon à débit nul. */
    public static boolean rompue(PeonState.Clan k) {
        if (k == null) return false;
        boolean aQuelqueChose = false;
        // A clan with no engine at all is not counted as broken. It has simply not started.
        for (int i = 0; i < NB; i++) if (niv(k.engins, i) > 0) { aQuelqueChose = true; break; }
        // Breakage is judged on levels alone, without bonuses, to match what ditLaRupture
        // announces through rupture(k).
        return aQuelqueChose && rupture(chaine(k.engins)) >= 0;
    }

    /** Le débit du parc : celui de son maillon le plus faible. */
    public static double debit(PeonState.Clan k) {
        if (k == null) return 0;
        double[] c = chaine(k);
        return c[maillon(c)];
    }

    public static double debit(int[] engins) {
        double[] c = chaine(engins);
        return c[maillon(c)];
    }

    /** Le débit du parc d'un clan, primes non comprises. */
    private static double debitBrut(PeonState.Clan k) {
        return k == null ? 0 : debit(k.engins);
    }

    /** La capacité de la trémie d'un clan : le socle plus le transport du parc, primes non comprises. */
    public static double capacite(PeonState.Clan k) {
        if (k == null) return 0;
        // Bonuses are left out. With one tombereau at level 1 the capacity is 2 000 + 32 × 120 = 5
        // 840. At level 2 it is 2 000 + 49.6 × 120 = 7 952.
        return TREMIE_SOCLE + chaine(k.engins)[TRANSPORT] * TREMIE_SECONDES;
    }

    /** Niveau de précision du clan : le niveau de son croc. */
    public static int precision(PeonState.Clan k) {
        return k == null ? 0 : niv(k.engins, CROC);
    }

    /** La prime de quantité : +10 % par niveau de précision. */
    public static double primeQte(PeonState.Clan k) {
        // Precision is the croc level clamped to [0, 10], so the factor runs from 1.0 to 2.0.
        // Level 3 gives 1.3.
        return 1 + PAS_QTE * precision(k);
    }

    /** Le parc du clan tourne : il a un site et un débit. */
    public static boolean tourne(PeonState.Clan k) {
        return k != null && k.site >= 0 && debit(k) > 0;
    }

    /** La place restante de la trémie rapportée au débit (−1 sans débit, 0 si déjà pleine). */
    public static double avantSaturation(PeonState.Clan k) {
        if (k == null) return -1;
        double d = debit(k);
        if (d <= 0) return -1;
        double reste = capacite(k) - k.stock;
        // With capacity 5 840, stock 2 000 and throughput 30, this gives 3 840 / 30 = 128. Stock
        // above capacity yields 0, not a negative value.
        return reste <= 0 ? 0 : reste / d;
    }

    /**
     * Fait produire le parc depuis son dernier pas ({@code k.vu}) jusqu'à {@code maintenant}, au débit
     * du parc, sans dépasser la capacité de la trémie. Rend ce qui est entré dans la trémie.
     */
    public static double avance(PeonState.Clan k, long maintenant) {
        if (k == null) return 0;
        long ecoule = maintenant - k.vu;
        if (ecoule <= 0) return 0;
        k.vu = maintenant;
        double cap = capacite(k);
        // Le débit est par seconde ; un parc arrêté ou une trémie déjà pleine ne produit rien.
        if (!tourne(k) || k.stock >= cap) return 0;
        double avant = k.stock;
        k.stock = Math.min(cap, k.stock + debit(k) * ecoule / 1000.0);
        return k.stock - avant;
    }

    /** Chaque tick : une fois par seconde la production et les avis de chaque clan, puis l'animation des sites. */
    public static void tick(MinecraftServer server) {
        PeonState state = PeonState.get(server);
        long maintenant = System.currentTimeMillis();
        if (server.method_3780() % 20 == 0) {
            boolean produit = false;
            for (PeonState.Clan k : List.copyOf(state.clans.values())) {
                produit |= avance(k, maintenant) > 0;
                previensSiPleine(server, state, k);
                previensSiRompue(server, state, k);
            }
            if (produit) state.method_80();
        }
        anime(server, state, maintenant);
    }

    /** Les clans déjà prévenus que leur trémie est pleine. */
    private static final java.util.Set<Integer> PREVENUS = new java.util.HashSet<>();

    /**
     * Prévient une seule fois les membres d'un clan dont la trémie est pleine ; se réarme
     * quand le stock redescend.
     */
    private static void previensSiPleine(MinecraftServer server, PeonState state, PeonState.Clan k) {
        double cap = capacite(k);
        // Without a capacity there is nothing that can fill, and the set is left untouched.
        if (cap <= 0) return;
        // 0.5 de marge avant de se réarmer
        if (k.stock < cap - 0.5) { PREVENUS.remove(k.id); return; }
        // The set's add returns false once the clan is recorded, so members are told once per
        // filling. A full hopper on a clan that is not running is not recorded, so the warning
        // waits until it runs.
        if (tourne(k) && PREVENUS.add(k.id)) {
            for (var p : server.method_3760().method_14571()) {
                if (PeonNpcs.isNpc(p.method_5667())) continue;
                if (state.clanDe(p.method_5667()) != k) continue;
                Peon.avis(p, 3, "peon.engin.pleine", "", "peon.engin.pleine_sous", "");
            }
            return;
        }
    }

    /** Les clans déjà prévenus que leur chaîne est rompue. */
    private static final java.util.Set<Integer> ROMPUS = new java.util.HashSet<>();

    /**
     * Prévient une seule fois les membres d'un clan dont la chaîne est rompue ; se réarme
     * quand elle circule de nouveau.
     */
    private static void previensSiRompue(MinecraftServer server, PeonState state, PeonState.Clan k) {
        if (k.site >= 0 && rompue(k)) {
            // An already-warned clan stays silent until the chain runs again or it loses its site.
            if (!ROMPUS.add(k.id)) return;
            for (var p : server.method_3760().method_14571()) {
                if (PeonNpcs.isNpc(p.method_5667())) continue;
                if (state.clanDe(p.method_5667()) != k) continue;
                ditLaRupture(p, k);
            }
            return;
        }
        ROMPUS.remove(k.id);
    }

    /** Annonce au joueur le maillon qui manque. */
    private static void ditLaRupture(class_3222 p, PeonState.Clan k) {
        int manque = PeonEngins.rupture(k);
        // Both checks use the unweighted chain, so a clan found broken here always has a link to
        // name.
        if (manque < 0) return;
        Peon.avis(p, 3, "peon.engin.rompue", "", "peon.engin.rompue_" + PeonEngins.ETAPE_IDS[manque], "");
    }

    /** Pose (ou retrouve) sur le site du clan chacun des engins qu'il possède. */
    public static void pose(class_3218 w, PeonState.Clan k) {
        if (w == null || k == null || k.site < 0) return;
        for (int id = 0; id < NB; id++) if (niv(k.engins, id) > 0) PeonEnginEntity.pose(w, k, id);
    }

    /** L'instant de la dernière animation des sites. */
    private static long dernierAnime = 0;

    /**
     * Anime les engins des sites près desquels se trouve un joueur des carrières : travail
     * et poussière, au plus une fois tous les 3000 de [maintenant].
     */
    private static void anime(MinecraftServer server, PeonState state, long maintenant) {
        // Passes less than 3000 units of maintenant apart are skipped. The first pass always runs
        // because dernierAnime starts at 0.
        if (maintenant - dernierAnime < 3000) return;
        dernierAnime = maintenant;
        net.minecraft.class_3218 w = PeonCarrieres.ouvert();
        if (w == null) return;
        // les sites rendus dont la zone est éveillée perdent leurs engins
        videLesSitesRendus(w);
        java.util.List<class_3222> presents = new java.util.ArrayList<>();
        for (var p : server.method_3760().method_14571()) {
            if (PeonNpcs.isNpc(p.method_5667())) continue;
            if (p.method_51469() != w) continue;
            presents.add(p);
        }
        if (presents.isEmpty()) return;                // personne à qui montrer
        // The loop works on a copy of the clans, so changes to state.clans during the pass do not
        // disturb it.
        for (PeonState.Clan k : List.copyOf(state.clans.values())) {
            if (k.site < 0) continue;
            net.minecraft.class_2338 centre = tremie(k.site);
            if (centre == null) continue;
            if (!quelquUnPres(presents, centre, RAYON_VUE)) continue;
            pose(w, k);
            // actif : la chaîne tourne et la trémie n'est pas pleine
            boolean actif = tourne(k) && k.stock < capacite(k) - 0.5;
            // The bound guards against an engins array shorter than NB. Any positive raw level
            // counts here, with no clamping.
            for (int id = 0; id < Math.min(NB, k.engins.length); id++) {
                if (k.engins[id] <= 0) continue;
                PeonEnginEntity m = PeonEnginEntity.trouve(w, k.site, id);
                if (m == null) continue;
                m.travaille(actif);
                if (actif) poussiere(w, presents, m.method_24515());
            }
        }
    }

    private static boolean quelquUnPres(java.util.List<class_3222> qui, net.minecraft.class_2338 ou, double rayon) {
        // Compares squared distances to the block centre. A radius of 128 means 16 384.
        double r2 = rayon * rayon;
        for (var p : qui) {
            if (p.method_5649(ou.method_10263() + 0.5, ou.method_10264() + 0.5, ou.method_10260() + 0.5) <= r2) return true;
        }
        return false;
    }

    /** La poussière du bloc sous l'engin (de la pierre s'il n'y a que de l'air), si un joueur est assez près. */
    private static void poussiere(net.minecraft.class_3218 w, java.util.List<class_3222> presents, net.minecraft.class_2338 e) {
        if (!quelquUnPres(presents, e, RAYON_POUSSIERE)) return;
        net.minecraft.class_2680 sol = w.method_8320(e.method_10074());
        // Dust is never emitted from an air block. Stone is used instead.
        if (sol.method_26215()) sol = net.minecraft.class_2246.field_10340.method_9564();
        w.method_14199(new net.minecraft.class_2388(net.minecraft.class_2398.field_11217, sol),
                e.method_10263() + 0.5, e.method_10264() + 0.15, e.method_10260() + 0.5,
                6, 0.5, 0.05, 0.5, 0.02);
    }

    /** Les sites rendus dont les engins restent à retirer. */
    private static final java.util.Set<Integer> RENDUS =
            java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** Rend un site : ses engins seront retirés dès que sa zone est éveillée. */
    public static void rendSite(MinecraftServer server, int site) {
        if (site < 0) return;
        RENDUS.add(site);
        net.minecraft.class_3218 w = PeonCarrieres.ouvert();
        // Without an open world the site stays queued and is handled on a later anime pass.
        if (w != null) videLesSitesRendus(w);
    }

    /** Retire les engins de chaque site rendu dont la zone est éveillée, et l'enlève de la file. */
    private static void videLesSitesRendus(net.minecraft.class_3218 w) {
        if (RENDUS.isEmpty()) return;
        // The loop runs on a copy so entries can be removed while it goes. A site whose centre is
        // null or not fully awake stays queued.
        for (int site : java.util.List.copyOf(RENDUS)) {
            net.minecraft.class_2338 c = centre(site);
            if (c == null || !siteEveille(w, c)) continue;
            PeonEnginEntity.retire(w, site);
            RENDUS.remove(site);
        }
    }

    /** Le site est éveillé quand son centre et ses quatre coins (à 48 blocs) le sont. */
    private static boolean siteEveille(net.minecraft.class_3218 w, net.minecraft.class_2338 c) {
        // The centre and four corners at ±48 blocks on x and z must all be awake, so engines
        // anywhere in that square can be found and removed.
        int r = 48;
        return PeonGeants.zoneEveillee(w, c.method_10263(), c.method_10260())
                && PeonGeants.zoneEveillee(w, c.method_10263() - r, c.method_10260() - r)
                && PeonGeants.zoneEveillee(w, c.method_10263() + r, c.method_10260() - r)
                && PeonGeants.zoneEveillee(w, c.method_10263() - r, c.method_10260() + r)
                && PeonGeants.zoneEveillee(w, c.method_10263() + r, c.method_10260() + r);
    }

    /** Le chef achète (ou monte d'un niveau) l'engin {@code id}, payé sur le trésor du clan. */
    public static boolean achete(class_3222 p, int id) {
        PeonState.Clan k = PeonClans.clanDe(p);
        if (k == null) return refuse(p, "peon.engin.sans_clan_ecran");
        if (!PeonClans.estChef(k, p.method_5667())) return refuse(p, "peon.engin.bouton_chef");
        if (id < 0 || id >= NB) return false;
        int n = niv(k.engins, id);
        if (n >= NIVEAU_MAX) return refuse(p, "peon.engin.bouton_max");
        long cout = prix(id, n);
        // The same tolerance as the screen, so a treasury equal to the price is enough.
        if (k.tresor + 1e-9 < cout) {
            PeonSons.refus(p);
            Peon.avis(p, 3, "peon.engin.bouton_manque", PeonEconomy.fmt(cout - k.tresor), "", "");
            return false;
        }
        // ce qui est déjà sorti l'a été à l'ancien débit
        avance(k, System.currentTimeMillis());
        k.tresor -= cout;
        k.engins[id] = n + 1;
        PeonState.get(p.field_13995).method_80();
        PeonSons.cadeau(p);
        Peon.avis(p, 0, n == 0 ? "peon.engin.achete" : "peon.engin.ameliore", String.valueOf(n + 1),
                "peon.engin." + IDS[id], "");
        // l'engin neuf paraît sur le site si sa zone est éveillée
        pose(PeonCarrieres.ouvert(), k);
        return true;
    }

    /** Vide la trémie du clan dans la caisse du joueur, à portée de la trémie de son site. */
    public static boolean vide(class_3222 p) {
        PeonState.Clan k = PeonClans.clanDe(p);
        if (k == null) return refuse(p, "peon.engin.sans_clan_ecran");
        if (k.site < 0) return refuse(p, "peon.engin.sans_site");
        net.minecraft.class_3218 w = p.method_51469();
        net.minecraft.class_2338 t = tremie(k.site);
        // Douze blocs autour de la trémie : assez pour un clic sur la coque à bout de bras.
        if (!estCarrieres(w) || p.method_5649(t.method_10263() + 2.5, t.method_10264(), t.method_10260() + 2.5) > 144)
            return refuse(p, "peon.engin.loin");
        long maintenant = System.currentTimeMillis();
        avance(k, maintenant);                  // on vide tout ce qui est DEJA sorti
        double n = Math.floor(k.stock);
        if (n < 1) return refuse(p, "peon.engin.tremie_vide");
        k.stock -= n;
        k.vide = maintenant;
        // the full warning is re-armed for the next fill
        PREVENUS.remove(k.id);
        PeonState state = PeonState.get(p.field_13995);
        PeonState.Mine m = state.of(p.method_5667());
        m.cash += n;
        m.totalEarned += n;
        state.method_80();
        PeonSons.vente(w, t);
        w.method_14199(PeonParticules.ECLAT, t.method_10263() + 2.5, t.method_10264() + 2.0, t.method_10260() + 2.5,
                26, 0.8, 0.5, 0.8, 0.14);
        Peon.avis(p, 0, "peon.engin.vide", PeonEconomy.fmt(n), "peon.engin.vide_sous", "");
        return true;
    }

    /** À la connexion : la trémie du clan, pleine ou non vide, et la chaîne rompue. */
    public static void connexion(class_3222 p) {
        PeonState.Clan k = PeonClans.clanDe(p);
        if (k == null || k.site < 0) return;
        avance(k, System.currentTimeMillis());
        if (rompue(k)) ditLaRupture(p, k);
        else if (k.stock >= capacite(k) - 0.5) Peon.avis(p, 3, "peon.engin.pleine", "", "peon.engin.pleine_sous", "");
        else if (k.stock >= 1)
            Peon.avis(p, 1, "peon.engin.attend", PeonEconomy.fmt(k.stock), "peon.engin.attend_sous", "");
    }

    private static net.minecraft.class_2338 tremie(int ancre) {
        return PeonCarrieres.tremie(ancre);
    }

    private static net.minecraft.class_2338 centre(int ancre) {
        return PeonCarrieres.centre(ancre);
    }

    private static boolean estCarrieres(net.minecraft.class_3218 w) {
        return w != null && w == PeonCarrieres.ouvert();
    }

    private static boolean refuse(class_3222 p, String cle) {
        PeonSons.refus(p);
        Peon.avis(p, 3, cle, "", "", "");
        return false;
    }
}
