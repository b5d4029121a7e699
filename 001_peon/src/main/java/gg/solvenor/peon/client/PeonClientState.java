package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonAtelier;
import gg.solvenor.peon.PeonEconomy;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * L'etat que le client affiche. Le serveur fait foi : il envoie un instantane ({@link #applySync}) et ce module
 * EXTRAPOLE entre deux instantanes, cote client, avec les formules de {@link PeonEconomy}.
 */
@Environment(EnvType.CLIENT)
public final class PeonClientState {
    private PeonClientState() {}

    public static double cash, totalEarned;
    public static long clicks;
    /**
     * predict indexes shaftOre, pickTier and speedLvl by shaft, so they must be at least as long
     * as shafts.
     */
    public static int[] shafts = new int[8];
    public static double[] shaftOre = new double[8];
    public static int elevatorLvl = 0, warehouseLvl = 0;
    public static double elevatorBuffer;
    public static int prestige;
    public static int streak;
    public static int[] pickTier = new int[8], speedLvl = new int[8];

    private static long lastPredictMs;

    public static int pioche;
    public static long boostFin;
    public static boolean kitPret;
    public static int style;
    public static long minePos;
    public static double mana;
    public static int rang;
    // butin : ids, quantites et valeurs ; coffres detenus.
    public static String[] butinIds = new String[0];
    public static int[] butinN = new int[0];
    public static double[] butinValeur = new double[0];
    public static int coffres;
    /** Filon : palier (-1 = aucun), cumul, objectif. */
    public static int filonTier = -1;
    public static double filonCumul = 0, filonObjectif = 0;
    public static boolean filonFait = false;
    /** Atelier : niveau par slot (indices de {@link PeonAtelier}). */
    public static int[] atelier = new int[PeonAtelier.NB];
    /** Treuil (mode + taille de lot) et option de vente auto. */
    public static int treuilMode = 0, lot = 1, autoVente = 0;
    /** Effort : moments de fin et de disponibilite ; outil en main. */
    public static long effortFin = 0, effortPret = 0;
    public static int outil = 0;
    /** Familles et grades par arbre. */
    public static int familles = 0;
    public static int[] arbre = new int[15];
    /** Autres joueurs : site, nom, total et grade. */
    public static int[] plotIndex = new int[0];
    public static String[] plotNoms = new String[0];
    public static double[] plotTotaux = new double[0];
    public static int[] plotGrades = new int[0];
    /** Clan (-1 = aucun) : nom, teinte, chef, membres, contribution par membre. */
    public static int clanId = -1, clanTeinte = 0;
    public static String clanNom = "", clanChef = "";
    public static String[] clanMembres = new String[0];
    public static double[] clanContributions = new double[0];
    /** Tresor du clan. */
    public static double clanTresor = 0;
    /** Site collectif du clan (-1 = aucun) : engins, stock, debit et capacite. */
    public static int clanSite = -1;
    public static int[] clanEngins = new int[5];
    public static double clanStock = 0, clanDebit = 0, clanCapacite = 0;
    /** Moment de reception de l'etat du site. */
    public static long clanRecu = 0;
    /** Baies : site, teinte, et par baie (nom + creuses). */
    public static int baiesSite = -1, baiesTeinte = 0;
    public static String[] baiesNoms = new String[0];
    public static int[] baiesCreuses = new int[0];

    /** Grade d'un joueur, -1 si absent. */
    public static int gradeDe(String nom) {
        // Stopping at the shorter array keeps mismatched lengths in bounds.
        for (int i = 0; i < plotNoms.length && i < plotGrades.length; i++)
            if (plotNoms[i].equalsIgnoreCase(nom)) return plotGrades[i];
        return -1;
    }

    /** Applique l'instantane du serveur puis reprend l'extrapolation a partir de la. */
    public static void applySync(double c, double total, long cl, int[] sh, double[] ore,
                                 int elev, int ware, double buf, int prest, int str, int[] pick, int[] speed,
                                 int pio, long boost, boolean kit, int sty, long mine) {
        // The arrays are stored as given, with no copy, and predict writes into shaftOre in place.
        cash = c; totalEarned = total; clicks = cl;
        shafts = sh; shaftOre = ore; elevatorLvl = elev; warehouseLvl = ware; elevatorBuffer = buf;
        prestige = prest; streak = str;
        pickTier = pick; speedLvl = speed;
        pioche = pio; boostFin = boost; kitPret = kit; style = sty; minePos = mine;
        // Restamping here restarts extrapolation from the snapshot, so time before the sync is not
        // added on top of the server values.
        lastPredictMs = System.currentTimeMillis();
    }

