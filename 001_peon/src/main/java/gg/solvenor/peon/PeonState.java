/*
 * Holds the whole economic state of players and clans as one saved object: one Mine per player
 * UUID, one Clan per integer id, plus world-wide counters for the built alley, removed bots, the
 * clan id sequence and the shared seam. get fetches the instance stored under "peon_mines" through
 * TYPE, which builds an empty state or rebuilds a saved one with fromNbt. method_75 writes the
 * same fields back under matching keys. Mine.step advances one mine's production, lifting and
 * selling for a time slice, and doPrestige resets its production chain; helpers that change the
 * maps or the id sequence call method_80 afterwards.
 */
package gg.solvenor.peon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * Tout l'état économique des joueurs et des clans, persisté dans l'overworld.
 */
public class PeonState extends class_18 {

    /**
     * Per-player mine state, with every field public and mutable; step and doPrestige hold its
     * only logic, while plot, clan, tutorial, shop, quest and contract fields are plain data.
     */
    public static class Mine {
        /**
         * Spendable money: step adds sold ore to it, and both the constructor and doPrestige set
         * it to 150 (plus any third kept on prestige).
         */
        public double cash;
        /**
         * Lifetime sales: step adds the same amount it adds to cash, and doPrestige leaves it
         * untouched.
         */
        public double totalEarned;
        /**
         * oublieLesVides treats a mine with clicks of 0 or less as never used and deletes it
         * unless the player is spared.
         */
        public long clicks;

        /**
         * Level of each of the 8 shafts; a level of 0 or less makes step skip that shaft for both
         * production and overflow, and the constructor and doPrestige open only shaft 0 at level
         * 1.
         */
        public int[] shafts = new int[8];
        /**
         * Ore waiting at each shaft: step raises it up to that shaft's cap and the lift drains it
         * in index order.
         */
        public double[] shaftOre = new double[8];
        public int[] pickTier = new int[8];
        public int[] speedLvl = new int[8];
        public int elevatorLvl = 0;
        public int warehouseLvl = 0;
        /**
         * Ore already lifted but not yet sold; step adds at most the free room below
         * PeonTreuil.cap and sells out of it.
         */
        public double elevatorBuffer;

        public long lastSeenMs;
        public int friche;
        /** Position bloc de la mine construite (0 = pas encore construite). */
        public long minePos;
        /** Numéro de parcelle dans l'allée (-1 = non attribuée). */
        public int plot = -1;
        /** Clan (clans.id) ; -1 = sans clan. */
        public int clan = -1;
        public int pioche = 0;
        public long dernierKit;
        public long boostFin;
        public int etape;
        /** Dernière étape déjà payée. */
        public int tutoPaye;
        public int style;
        /** Numéro de parcelle de la maison du joueur (-1 = pas de maison). */
        public int maison = -1;
        /** Décoration posée. */
        public boolean deco;
        /** Outil débloqué de la mine. */
        public int outil;
        /** Familles ouvertes. */
        public int familles;
        /** Niveau acheté par talent de l'arbre (0 … 5). */
        public int[] arbre = new int[15];
        /** Sommes dépensées, par poste. */
        public double[] depense = new double[5];
        /** Nombre de prestiges (0 = jamais). */
        public int prestige;
        /** Jours consécutifs de connexion. */
        public int streak;
        /** Dernier jour où le don a été pris. */
        public long lastDailyDay;
        /** Quêtes du jour. */
        public final java.util.List<PeonQuetes.Quete> quetes = new java.util.ArrayList<>();
        public int quetesFaites;
        /** Sac à dos : minerai -> nombre de pépites. */
        public final java.util.Map<String, Integer> butin = new java.util.LinkedHashMap<>();
        /**
         * Not written by method_75, so every new or loaded mine starts with it set to true.
         */
        public boolean butinSale = true;
        /** Coffres stockés, fins du bidon et de la chance en cours. */
        public int coffres = 0;
        /**
         * bidonFin is compared with System.currentTimeMillis in step, so it holds an end time in
         * epoch milliseconds; while it lies in the future, production runs 1.5 times faster.
         */
        public long bidonFin = 0L, chanceFin = 0L;
        /**
         * When set at prestige time, a third of cash is kept; doPrestige then clears it, as it
         * does sceau.
         */
        public boolean coffreFort = false;
        public boolean sceau = false;
        public boolean boussole = false;
        /** Niveau de chaque poste de l'atelier. */
        public int[] atelier = new int[PeonAtelier.NB];
        /** Mode du treuil (2 = le trop-plein est retiré des puits). */
        public int treuilMode = 0;
        /** Lot de l'auto-vente. */
        public int lot = 1;
        /** Niveau d'automatisation de la vente. */
        public int autoVente = 0;
        /** Dernier jour de génération des contrats. */
        public long jourContrats = 0L;
        /** Avancement des contrats du jour. */
        public int[] contratFait = new int[3];
        /** Contrats pris. */
        public boolean[] contratPris = new boolean[3];
        public double mana;
        /** Rang atteint. */
        public int rang;
        /** Jour du dernier troc, et montant versé ce jour-là. */
        public long trocJour;
        public double trocVerse;
        /** Points de grade cumulés. */
        public long gradePoints;
        public double gradeReste;
        public long effortFin;
        public long effortPret;
        public boolean veineFaite;
        public int permisDemande;
        /** Foreuse posée. */
        public boolean foreuse;
        /**
         * Drill hopper contents by key; saved as a compound of int values under "foreuse_tremie"
         * and rebuilt key by key on load.
         */
        public final java.util.Map<String, Integer> foreuseTremie = new java.util.LinkedHashMap<>();
        public long foreuseVu;
        /** L'introduction a déjà été jouée. */
        public boolean intro = false;

