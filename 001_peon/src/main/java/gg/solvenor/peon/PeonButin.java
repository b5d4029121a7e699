/*
 * Manages a mine's loot bag, its chests and the loot rolled by mining hits. Every entry is
 * described by a Fiche: ores have a tier and a base value that scales with revenue, while objects
 * have no value and are used rather than sold. Changes go through ajoute, recoit or consomme,
 * which set butinSale, and envoyer later sends the whole bag and clears that flag. Random draws
 * pick ores from a three-tier window and objects from a weight table.
 */
package gg.solvenor.peon;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_2338;
import net.minecraft.class_3222;

/**
 * Le sac à dos (Mine.butin : id → nombre) et les coffres. Les minerais se vendent (prime de rang comprise),
 * les objets (outil = true) s'utilisent et ne partent jamais au wagon ni au troqueur.
 */
public final class PeonButin {
    private PeonButin() {}

    /** Une sorte de butin : palier de minerai (0 … 7), valeur de base d'une pièce, objet utilisable ou non. */
    public record Fiche(String id, int palier, double valeur, boolean outil) {}

    /**
     * Insertion order matters: ores are added by rising tier, so minerais lists them lowest first
     * and the last one is the best.
     */
    private static final Map<String, Fiche> FICHES = new LinkedHashMap<>();
    private static void minerai(String id, int palier, double valeur) { FICHES.put(id, new Fiche(id, palier, valeur, false)); }
    static {
        minerai("charbon", 0, 4); minerai("cuivre", 1, 6); minerai("fer", 2, 10); minerai("redstone", 3, 14);
        minerai("lapis", 4, 18); minerai("or", 5, 30); minerai("diamant", 6, 60); minerai("emeraude", 7, 100);
    }
    /** Les objets et leur poids au tirage (sur 100). */
    private static final String[] OBJETS = {"petard", "bidon", "trefle", "boussole", "parchemin", "parchemin_rare",
            "sceau", "coffre_fort", "detonateur", "parchemin_unique"};
    /**
     * Weights line up with OBJETS by index and sum to 100, matching nextInt(100) in objet.
     */
    private static final int[] POIDS = {30, 20, 15, 12, 10, 5, 3, 3, 1, 1};
    static { for (String o : OBJETS) FICHES.put(o, new Fiche(o, 0, 0, true)); }

    /**
     * Ten minutes in milliseconds, the span added by bidon and trefle.
     */
    private static final long DIX_MIN = 600_000L;

    /** Jamais null : un id inconnu (une clé de caisse…) est un objet sans valeur, gardé au sac. */
    public static Fiche fiche(String id) {
        Fiche f = FICHES.get(id);
        // Unknown ids are built fresh as zero-value objects, so valeur returns 0 for them and
        // vendre skips them.
        return f != null ? f : new Fiche(id, 0, 0, true);
    }

    /** Les minerais du palier k (k = galerie la plus profonde + 1) : les trois derniers paliers atteints. */
    public static Iterable<String> palier(int k) { return minerais(k); }

    private static List<String> minerais(int k) {
        // A window of three tiers ending at k - 1, clamped to 0..7. Example: k = 5 gives tiers
        // 2..4 (fer, redstone, lapis), and k = 1 or less gives only charbon. The list is never
        // empty, which minerai relies on.
        int haut = Math.max(0, Math.min(7, k - 1)), bas = Math.max(0, haut - 2);
        List<String> l = new ArrayList<>();
        for (Fiche f : FICHES.values()) if (!f.outil() && f.palier() >= bas && f.palier() <= haut) l.add(f.id());
        return l;
    }

    private static double cps(PeonState.Mine m) {
        return PeonEconomy.cashPerSec(m.shafts, m.pickTier, m.speedLvl, m.elevatorLvl, m.warehouseLvl, m.prestige);
    }

    /** Valeur d'une pièce pour ce joueur : la valeur de base suit le revenu (÷ 4), jamais moins qu'elle-même. */
    public static double valeur(PeonState.Mine m, String id) {
        Fiche f = fiche(id);
        // Example: charbon (base 4) at 20 $/s is worth 4 × 5 = 20; at 2 $/s the factor stays at 1,
        // so it is worth 4.
        return f.outil() ? 0.0 : f.valeur() * Math.max(1.0, cps(m) / 4.0);
    }

    public static void ajoute(PeonState.Mine m, String id, int n) {
        // Null or empty ids and non-positive counts are ignored; repeated ids add up through
        // merge.
        if (id == null || id.isEmpty() || n <= 0) return;
        m.butin.merge(id, n, Integer::sum);
        m.butinSale = true;
    }

