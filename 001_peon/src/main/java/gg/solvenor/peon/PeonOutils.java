package gg.solvenor.peon;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7923;

import org.joml.Vector3f;

/**
 * Les outils : 5 familles, chacune avec 3 branches x 5 cases,
 * et un outil signature par branche (Brise-Monde, Tempete d'Acier, Roi Midas...).
 *
 * <p>Les effets de base et ceux des cases achetees s'additionnent dans un profil.</p>
 */
public final class PeonOutils {

    private PeonOutils() {}

    /** Indices des familles, dans l'ordre d'OUVERTURE (cout croissant). La pioche (0) est acquise. */
    public static final int PIOCHE = 0, FOREUSE = 1, MASSE = 2, BURIN = 3, PELLE = 4;
    public static final int NB_FAMILLES = 5;

    /**
     * The order has to match PIOCHE..PELLE, because these names are used in registry names and
     * translation keys.
     */
    public static final String[] FAMILLES = {"pioche", "foreuse", "masse", "burin", "pelle"};

    /** Noms des modeles de chaque famille (hors pioche). */
    public static final String[] FOREUSES  = {"manivelle", "vilebrequin", "chignole", "perceuse_bois", "cuivre", "laiton", "vapeur", "acier", "pneumatique", "diesel", "electrique", "turbine", "diamant", "laser", "plasma", "cristal", "lave", "glace", "abeille", "coquillage", "fusee", "arc_en_ciel", "etoile", "dragon", "cosmique"};
    public static final String[] MASSES    = {"bois", "pierre", "fer", "forge", "granit", "doree", "viking", "glace", "volcan", "titan"};
    public static final String[] BURINS    = {"fer", "acier", "cuivre", "emeraude", "saphir", "rubis", "obsidienne", "etoile"};
    public static final String[] PELLES    = {"bois", "fer", "cuivre", "jardin", "pirate", "doree", "cristal", "lunaire"};
    /** Signatures par indice (famille*3+branche). */
    public static final String[] SIGNATURES = {"brise_monde", "tempete_acier", "roi_midas",
            "tunnelier", "reacteur", "sonde_abyssale",
            "marteau_geants", "coeur_volcan", "champion", "ciseau_cristal", "burin_maitre", "archeologue", "pelle_mecanique", "chercheur_or", "abysses"};

    /** Modeles d'outil par famille ; la pioche reprend ceux de PeonPioches. */
    public static final class_1792[][] MODELES = new class_1792[NB_FAMILLES][];
    static {
        MODELES[0] = PeonPioches.ITEMS;
        String[][] noms = {null, FOREUSES, MASSES, BURINS, PELLES};
        for (int f = 1; f < NB_FAMILLES; f++) {
            MODELES[f] = new class_1792[noms[f].length];
            // Items are registered as "outil_<famille>_<modele>". The pickaxe reuses the
            // PeonPioches items and registers nothing here.
            for (int i = 0; i < noms[f].length; i++) MODELES[f][i] = outil("outil_" + FAMILLES[f] + "_" + noms[f][i]);
        }
    }
    /** Items signature par indice (famille*3+branche). */
    public static final class_1792[] SIG = new class_1792[SIGNATURES.length];
    static { for (int i = 0; i < SIGNATURES.length; i++) SIG[i] = outil("outil_sig_" + SIGNATURES[i]); }
    private static class_1792 outil(String nom) {
        // Every tool is registered in the "peon" namespace and stacks to 1.
        return class_2378.method_10230(class_7923.field_41178,
                class_2960.method_60655("peon", nom),
                new class_1792(new class_1792.class_1793().method_7889(1)));
    }
    /**
     * Calling this loads the class, which runs the static blocks that register all the tool items.
     */
    public static void init() { /* force le chargement de la classe et des registrations */ }

    /** Indice du modele de la famille f pour un niveau de pioche donne. */
    public static int indiceModele(int f, int niveau) {
        int nb = MODELES[f].length;
        int n = Math.max(0, Math.min(PeonPioches.NB - 1, niveau));
        // Maps the pickaxe level onto this family's catalogue by proportion. With 10 models and NB
        // = 20, level 7 gives 7*10/20 = 3. The level is clamped first, so the result stays within
        // 0..nb-1.
        return Math.min(nb - 1, n * nb / PeonPioches.NB);
    }