        /** A-t-il une mine construite ? */
        public boolean built() { return minePos != 0L; }

        /**
         * Starting layout for a new player and for statues: shaft 0 at level 1, elevator and
         * warehouse at level 1, and 150 cash. fromNbt also starts from this layout and then
         * overwrites the saved fields.
         */
        public Mine() {
            shafts[0] = 1;
            elevatorLvl = 1;
            warehouseLvl = 1;
            cash = 150.0; // coup de pouce de départ
        }

        /** Rachète la mine : +1 prestige, cash de départ, puits et niveaux remis à zéro. */
        public void doPrestige() {
            // Only the production chain is reset: totals, clicks, loot, tree, workshop, quests,
            // clan and plot all survive. Example: with coffreFort set and 900 cash, garde is 300,
            // so cash becomes 450.
            prestige++;
            // Coffre fort : le tiers du cash survit au rachat.
            double garde = coffreFort ? cash / 3.0 : 0;
            coffreFort = false;
            sceau = false;
            cash = 150 + garde;
            // Fresh arrays replace the old ones, so a reference kept to a previous array no longer
            // reflects the mine.
            shafts = new int[8];
            shafts[0] = 1;
            shaftOre = new double[8];
            pickTier = new int[8];
            speedLvl = new int[8];
            elevatorLvl = 1;
            warehouseLvl = 1;
            elevatorBuffer = 0;
        }