    /**
     * Extrapolation du cote client : fait avancer le minerai (puits -> ascenseur -> entrepot) entre deux
     * instantanes. Le prochain instantane du serveur recale tout.
     */
    public static void predict() {
        long now = System.currentTimeMillis();
        // The first call only records the time, because lastPredictMs starts at 0 and dt would
        // otherwise span all the time since the epoch.
        if (lastPredictMs > 0) {
            // For example, 250 ms between calls gives dt = 0.25.
            double dt = (now - lastPredictMs) / 1000.0;
            double mult = PeonEconomy.prestigeMult(prestige);

            // 1. Chaque puits produit a son rythme, jusqu'a sa capacite.
            for (int i = 0; i < shafts.length; i++) {
                if (shafts[i] > 0) {
                    double rate = PeonEconomy.fullProd(i, shafts[i], pickTier[i], speedLvl[i]) * mult;
                    // Ore never ends above the cap. A value already above it is pulled down to the
                    // cap, which uses the same mult and pick multiplier as the rate.
                    shaftOre[i] = Math.min(shaftOre[i] + rate * dt,
                            PeonEconomy.shaftCap(i, shafts[i]) * mult * PeonEconomy.pickMult(pickTier[i]));
                }
            }

            // 2. L'ascenseur pompe depuis les puits, borne par son debit et sa place libre.
            double lift = Math.min(PeonEconomy.elevatorSpeed(elevatorLvl) * dt,
                    Math.max(0, PeonEconomy.elevatorCap(elevatorLvl) - elevatorBuffer));
            // Shafts are drained in index order, so when lift is short the low-index shafts empty
            // first. For example, a speed of 10/s over dt 0.5 gives 5, but cap 20 with buffer 18
            // leaves only 2 free, so lift is 2. The Math.max(0, ...) keeps lift at zero when the
            // buffer is already over the cap.
            for (int i = 0; i < shafts.length && lift > 0; i++) {
                double take = Math.min(lift, shaftOre[i]);
                shaftOre[i] -= take; elevatorBuffer += take; lift -= take;
            }

            // 3. L'entrepot vend le minerai de l'ascenseur selon son niveau.
            double sold = Math.min(PeonEconomy.warehouseSpeed(warehouseLvl) * dt, elevatorBuffer);
            // Each unit of ore sold adds exactly one to cash and totalEarned.
            elevatorBuffer -= sold; cash += sold; totalEarned += sold;
        }
        lastPredictMs = now;
    }

    /** Taux de production courant (affichage "/s"). */
    public static double cashPerSec() {
        return PeonEconomy.cashPerSec(shafts, pickTier, speedLvl, elevatorLvl, warehouseLvl, prestige);
    }

    /** Clic : accorde le gain immediatement, avant la confirmation du serveur. */
    public static void predictClick() {
        double g = PeonEconomy.clickPower(cashPerSec());
        // The gain is local only. The next applySync overwrites cash, totalEarned and clicks.
        cash += g; totalEarned += g; clicks++;
    }

    /** Recoit l'etat des baies ; des donnees incoherentes vident la liste. */
    public static void baies(int site, int teinte, String[] noms, int[] creuses) {
        // A null or length mismatch resets the site to -1 but leaves baiesTeinte unchanged.
        if (noms == null || creuses == null || noms.length != creuses.length) {
            baiesSite = -1; baiesNoms = new String[0]; baiesCreuses = new int[0];
            return;
        }
        baiesSite = site; baiesTeinte = teinte; baiesNoms = noms; baiesCreuses = creuses;
    }

    /** Indice de ma baie, par mon nom : -1 si aucune. */
    public static int maBaie(String monNom) {
        // A null or empty name never matches a bay.
        if (monNom == null || monNom.isEmpty()) return -1;
        for (int r = 0; r < baiesNoms.length; r++)
            if (monNom.equalsIgnoreCase(baiesNoms[r])) return r;
        return -1;
    }
}