    /**
     * Les stats qu'un outil peut donner ; elles s'additionnent dans un profil.
     *
     * PERCE : nb de blocs traverses devant le bloc frappe.
     * ZONE  : blocs touches autour du bloc frappe.
     * SEISME : chance de faire tomber d'autres blocs au voisinage.
     */
    public enum Stat { GAIN, HATE, CRIT, CRIT_MULT, PERCE, ZONE, BUTIN, FENETRE, COMBO, FAILLE, VEINE, ECHO, PEPITE, SEISME, DEBIT }

    /** Un effet d'outil : un bonus typé { stat, valeur }. */
    public record Effet(Stat stat, double valeur) {}
    private static Effet e(Stat s, double v) { return new Effet(s, v); }
    /** Une amelioration : slug (cle de nom/desc) + 0..n effets. */
    public record Amelioration(String slug, Effet... effets) {}
    private static Amelioration a(String slug, Effet... e) { return new Amelioration(slug, e); }

    /** Effets de BASE par famille, AVANT toute branche. */
    public static final Effet[][] BASE = {
            // 0 pioche
            {e(Stat.CRIT, 0.05), e(Stat.CRIT_MULT, 2)},
            // 1 foreuse
            {e(Stat.PERCE, 1), e(Stat.HATE, 2), e(Stat.GAIN, -0.45)},
            // 2 masse
            {e(Stat.ZONE, 1), e(Stat.HATE, -1), e(Stat.GAIN, -0.6)},
            // 3 burin
            {e(Stat.FAILLE, 1), e(Stat.CRIT, 0.12), e(Stat.CRIT_MULT, 1), e(Stat.PEPITE, 0.01), e(Stat.GAIN, -0.1)},
            // 4 pelle
            {e(Stat.FENETRE, 1), e(Stat.BUTIN, 0.06), e(Stat.HATE, 1), e(Stat.GAIN, -0.3)},
    };