        /** Avance la mine de dt. */
        public void step(double dt) {
            // Production multiplier: the prestige factor, times 1.5 under an active oil can. The
            // workshop and grade bonus in equipe scale the rate but not the cap.
            double mult = PeonEconomy.prestigeMult(prestige);
            // Bidon d'huile : +50 % de cadence.
            if (bidonFin > System.currentTimeMillis()) mult *= 1.5;
            double equipe = PeonAtelier.equipe(this) * PeonGrades.bonus(this);
            for (int i = 0; i < shafts.length; i++) {
                if (shafts[i] <= 0) continue;
                // Each open shaft gains fullProd times mult, equipe and dt, clipped to shaftCap
                // scaled by mult and pickMult. Example: rate 2, mult 1, equipe 1, dt 5 and 4 ore
                // already present with a cap of 10 give min(14, 10) = 10.
                shaftOre[i] = Math.min(shaftOre[i]
                        + PeonEconomy.fullProd(i, shafts[i], pickTier[i], speedLvl[i]) * mult * equipe * dt,
                        PeonEconomy.shaftCap(i, shafts[i]) * mult * PeonEconomy.pickMult(pickTier[i]));
            }
            // The lift moves at most debit times dt and never more than the free room in the
            // buffer; a negative room, when the buffer exceeds the cap, is treated as 0 so nothing
            // is lifted.
            double lift = PeonTreuil.debit(this) * dt;
            double room = PeonTreuil.cap(this) - elevatorBuffer;
            lift = Math.min(lift, Math.max(0, room));
            // Shafts are emptied in index order, so low shafts are drained first and later shafts
            // get only the lift left over. Example: a lift of 5 with 3 ore in shaft 0 and 4 in
            // shaft 1 takes 3 then 2, leaving 2 in shaft 1.
            for (int i = 0; i < shafts.length && lift > 0; i++) {
                double take = Math.min(lift, shaftOre[i]);
                shaftOre[i] -= take;
                elevatorBuffer += take;
                lift -= take;
            }
            // Monte-charge plein : ce qui aurait été levé part en débordement ;
            // en mode 2, il est aussi retiré des puits.
            if (PeonTreuil.debit(this) * dt >= room) {
                double trop = 0.0;
                for (int i = 0; i < shafts.length; i++) {
                    if (shafts[i] <= 0) continue;
                    // Each open shaft contributes at most debit times dt out of what remains after
                    // lifting; the total goes to PeonTreuil.debordement, and with treuilMode 2 the
                    // same amount is also removed from the shaft.
                    double part = Math.min(shaftOre[i], PeonTreuil.debit(this) * dt);
                    trop += part;
                    if (treuilMode == 2) shaftOre[i] -= part;
                }
                PeonTreuil.debordement(this, trop);
            }
            // Sales are limited both by vente times dt and by the buffer, so cash never grows by
            // more than the buffer held; the amount is counted in both cash and totalEarned.
            double sold = Math.min(PeonTreuil.vente(this) * dt, elevatorBuffer);
            elevatorBuffer -= sold;
            cash += sold;
            totalEarned += sold;
        }
    }

    /**
     * A clan stored by id in clans; clanDe checks membership against chef and membres, and a site
     * of -1 means no site, which prochainSiteLibre skips when it collects the taken sites.
     */
    public static final class Clan {
        public int id;
        /**
         * Defaults to empty, and method_75 writes a null name as empty.
         */
        public String nom = "";
        public int teinte = 0;
        public UUID chef;
        /**
         * Null entries are skipped on save.
         */
        public final List<UUID> membres = new ArrayList<>();
        /** Trésor commun. */
        public double tresor;
        /** Numéro de site attribué ; -1 = pas de site. */
        public int site = -1;
        /** Date de fondation. */
        public long fonde;
        /** Niveau des engins partagés. */
        public final int[] engins = new int[5];
        /** Baies creusées. */
        public final int[] creuse = new int[8];
        /** Stock commun. */
        public double stock;
        public long vide;
        public long vu;
    }

    /**
     * Clans by id; fromNbt stores each under its saved id, so if two saved clans share an id, only
     * the last one read is kept.
     */
    public final Map<Integer, Clan> clans = new HashMap<>();
    /**
     * Player mines by UUID; of adds missing entries and oublieLesVides removes unused ones.
     */
    public final Map<UUID, Mine> mines = new HashMap<>();

    /** Allée déjà bâtie ; -1 = aucune. */
    public int alleeBatie = -1;
    /** Nombre de bots effacés. */
    public int botsEffaces = 0;
    /** Prochain identifiant de clan à attribuer (auto-incrémenté). */
    public int prochainClan = 0;

    /** Oublie les mines jamais cliquées ; renvoie le nombre oublié. */
    public int oublieLesVides() { return oublieLesVides(java.util.Set.of()); }

    /** Comme ci-dessus, en épargnant les joueurs donnés. */
    public int oublieLesVides(java.util.Set<UUID> epargnes) {
        // Counts the removals by comparing sizes before and after removeIf, and calls method_80
        // only when at least one mine went. Example: 10 mines, 3 without clicks, one of those
        // spared: 2 are removed and 2 is returned.
        int avant = mines.size();
        mines.entrySet().removeIf(e -> !epargnes.contains(e.getKey()) && e.getValue().clicks <= 0);
        int n = avant - mines.size();
        if (n > 0) method_80();
        return n;
    }

    /** Le filon du monde (seuil global). */
    public long jourFilon = 0L;
    public int tierFilon = 0;
    public double cumulFilon = 0;
    public double objectifFilon = 0;
    public boolean filonFait = false;