    /** Le butin qui arrive (coup, coffre, caisse, foreuse) : la vente auto le paie au prix de {@link #vendre}, sinon au sac. */
    public static void recoit(PeonState.Mine m, String id, int n) {
        // 1 : le minerai seul ; 2 : tout ce que vendre prend.
        double u = m.autoVente == 2 || m.autoVente == 1 && !fiche(id).outil() ? valeur(m, id) * PeonRangs.primeVente(m.rang) : 0;
        // Objects and zero-value items always land in the bag. Only a positive unit price bypasses
        // the bag and is paid at once, for example 3 fer at 25 each adds 75 to cash and
        // totalEarned.
        if (u <= 0 || n <= 0) { ajoute(m, id, n); return; }
        m.cash += n * u;
        m.totalEarned += n * u;
    }

    public static void consomme(PeonState.Mine m, String id, int n) {
        Integer a = m.butin.get(id);
        if (a == null || n <= 0) return;
        // The entry is removed rather than kept at zero or below. A missing id or a non-positive
        // count changes nothing and leaves butinSale alone.
        if (a - n > 0) m.butin.put(id, a - n); else m.butin.remove(id);
        m.butinSale = true;
    }

    /** Le wagon emporte n pièces : elles quittent le sac (il paie à la vente). */
    public static void retireVersWagon(PeonState.Mine m, String id, int n) { consomme(m, id, n); }

    private static String minerai(int k, boolean chance) {
        List<String> l = minerais(k);
        // La chance tire le meilleur minerai du palier.
        return chance ? l.get(l.size() - 1) : l.get(ThreadLocalRandom.current().nextInt(l.size()));
    }

    private static String objet() {
        int r = ThreadLocalRandom.current().nextInt(100);
        // Walks the cumulative weights: r = 55 gives 55 - 30 - 20 = 5, then 5 - 15 < 0, so trefle.
        // The fallback is reached only if POIDS summed below 100.
        for (int i = 0; i < OBJETS.length; i++) if ((r -= POIDS[i]) < 0) return OBJETS[i];
        return OBJETS[0];
    }

    /** Un coup qui rapporte du butin (le hasard est tranché par l'appelant) : une pièce, deux sous le trèfle. */
    public static void coup(class_3222 p, PeonState.Mine m, class_2338 pos, boolean tombe) {
        // The caller has already rolled the loot chance; a false roll does nothing.
        if (!tombe) return;
        boolean chance = System.currentTimeMillis() < m.chanceFin;
        // 8 % d'objet (16 % sous le trèfle), sinon un minerai de la galerie frappée.
        if (ThreadLocalRandom.current().nextDouble() < (chance ? 0.16 : 0.08)) {
            String o = objet();
            ajoute(m, o, 1);
            Peon.avis(p, 0, "peon.butin.trouve", "", "item.peon." + o, "");
        } else {
            // A negative front from PeonMining.frontDe counts as gallery 0. The clover picks the
            // window's best ore and gives two pieces.
            recoit(m, minerai(Math.max(0, PeonMining.frontDe(m, pos)) + 1, chance), chance ? 2 : 1);
        }
    }

    /** Vend un minerai (tout son stock) ou tout le sac ; les objets restent. */
    public static void vendre(class_3222 p, PeonState.Mine m, String id, boolean toutLeSac) {
        // The key set is copied because consomme removes entries during the loop. A null id
        // becomes an empty id, which matches nothing and ends in the refusal.
        List<String> cibles = toutLeSac ? new ArrayList<>(m.butin.keySet()) : List.of(id == null ? "" : id);
        double prime = PeonRangs.primeVente(m.rang), total = 0;
        int pieces = 0;
        for (String c : cibles) {
            Integer n = m.butin.get(c);
            double u = valeur(m, c);
            if (n == null || n <= 0 || u <= 0) continue;
            // The rank bonus applies to the whole sale, so 10 fer valued at 10 with a 1.5 bonus
            // give 150.
            total += n * u * prime;
            pieces += n;
            consomme(m, c, n);
        }
        // Nothing sold, because the bag held only objects or was empty, means a refusal with no
        // cash change.
        if (pieces == 0) { PeonSons.refus(p); return; }
        m.cash += total;
        m.totalEarned += total;
        PeonSons.vente(p.method_51469(), p.method_24515());
        Peon.avis(p, 0, "peon.butin.vendu", PeonEconomy.fmt(total), "peon.butin.pieces", Integer.toString(pieces));
        envoyer(p, m);
    }