    /**
     * Arbre fixe 5 familles x 3 branches x 5 cases. Chaque case donne 1+ effets.
     * Les regles d'achat sont dans {@link #verrou}.
     */
    public static final Amelioration[][][] ARBRE = {
        // 0 pioche : FORCE / CADENCE / PROSPECTEUR
        {   {a("manche_renforce", e(Stat.GAIN, 0.15)), a("tete_lestee", e(Stat.GAIN, 0.25)),
                a("frappe_lourde", e(Stat.GAIN, 0.25), e(Stat.CRIT_MULT, 2)), a("fer_de_titan", e(Stat.GAIN, 0.60)),
                a("brise_monde", e(Stat.GAIN, 1.50), e(Stat.CRIT, 0.10))},
            {a("poignee_gainee", e(Stat.HATE, 1)), a("rythme", e(Stat.FENETRE, 1)),
                a("enchainement", e(Stat.COMBO, 1)), a("frenesie", e(Stat.HATE, 1), e(Stat.FENETRE, 1)),
                a("tempete_acier", e(Stat.ECHO, 0.25), e(Stat.HATE, 1))},
            {a("oeil_du_mineur", e(Stat.CRIT, 0.05)), a("flair", e(Stat.BUTIN, 0.05)),
                a("pepites", e(Stat.PEPITE, 0.03)), a("sourcier", e(Stat.VEINE, 0.05), e(Stat.FAILLE, 0.5)),
                a("roi_midas", e(Stat.PEPITE, 0.06), e(Stat.CRIT, 0.10), e(Stat.GAIN, 0.30))},
        },
        // 1 foreuse : PERFORATRICE / TURBO / CAROTTIERE
        {   {a("meche_longue", e(Stat.PERCE, 1)), a("vrille", e(Stat.PERCE, 1)),
                a("tariere", e(Stat.GAIN, 0.30)), a("meche_diamant", e(Stat.PERCE, 2)),
                a("tunnelier", e(Stat.PERCE, 3), e(Stat.GAIN, 0.50))},
            {a("moteur_rode", e(Stat.HATE, 1)), a("refroidissement", e(Stat.FENETRE, 1)),
                a("surregime", e(Stat.HATE, 1), e(Stat.ECHO, 0.10)), a("double_moteur", e(Stat.ECHO, 0.15)),
                a("reacteur", e(Stat.HATE, 1), e(Stat.ECHO, 0.25), e(Stat.GAIN, 0.40))},
            {a("carottage", e(Stat.BUTIN, 0.04)), a("tete_sonde", e(Stat.VEINE, 0.05)),
                a("echantillons", e(Stat.PEPITE, 0.03)), a("geologue", e(Stat.FAILLE, 1)),
                a("sonde_abyssale", e(Stat.PEPITE, 0.05), e(Stat.BUTIN, 0.06), e(Stat.VEINE, 0.10))},
        },
        // 2 masse : ECRASEMENT / SEISME / CONTREMAITRE
        {   {a("masse_equilibree", e(Stat.GAIN, 0.20)), a("grande_tete", e(Stat.ZONE, 1)),
                a("impact", e(Stat.GAIN, 0.40)), a("masse_de_forge", e(Stat.GAIN, 0.60)),
                a("marteau_geants", e(Stat.PERCE, 1), e(Stat.GAIN, 0.80))},
            {a("onde", e(Stat.SEISME, 0.03)), a("replique", e(Stat.SEISME, 0.03)),
                a("faille_sismique", e(Stat.FAILLE, 1)), a("tremblement", e(Stat.SEISME, 0.06)),
                a("coeur_volcan", e(Stat.SEISME, 0.10), e(Stat.GAIN, 0.50))},
            {a("poigne", e(Stat.CRIT, 0.05)), a("elan", e(Stat.COMBO, 1)),
                a("coup_de_grace", e(Stat.CRIT_MULT, 3)), a("allonge", e(Stat.HATE, 1)),
                a("champion", e(Stat.CRIT, 0.15), e(Stat.CRIT_MULT, 4))},
        },
        // 3 burin : TAILLE FINE / SCULPTEUR / FOUILLEUR
        {   {a("lame_affutee", e(Stat.FAILLE, 0.5)), a("precision", e(Stat.FAILLE, 0.5), e(Stat.CRIT, 0.05)),
                a("joaillier", e(Stat.PEPITE, 0.04)), a("ciseau_orfevre", e(Stat.FAILLE, 1)),
                a("ciseau_cristal", e(Stat.FAILLE, 2), e(Stat.PEPITE, 0.05))},
            {a("angle", e(Stat.CRIT, 0.05)), a("frappe_nette", e(Stat.CRIT_MULT, 2)),
                a("double_taille", e(Stat.ECHO, 0.10)), a("maitre_tailleur", e(Stat.CRIT, 0.10)),
                a("burin_maitre", e(Stat.CRIT_MULT, 5), e(Stat.ECHO, 0.15))},
            {a("poche", e(Stat.BUTIN, 0.04)), a("tresors", e(Stat.BUTIN, 0.04)),
                a("veines", e(Stat.VEINE, 0.06)), a("chanceux", e(Stat.PEPITE, 0.03)),
                a("archeologue", e(Stat.BUTIN, 0.10), e(Stat.VEINE, 0.10))},
        },
        // 4 pelle : DEBLAYEUR / CHERCHEUR / FOSSOYEUR
        {   {a("manche_court", e(Stat.FENETRE, 1)), a("pelletee", e(Stat.COMBO, 1)),
                a("terrassier", e(Stat.HATE, 1)), a("infatigable", e(Stat.FENETRE, 2)),
                a("pelle_mecanique", e(Stat.COMBO, 2), e(Stat.HATE, 1), e(Stat.GAIN, 0.40))},
            {a("tamis", e(Stat.BUTIN, 0.05)), a("batee", e(Stat.PEPITE, 0.03)),
                a("ruee_vers_l_or", e(Stat.GAIN, 0.30)), a("filon", e(Stat.VEINE, 0.08)),
                a("chercheur_or", e(Stat.PEPITE, 0.06), e(Stat.BUTIN, 0.08), e(Stat.GAIN, 0.50))},
            {a("creuseur", e(Stat.PERCE, 1)), a("sape", e(Stat.DEBIT, 0.25)),
                a("galeries", e(Stat.PERCE, 1)), a("profondeurs", e(Stat.DEBIT, 0.5)),
                a("abysses", e(Stat.PERCE, 2), e(Stat.DEBIT, 1))},
        },
    };