    /**
     * Pairs the no-argument constructor, for a world without saved data, with fromNbt for a saved
     * one; get uses it to look up the shared instance.
     */
    public static final class_18.class_8645<PeonState> TYPE = new class_18.class_8645<>(PeonState::new, PeonState::fromNbt, null);

    public static PeonState get(MinecraftServer server) {
        // The state is kept under the name "peon_mines" in the storage reached from method_30002,
        // so all callers on one server share a single instance.
        return server.method_30002().method_17983().method_17924(TYPE, "peon_mines");
    }

    public Mine of(UUID id) {
        // Une statue du podium n'a pas de mine persistée.
        if (PeonPodium.estStatue(id)) return new Mine();
        // computeIfAbsent stores the new Mine, so merely looking up a player creates a persisted
        // entry with the constructor defaults; oublieLesVides drops it later if clicks stays at 0.
        return mines.computeIfAbsent(id, u -> new Mine());
    }

    /** Clan d'un joueur (le sien, chef ou membre), null s'il n'en a pas. */
    public Clan clanDe(UUID joueur) {
        if (joueur == null) return null;
        // Linear scan over all clans: the first clan naming the player as chef or member wins, and
        // HashMap iteration order decides if the player appears in several.
        for (Clan k : clans.values()) if (joueur.equals(k.chef) || k.membres.contains(joueur)) return k;
        return null;
    }

    /** Clan par identifiant, null si absent. */
    public Clan clan(int id) {
        // Negative ids, including the -1 used for no clan, return null without a lookup.
        return id < 0 ? null : clans.get(id);
    }

    /** Prochain identifiant de clan libre (séquence persistée). */
    public int prochainIdClan() {
        // Post-increment returns the current value and advances the counter; method_80 follows so
        // the advanced sequence is saved. Example: with prochainClan at 4, this returns 4 and
        // leaves 5.
        int id = prochainClan++;
        method_80();
        return id;
    }