    public static void vendreTout(class_3222 p, PeonState.Mine m) { vendre(p, m, null, true); }

    /** Utilise un objet du sac ; refusé (et gardé) s'il n'y en a pas, s'il est sans usage ou déjà actif. */
    public static void utiliser(class_3222 p, PeonState.Mine m, String id) {
        // Refuses before the switch if the bag holds none of this id.
        if (id == null || m.butin.getOrDefault(id, 0) <= 0) { PeonSons.refus(p); return; }
        long now = System.currentTimeMillis();
        String arg = "";
        boolean ok = switch (id) {
            // Timed items extend from whichever is later, now or the current end, so a second
            // bidon stacks another 10 minutes.
            case "bidon" -> { m.bidonFin = Math.max(now, m.bidonFin) + DIX_MIN; yield true; }
            case "trefle" -> { m.chanceFin = Math.max(now, m.chanceFin) + DIX_MIN; yield true; }
            // Flag items set their flag only if it was off; when it is already on, ok is false and
            // the item is kept.
            case "boussole" -> !m.boussole && (m.boussole = true);
            case "sceau" -> !m.sceau && (m.sceau = true);
            case "coffre_fort" -> !m.coffreFort && (m.coffreFort = true);
            case "petard", "detonateur" -> {
                // Le pétard paie une minute de revenu, le détonateur cinq.
                double g = id.equals("petard") ? Math.max(50, cps(m) * 60) : Math.max(250, cps(m) * 300);
                m.cash += g; m.totalEarned += g; arg = PeonEconomy.fmt(g);
                PeonChoc.secoue(p.method_51469(), p.method_19538(), 0.3);
                yield true;
            }
            // Scrolls are consumed only when PeonQuetes.ouvrir returns true.
            case "parchemin" -> PeonQuetes.ouvrir(p, m, 0);
            case "parchemin_rare" -> PeonQuetes.ouvrir(p, m, 1);
            case "parchemin_unique" -> PeonQuetes.ouvrir(p, m, 2);
            default -> false;
        };
        if (!ok) { PeonSons.refus(p); return; }
        // One piece is removed only after the effect succeeded.
        consomme(m, id, 1);
        PeonSons.reglage(p);
        Peon.avis(p, 0, "peon.butin.utilise", arg, "item.peon." + id, "");
        envoyer(p, m);
    }

    /** Ouvre un coffre : deux minerais, un objet (parfois une clé de caisse) et une bourse de 2 min de revenu. */
    public static boolean ouvrirCoffre(class_3222 p, PeonState.Mine m, boolean envoie) {
        if (m.coffres <= 0) return false;
        // One chest is spent before the draws; with none left the method returns false and nothing
        // changes.
        m.coffres--;
        int k = PeonForeuse.palier(m);
        boolean chance = System.currentTimeMillis() < m.chanceFin;
        // Only the first ore benefits from an active clover; the second is drawn normally.
        String a = minerai(k, chance), b = minerai(k, false);
        // 10 % of chests give a tier 0 crate key instead of a weighted object; this piece goes
        // straight to the bag through ajoute and is never auto-sold.
        String c = ThreadLocalRandom.current().nextDouble() < 0.10 ? PeonCaisses.cle(0) : objet();
        // The purse is two minutes of revenue with a floor of 100, so 3 $/s gives 360.
        double bourse = Math.ceil(Math.max(100.0, cps(m) * 120.0));
        recoit(m, a, 1); recoit(m, b, 1); ajoute(m, c, 1);
        m.cash += bourse;
        m.totalEarned += bourse;
        m.butinSale = true;
        // With envoie false no reveal packet goes out, but the bag stays marked for a later
        // envoyer.
        if (envoie) PeonNet.envoie(p, new PeonNet.Coffre(a, b, c, bourse));
        return true;
    }

    /** Envoie le sac (ids, nombres, valeur d'une pièce, coffres) et le marque à jour. */
    public static void envoyer(class_3222 p, PeonState.Mine m) {
        // Three parallel arrays filled in the map's iteration order, where index i describes the
        // same entry in each array.
        int k = m.butin.size(), i = 0;
        String[] ids = new String[k];
        int[] n = new int[k];
        double[] v = new double[k];
        for (Map.Entry<String, Integer> e : m.butin.entrySet()) {
            ids[i] = e.getKey(); n[i] = e.getValue(); v[i] = valeur(m, e.getKey()); i++;
        }
        PeonNet.envoie(p, new PeonNet.Butin(ids, n, v, m.coffres));
        // Clearing the flag records that the client now has the current bag.
        m.butinSale = false;
    }
}