    /** Les 3 branches de chaque famille. */
    public static final String[][] CHEMINS = {
        {"force", "cadence", "prospecteur"},            // 0 pioche
        {"perforatrice", "turbo", "carottiere"},        // 1 foreuse
        {"ecrasement", "seisme", "contremaitre"},       // 2 masse
        {"taille_fine", "sculpteur", "fouilleur"},      // 3 burin
        {"deblayeur", "chercheur", "fossoyeur"},        // 4 pelle
    };

    /** Prix plancher de chaque niveau de branche (1..5). */
    private static final double[] PRIX_BASE = {300, 1_500, 8_000, 60_000, 500_000};
    /** Secondes de revenu (cps) facturees pour chaque niveau de branche. */
    private static final int[] PRIX_SECONDES = {60, 180, 600, 1_800, 5_400};

    /** Cout d'ACHAT d'un NIVEAU (1..5) dans une branche. */
    public static double prix(int niveau, double cps) {
        int i = Math.max(1, Math.min(5, niveau)) - 1;
        // The price is the larger of the floor and cps times the billed seconds, rounded up. At
        // level 3 with cps 20, that is max(8000, 12000) = 12000. Levels outside 1..5 are clamped.
        return Math.ceil(Math.max(PRIX_BASE[i], cps * PRIX_SECONDES[i]));
    }

    /** Cout plancher pour DEBLOQUER une famille (gratuit pour la pioche). */
    public static final double[] OUVERTURE_BASE = {0, 2_500, 12_000, 60_000, 250_000};
    /** Secondes de revenu (cps) facturees pour debloquer chaque famille. */
    public static final int[] OUVERTURE_SECONDES = {0, 120, 300, 600, 900};
    /** Cout d'ouverture d'une famille : le plus grand du plancher et des secondes de revenu. */
    public static double prixOuverture(int f, double cps) {
        if (f <= 0) return 0;
        // Family 0 is free. For f = 2 at cps 50, the cost is max(12000, 15000) = 15000. f must
        // stay below NB_FAMILLES, which ouvre checks.
        return Math.ceil(Math.max(OUVERTURE_BASE[f], cps * OUVERTURE_SECONDES[f]));
    }

    /** Verrou : une branche au bout ne monte plus, au plus deux branches sont entamees, et une seule depasse le niveau 2. */
    private static final int OK = 0, LOCK_BRANCHES = 1, LOCK_CROISEMENT = 2;

    /**
     * Returns OK, LOCK_BRANCHES or LOCK_CROISEMENT for raising branch c, where niv holds the 3
     * levels of one family and c is 0..2. LOCK_BRANCHES here means branch c is already at 5. With
     * {3,2,0}, raising branch 1 gives LOCK_CROISEMENT (it would reach 3 while branch 0 is above
     * 2), and so does starting branch 2 from {3,2,0} (two branches already started).
     */
    public static int verrou(int[] niv, int c) {
        if (niv[c] >= 5) return LOCK_BRANCHES;
        int suivant = niv[c] + 1;
        int ouverts = 0, hauts = 0;
        for (int i = 0; i < 3; i++) {
            if (i == c) continue;
            if (niv[i] > 0) ouverts++;
            if (niv[i] > 2) hauts++;
        }
        // A branch still at 0 cannot be started once the two other branches have at least one
        // level each.
        if (niv[c] == 0 && ouverts >= 2) return LOCK_CROISEMENT;
        // Only one branch may go above level 2, so another branch already above 2 blocks this one
        // from reaching 3.
        if (suivant > 2 && hauts > 0) return LOCK_CROISEMENT;
        return OK;
    }

    // --- Lecture d'etat ----------------------------------------------------