    /** Premier numéro de site non attribué, parmi les clans. */
    public int prochainSiteLibre() {
        // Collects every taken non-negative site, then returns the smallest free one counting up
        // from 0. Example: with sites 0, 1 and 3 taken it returns 2; with no clans it returns 0.
        Set<Integer> pris = new HashSet<>();
        for (Clan k : clans.values()) if (k.site >= 0) pris.add(k.site);
        int site = 0;
        while (pris.contains(site)) site++;
        return site;
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 lookup) {
        // Top-level counters are written first, then one compound per mine under "mines", one per
        // clan under "clans", and finally the seam fields; fromNbt reads the same keys.
        nbt.method_10569("allee_batie", alleeBatie);
        nbt.method_10569("bots_effaces", botsEffaces);
        nbt.method_10569("prochain_clan", prochainClan);
        class_2499 list = new class_2499();
        mines.forEach((id, m) -> {
            class_2487 c = new class_2487();
            // The player UUID is stored inside each entry, and fromNbt uses it as the key when
            // rebuilding the mines map.
            c.method_25927("id", id);
            c.method_10549("cash", m.cash);
            c.method_10549("total", m.totalEarned);
            c.method_10544("clicks", m.clicks);
            c.method_10539("shafts", m.shafts);
            c.method_10539("pick", m.pickTier);
            c.method_10539("speed", m.speedLvl);
            // Shaft ore is written as a list with one compound per shaft index, each holding a
            // single double under "v".
            class_2499 ores = new class_2499();
            for (double o : m.shaftOre) {
                class_2487 oc = new class_2487();
                oc.method_10549("v", o);
                ores.add(oc);
            }
            c.method_10566("ores", ores);
            c.method_10569("elev", m.elevatorLvl);
            c.method_10569("ware", m.warehouseLvl);
            c.method_10549("buf", m.elevatorBuffer);
            c.method_10544("seen", m.lastSeenMs);
            c.method_10569("friche", m.friche);
            c.method_10544("minePos", m.minePos);
            c.method_10569("plot", m.plot);
            c.method_10569("clan", m.clan);
            c.method_10569("pioche", m.pioche);
            c.method_10544("kit", m.dernierKit);
            c.method_10544("boost", m.boostFin);
            c.method_10569("etape", m.etape);
            c.method_10569("tuto_paye", m.tutoPaye);
            c.method_10569("style", m.style);
            c.method_10569("maison", m.maison);
            c.method_10556("deco", m.deco);
            c.method_10569("outil", m.outil);
            c.method_10569("familles", m.familles);
            c.method_10539("arbre", m.arbre);
            // The spending array is flattened into the keys depense0 to depense4, one per index.
            for (int f = 0; f < m.depense.length; f++) c.method_10549("depense" + f, m.depense[f]);
            c.method_10569("prestige", m.prestige);
            c.method_10569("streak", m.streak);
            c.method_10544("daily", m.lastDailyDay);
            class_2487 sac = new class_2487();
            m.butin.forEach(sac::method_10569);
            c.method_10566("butin", sac);
            // Quest fields are written by PeonQuetes.ecris and must match what PeonQuetes.lis
            // reads back.
            PeonQuetes.ecris(c, m);
            c.method_10569("coffres", m.coffres);
            c.method_10544("bidon", m.bidonFin);
            c.method_10544("chance", m.chanceFin);
            c.method_10556("coffrefort", m.coffreFort);
            c.method_10556("sceau", m.sceau);
            c.method_10556("boussole", m.boussole);
            c.method_10556("veine", m.veineFaite);
            c.method_10539("atelier", m.atelier);
            c.method_10569("treuilMode", m.treuilMode);
            c.method_10569("lot", m.lot);
            c.method_10569("autoVente", m.autoVente);
            c.method_10544("jourContrats", m.jourContrats);
            c.method_10539("contratFait", m.contratFait);
            // The three contract flags are packed as bytes, 1 for taken and 0 otherwise.
            byte[] pris = new byte[3];
            for (int i = 0; i < 3; i++) pris[i] = (byte) (m.contratPris[i] ? 1 : 0);
            c.method_10570("contratPris", pris);
            c.method_10544("gradePoints", m.gradePoints);
            c.method_10549("mana", m.mana);
            c.method_10569("rang", m.rang);
            c.method_10544("trocJour", m.trocJour);
            c.method_10549("trocVerse", m.trocVerse);
            c.method_10549("gradeReste", m.gradeReste);
            c.method_10544("effortPret", m.effortPret);
            c.method_10556("foreuse", m.foreuse);
            class_2487 tr = new class_2487();
            m.foreuseTremie.forEach(tr::method_10569);
            c.method_10566("foreuse_tremie", tr);
            c.method_10544("foreuse_vu", m.foreuseVu);
            c.method_10556("intro", m.intro);
            list.add(c);
        });
        nbt.method_10566("mines", list);
        class_2499 clis = new class_2499();
        clans.forEach((id, k) -> {
            class_2487 cc = new class_2487();
            cc.method_10569("id", k.id);
            cc.method_10582("nom", k.nom == null ? "" : k.nom);
            cc.method_10569("teinte", k.teinte);
            // chef is written only when present, so fromNbt leaves it null when the key is
            // missing.
            if (k.chef != null) cc.method_10566("chef", class_2512.method_25929(k.chef));
            class_2499 mem = new class_2499();
            for (UUID u : k.membres) if (u != null) mem.add(class_2512.method_25929(u));
            cc.method_10566("membres", mem);
            cc.method_10549("tresor", k.tresor);
            cc.method_10569("site", k.site);
            cc.method_10544("fonde", k.fonde);
            cc.method_10539("engins", k.engins);
            // The creuse array is saved under the key "baies".
            cc.method_10539("baies", k.creuse);
            cc.method_10549("stock", k.stock);
            cc.method_10544("vide", k.vide);
            cc.method_10544("vu", k.vu);
            clis.add(cc);
        });
        nbt.method_10566("clans", clis);
        nbt.method_10544("jourFilon", jourFilon);
        nbt.method_10569("tierFilon", tierFilon);
        nbt.method_10549("cumulFilon", cumulFilon);
        nbt.method_10549("objectifFilon", objectifFilon);
        nbt.method_10556("filonFait", filonFait);
        return nbt;
    }