    /** Niveaux des 3 branches de la famille f. */
    public static int[] niveaux(PeonState.Mine m, int f) {
        // arbre is flat, with 3 slots per family at f*3+c. The array returned is a new copy, so
        // writing to it does not change the state.
        return new int[] {m.arbre[f * 3], m.arbre[f * 3 + 1], m.arbre[f * 3 + 2]};
    }
    public static boolean ouverte(PeonState.Mine m, int f) {
        // The pickaxe has no bit and is always open. Family f is open when bit f of m.familles is
        // set.
        return f == 0 || (m.familles & (1 << f)) != 0;
    }

    /** Profil AGREGE d'une famille a son etat courant : base + toutes les cases achetees. */
    public static double[] profil(int f, int[] niv) {
        // Every niv[c] must be 0..5, since ARBRE has exactly 5 cases per branch. A masse with
        // ecrasement at 2 gives GAIN -0.6+0.2+0.4 = 0.0, ZONE 1+1 = 2 and HATE -1.
        double[] p = new double[Stat.values().length];
        for (Effet e : BASE[f]) p[e.stat().ordinal()] += e.valeur();
        for (int c = 0; c < 3; c++) {
            for (int n = 0; n < niv[c]; n++)
                for (Effet e : ARBRE[f][c][n].effets()) p[e.stat().ordinal()] += e.valeur();
        }
        return p;
    }

    /** Profil du mineur pour sa famille active. CACHE : invalide a chaque changement d'outil ou d'arbre. */
    private static final Map<UUID, double[]> CACHE = new ConcurrentHashMap<>();
    public static double[] profil(class_3222 p, PeonState.Mine m) {
        // The profile is cached per player UUID and only dropped through oublie. Any change to
        // m.outil, m.familles or m.arbre must go through change(), or this keeps serving the old
        // profile.
        return CACHE.computeIfAbsent(p.method_5667(), u -> profil(famille(m), niveaux(m, famille(m))));
    }
    public static void oublie(UUID u) { CACHE.remove(u); }

    /** Valeur d'une stat dans un profil. */
    public static double v(double[] p, Stat s) { return p[s.ordinal()]; }

    /** Famille active du mineur (clampee sur le catalogue connu). */
    public static int famille(PeonState.Mine m) {
        int f = Math.max(0, Math.min(NB_FAMILLES - 1, m.outil));
        // A family that is out of range is clamped. A family that is not open falls back to the
        // pickaxe.
        return ouverte(m, f) ? f : PIOCHE;
    }
    /** L'item que le mineur tient : signature si une branche est au max, sinon le modele de son niveau de pioche. */
    public static class_1792 objet(PeonState.Mine m) {
        int f = famille(m);
        int[] niv = niveaux(m, f);
        // Verrou lets only one branch pass level 2, so at most one branch can be at 5. The
        // signature index f*3+c follows the SIGNATURES order.
        for (int c = 0; c < 3; c++) if (niv[c] >= 5) return SIG[f * 3 + c];
        return MODELES[f][indiceModele(f, m.pioche)];
    }
    /** La cle de traduction de l'objet equipe. */
    public static String cleObjet(PeonState.Mine m) {
        int f = famille(m);
        int[] niv = niveaux(m, f);
        // This key has to match the registry name built in outil() as "outil_sig_" + signature.
        for (int c = 0; c < 3; c++) if (niv[c] >= 5) return "item.peon.outil_sig_" + SIGNATURES[f * 3 + c];
        if (f == PIOCHE) return PeonPioches.cle(m.pioche);
        return MODELES[f][indiceModele(f, m.pioche)].method_7876();
    }

    // --- Mecaniques ---------------------------------------------------------

    /**
     * Les stats qui touchent les blocs AUTOUR du bloc frappe : du
     * simple (percer, zoner) au spectaculaire (seisme). Rend le gain obtenu.
     */
    static double autour(class_3218 w, class_3222 p,
                        PeonState.Mine m, class_2338 pos, double[] outil, double multis) {
        // The casts truncate, so fractional PERCE or ZONE values count for nothing here.
        int perce = (int) v(outil, Stat.PERCE), zone = (int) v(outil, Stat.ZONE);
        // SEISME is a chance per hit: a value of 0.10 triggers about one hit in ten.
        boolean seisme = p.method_59922().method_43058() < v(outil, Stat.SEISME);
        if (perce <= 0 && zone <= 0 && !seisme) return 0.0;
        // Axe de perce : dans la direction du coup.
        class_243 d = class_243.method_24953(pos).method_1020(p.method_33571());
        // The drill axis is horizontal only, taken from whichever of x or z differs more between
        // the eye and the block centre. A tie goes to the z axis.
        class_2350 avant = Math.abs(d.field_1352) > Math.abs(d.field_1350)
                ? (d.field_1352 > 0 ? class_2350.field_11034 : class_2350.field_11039)
                : (d.field_1350 > 0 ? class_2350.field_11035 : class_2350.field_11043);
        class_2350 cote = avant.method_10170();
        List<class_2338> cibles = new ArrayList<>();
        for (int k = 1; k <= Math.min(6, perce); k++) cibles.add(pos.method_10079(avant, k));
        // ZONE 1 adds the 4 neighbours up, down and to both sides; ZONE 2 or more adds all 8
        // blocks around the hit in that vertical plane. The centre is always excluded.
        if (zone >= 1) for (int dy = -1; dy <= 1; dy++) for (int lat = -1; lat <= 1; lat++)
            if ((dy != 0 || lat != 0) && (zone != 1 || dy == 0 || lat == 0)) cibles.add(pos.method_10086(dy).method_10079(cote, lat));
        if (seisme) {
            for (int i = 0; i < 6; i++)
                cibles.add(pos.method_10069(p.method_59922().method_43048(5) - 2, p.method_59922().method_43048(5) - 2,
                        p.method_59922().method_43048(5) - 2));
            PeonChoc.frappe(w, class_243.method_24953(pos), 3.5, 0.5,
                    new Vector3f(0.95f, 0.55f, 0.25f));
        }
        double gain = 0.0;
        Set<class_2338> vus = new HashSet<>();
        for (class_2338 q : cibles) {
            // Skips duplicates, the struck block and any position where PeonMining.frontDe is
            // negative.
            if (!vus.add(q) || q.equals(pos) || PeonMining.frontDe(m, q) < 0) continue;
            class_2680 s = w.method_8320(q);
            if (s.method_26215()) continue;
            double val = PeonMining.valeur(s.method_26204());
            // The block is dug even when it is worth nothing. Only blocks with a positive value
            // raise dust and add gain.
            PeonMining.creuse(w, q, s, 60);
            if (val <= 0) continue;
            PeonMining.poussiere(w, q, s, val);
            // Surrounding blocks pay double. For example, val 5 with multis 3 adds 30.
            gain += 2.0 * val * multis;
        }
        return gain;
    }

    /** Achete comptant l'ACCES d'une famille et l'equipe. */
    public static void ouvre(class_3222 p, PeonState.Mine m, int f) {
        // The pickaxe, indices out of range and families already open are ignored without any
        // message.
        if (f <= 0 || f >= NB_FAMILLES || ouverte(m, f)) return;

        double prix = prixOuverture(f, PeonDomaine.cps(m));
        // Cash is checked before it is taken, so a purchase never drives it negative.
        if (m.cash < prix) {
            PeonBoutique.refus(p, class_2561.method_43469("peon.refus.manque", PeonEconomy.fmt(prix - m.cash)));
            return;
        }
        m.cash -= prix;
        m.familles |= 1 << f;
        m.outil = f;
        change(p, m);
        p.method_7353(class_2561.method_43469("peon.outil.ouverte", class_2561.method_43471("peon.outil.famille." + FAMILLES[f]))
                .method_27692(class_124.field_1065), true);
        p.method_17356(class_3417.field_14709, class_3419.field_15248, 0.7f, 1.2f);
        p.method_17356(class_3417.field_14559, class_3419.field_15248, 0.5f, 1.4f);
    }

    /** Reequipe un outil deja ouvert. */
    public static void equipe(class_3222 p, PeonState.Mine m, int f) {
        if (f < 0 || f >= NB_FAMILLES || !ouverte(m, f) || m.outil == f) return;
        m.outil = f;
        change(p, m);
        p.method_17356(class_3417.field_14862.comp_349(), class_3419.field_15248, 0.8f, 1.1f);
    }