    public static PeonState fromNbt(class_2487 nbt, class_7225.class_7874 lookup) {
        PeonState s = new PeonState();
        // Keys tested with method_10545 fall back to the defaults the fields have in code, such as
        // -1 for the built alley and 0 for the clan sequence.
        s.alleeBatie = nbt.method_10545("allee_batie") ? nbt.method_10550("allee_batie") : -1;
        s.botsEffaces = nbt.method_10550("bots_effaces");
        s.prochainClan = nbt.method_10545("prochain_clan") ? nbt.method_10550("prochain_clan") : 0;
        s.jourFilon = nbt.method_10537("jourFilon");
        s.tierFilon = nbt.method_10550("tierFilon");
        s.cumulFilon = nbt.method_10574("cumulFilon");
        s.objectifFilon = nbt.method_10574("objectifFilon");
        s.filonFait = nbt.method_10577("filonFait");
        for (var e : nbt.method_10554("mines", 10)) {
            class_2487 c = (class_2487) e;
            // Each mine starts from the constructor, so any array slot not covered by saved data
            // keeps its default, including shaft 0 at level 1 when the saved shafts array is
            // empty.
            Mine m = new Mine();
            m.cash = c.method_10574("cash");
            m.totalEarned = c.method_10574("total");
            m.clicks = c.method_10537("clicks");
            int[] sh = c.method_10561("shafts");
            // Saved arrays are copied only up to the shorter of the two lengths: extra saved
            // entries are dropped and missing ones keep their defaults.
            System.arraycopy(sh, 0, m.shafts, 0, Math.min(sh.length, m.shafts.length));
            int[] pk = c.method_10561("pick");
            System.arraycopy(pk, 0, m.pickTier, 0, Math.min(pk.length, m.pickTier.length));
            int[] sp = c.method_10561("speed");
            System.arraycopy(sp, 0, m.speedLvl, 0, Math.min(sp.length, m.speedLvl.length));
            class_2499 ores = c.method_10554("ores", 10);
            for (int i = 0; i < Math.min(ores.size(), m.shaftOre.length); i++) m.shaftOre[i] = ores.method_10602(i).method_10574("v");
            m.elevatorLvl = c.method_10550("elev");
            m.warehouseLvl = c.method_10550("ware");
            m.elevatorBuffer = c.method_10574("buf");
            m.lastSeenMs = c.method_10537("seen");
            m.friche = c.method_10550("friche");
            m.minePos = c.method_10537("minePos");
            m.plot = c.method_10545("plot") ? c.method_10550("plot") : -1;
            m.clan = c.method_10545("clan") ? c.method_10550("clan") : -1;
            m.pioche = c.method_10550("pioche");
            m.dernierKit = c.method_10537("kit");
            m.boostFin = c.method_10537("boost");
            m.etape = c.method_10550("etape");
            // Without tuto_paye, every step up to the current etape counts as already paid, so
            // none of them is paid again.
            m.tutoPaye = c.method_10545("tuto_paye") ? c.method_10550("tuto_paye") : m.etape; // ancien monde : déjà payé
            m.style = c.method_10550("style");
            m.maison = c.method_10545("maison") ? c.method_10550("maison") : -1;
            m.deco = c.method_10577("deco");
            m.outil = c.method_10550("outil");
            m.familles = c.method_10550("familles");
            int[] ar = c.method_10561("arbre");
            // Tree levels are clamped into 0 to 5 on load. Example: a saved 7 becomes 5 and a
            // saved -2 becomes 0.
            for (int i = 0; i < Math.min(ar.length, m.arbre.length); i++) m.arbre[i] = Math.max(0, Math.min(5, ar[i]));
            for (int f = 0; f < m.depense.length; f++) m.depense[f] = c.method_10574("depense" + f);
            class_2487 sac = c.method_10562("butin");
            for (String k : sac.method_10541()) m.butin.put(k, sac.method_10550(k));
            PeonQuetes.lis(c, m);
            m.coffres = c.method_10550("coffres");
            m.bidonFin = c.method_10537("bidon");
            m.chanceFin = c.method_10537("chance");
            m.coffreFort = c.method_10577("coffrefort");
            m.sceau = c.method_10577("sceau");
            m.veineFaite = c.method_10577("veine");
            int[] at = c.method_10561("atelier");
            m.treuilMode = c.method_10550("treuilMode");
            // lot falls back to 1 when absent, matching its field default rather than 0.
            m.lot = c.method_10545("lot") ? c.method_10550("lot") : 1;
            m.autoVente = c.method_10550("autoVente");
            m.jourContrats = c.method_10537("jourContrats");
            int[] cf = c.method_10561("contratFait");
            // Contract arrays are always rebuilt at size 3, whatever length was saved.
            m.contratFait = new int[3];
            System.arraycopy(cf, 0, m.contratFait, 0, Math.min(cf.length, 3));
            byte[] cp = c.method_10547("contratPris");
            m.contratPris = new boolean[3];
            for (int i = 0; i < Math.min(cp.length, 3); i++) m.contratPris[i] = cp[i] != 0;
            m.gradePoints = c.method_10537("gradePoints");
            m.mana = c.method_10545("mana") ? c.method_10574("mana") : 0;
            m.rang = c.method_10545("rang") ? c.method_10550("rang") : 0;
            m.trocJour = c.method_10537("trocJour");
            m.trocVerse = c.method_10574("trocVerse");
            m.gradeReste = c.method_10574("gradeReste");
            m.effortPret = c.method_10537("effortPret");
            m.foreuse = c.method_10577("foreuse");
            class_2487 tr = c.method_10562("foreuse_tremie");
            for (String k : tr.method_10541()) m.foreuseTremie.put(k, tr.method_10550(k));
            m.foreuseVu = c.method_10537("foreuse_vu");
            // Sans clé (sauvegarde ancienne) : l'introduction compte comme faite.
            m.intro = !c.method_10545("intro") || c.method_10577("intro");
            // Table plus courte : les postes restants gardent le niveau 0.
            m.atelier = new int[PeonAtelier.NB];
            // at was read earlier; copying it into a fresh array of PeonAtelier.NB slots also
            // drops any extra saved entries.
            System.arraycopy(at, 0, m.atelier, 0, Math.min(at.length, PeonAtelier.NB));
            m.boussole = c.method_10577("boussole");
            m.prestige = c.method_10550("prestige");
            m.streak = c.method_10550("streak");
            m.lastDailyDay = c.method_10537("daily");
            // The entry is keyed by the UUID saved under "id"; a later entry with the same UUID
            // replaces an earlier one.
            s.mines.put(c.method_25926("id"), m);
        }
        for (var e : nbt.method_10554("clans", 10)) {
            class_2487 cc = (class_2487) e;
            Clan k = new Clan();
            k.id = cc.method_10550("id");
            // Missing optional clan keys fall back to the field defaults: an empty name, tint 0,
            // no site (-1), and zero treasury and stock.
            k.nom = cc.method_10545("nom") ? cc.method_10558("nom") : "";
            k.teinte = cc.method_10545("teinte") ? cc.method_10550("teinte") : 0;
            if (cc.method_10545("chef")) k.chef = class_2512.method_25930(cc.method_10580("chef"));
            // Members are appended in saved order to the list the Clan starts with, which is
            // empty.
            for (var u : cc.method_10554("membres", 11)) k.membres.add(class_2512.method_25930(u));
            k.tresor = cc.method_10545("tresor") ? cc.method_10574("tresor") : 0.0;
            k.site = cc.method_10545("site") ? cc.method_10550("site") : -1;
            k.fonde = cc.method_10545("fonde") ? cc.method_10537("fonde") : 0L;
            int[] en = cc.method_10561("engins");
            System.arraycopy(en, 0, k.engins, 0, Math.min(en.length, k.engins.length));
            // baies is read only when present; otherwise an empty array leaves every bay at 0.
            int[] ba = cc.method_10545("baies") ? cc.method_10561("baies") : new int[0];
            System.arraycopy(ba, 0, k.creuse, 0, Math.min(ba.length, k.creuse.length));
            k.stock = cc.method_10545("stock") ? cc.method_10574("stock") : 0.0;
            k.vide = cc.method_10545("vide") ? cc.method_10537("vide") : 0L;
            k.vu = cc.method_10545("vu") ? cc.method_10537("vu") : 0L;
            s.clans.put(k.id, k);
        }
        // Reprend la séquence après les identifiants existants.
        for (int id : s.clans.keySet()) s.prochainClan = Math.max(s.prochainClan, id + 1);
        // The sequence has already been raised past the highest saved id. Example: a saved
        // prochain_clan of 2 with clans 0 and 4 becomes 5.
        return s;
    }

    /** Toujours sauvegardé. */
    @Override
    public boolean method_79() {
        return true;
    }
}