    /** Achete le prochain niveau d'une branche. */
    public static void ameliore(class_3222 p, PeonState.Mine m, int arg) {
        // arg encodes family*3+branch. A negative arg is rejected on the next line before anything
        // is indexed.
        int f = arg / 3, c = arg % 3;
        if (arg < 0 || f < 0 || f >= NB_FAMILLES || !ouverte(m, f)) return;

        int[] niv = niveaux(m, f);
        int v = verrou(niv, c);
        if (v == LOCK_BRANCHES) { PeonBoutique.refus(p, class_2561.method_43471("peon.outil.refus.bout")); return; }
        if (v == LOCK_CROISEMENT) { PeonBoutique.refus(p, class_2561.method_43471("peon.outil.refus.croisement")); return; }

        // After verrou, niv[c] is 0..4, so the level bought is 1..5.
        double prix = prix(niv[c] + 1, PeonDomaine.cps(m));
        if (m.cash < prix) {
            PeonBoutique.refus(p, class_2561.method_43469("peon.refus.manque", PeonEconomy.fmt(prix - m.cash)));
            return;
        }
        m.cash -= prix;
        // depense keeps a running total per family, and remise refunds from it.
        m.depense[f] += prix;
        m.arbre[f * 3 + c]++;

        int n = m.arbre[f * 3 + c];
        change(p, m);
        // n is the new level, so n-1 is the index of the case just bought.
        Amelioration am = ARBRE[f][c][n - 1];
        p.method_7353(class_2561.method_43469("peon.outil.acquis", class_2561.method_43471("peon.outil.am." + am.slug()))
                .method_27692(class_124.field_1065), true);
        p.method_17356(class_3417.field_14559, class_3419.field_15248, 0.7f, 1.3f);
        p.method_17356(class_3417.field_14709, class_3419.field_15248,
                0.6f, n >= 5 ? 0.8f : 1.2f + 0.1f * n);
        if (n >= 5) {
            p.method_51469().method_14199(class_2398.field_11220, p.method_23317(), p.method_23318() + 1.2, p.method_23321(),
                    60, 0.5, 0.8, 0.5, 0.4);
            p.method_17356(class_3417.field_15195, class_3419.field_15248, 0.7f, 1.0f);
        }
    }

    /** Remet a zero l'arbre d'une famille et rend 60% de ce qui y a ete depense. Arbre vide = rien a rendre. */
    public static final double REMBOURSE = 0.60;
    public static void remise(class_3222 p, PeonState.Mine m, int f) {
        if (f < 0 || f >= NB_FAMILLES || !ouverte(m, f)) return;
        boolean vide = m.arbre[f * 3] + m.arbre[f * 3 + 1] + m.arbre[f * 3 + 2] == 0;
        // An empty tree returns with no message, no sound and no state change.
        if (vide) return;

        // The refund is 60% of the family's spending, rounded down: 10,000 spent returns 6,000.
        // The family stays open and equipped.
        double rendu = Math.floor(m.depense[f] * REMBOURSE);
        m.cash += rendu;
        m.depense[f] = 0;
        for (int c = 0; c < 3; c++) m.arbre[f * 3 + c] = 0;
        change(p, m);
        p.method_7353(class_2561.method_43469("peon.outil.remise", PeonEconomy.fmt(rendu))
                .method_27692(class_124.field_1065), true);
        p.method_17356(class_3417.field_16865, class_3419.field_15248,
                0.7f, 1.0f);
    }

    /** Annonce l'arsenal au mineur qui n'a encore ouvert aucune famille, des la pioche 2. */
    public static void annonce(class_3222 p, PeonState.Mine m) {
        // The pickaxe never sets a bit, so familles == 0 means no family has been bought yet.
        if (m.familles != 0 || m.pioche < 2) return;
        p.method_7353(class_2561.method_43471("peon.arsenal.annonce").method_27692(class_124.field_1065), false);
    }

    private static void change(class_3222 p, PeonState.Mine m) {
        // Called after every change to the equipped family or the tree. It drops the cache first,
        // then re-equips and syncs the player.
        oublie(p.method_5667()); // l'outil ou l'arbre a change : le profil d'avant n'est plus le bon
        PeonMining.equipe(p);
        Peon.sync(p, m);
    }
}
