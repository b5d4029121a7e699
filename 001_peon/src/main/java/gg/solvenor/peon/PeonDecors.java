/*
 * Registers a fixed set of decorative model blocks, each with a block item under the same
 * "peon:deco_<name>" id, and keeps them in registration order. Every public constant is created
 * during static initialisation by deco or plante, and both funnel into enregistre. enregistre
 * appends to TOUTES, so the list follows the declaration order of the constants. init only
 * triggers that class loading. Afterwards toutes hands out a copy of the list, and planche lays
 * every decoration out as a test grid in a server world.
 */
package gg.solvenor.peon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

/**
 * Les décors : petits blocs à modèle (plantes, mobilier de mine, cristaux…), rendus en découpe,
 * chacun enregistré sous « peon:deco_&lt;nom&gt; » avec son objet.
 */
public final class PeonDecors {
    private PeonDecors() {}

    /** Dans l'ordre d'enregistrement : ce que {@link #toutes()} rend et ce que la planche pose. */
    private static final List<class_2248> TOUTES = new ArrayList<>();

    /** Un décor solide (mobilier, pierres) : non opaque, on le heurte. */
    private static class_2248 deco(String nom) {
        // Hardness and blast resistance are both 0.6 and the block is non-opaque, but it keeps its
        // collision, so players bump into these models.
        return enregistre(nom, class_4970.class_2251.method_9637().method_9629(0.6f, 0.6f)
                .method_9626(class_2498.field_11544).method_22488());
    }

    /** Un décor végétal : non opaque et traversable. */
    private static class_2248 plante(String nom) {
        // Zero hardness and resistance let these break at once, and method_9634 drops collision so
        // players walk through the plants; the sound group also differs from deco's.
        return enregistre(nom, class_4970.class_2251.method_9637().method_9629(0.0f, 0.0f)
                .method_9626(class_2498.field_11535).method_22488().method_9634());
    }

    private static class_2248 enregistre(String nom, class_4970.class_2251 reglages) {
        // The prefix is added here, so callers pass only the bare name: "pin_vert" becomes
        // peon:deco_pin_vert.
        class_2960 id = class_2960.method_60655("peon", "deco_" + nom);
        // Block and item share one identifier, and the item wraps the block registered just before
        // it, so placing the item yields this block.
        class_2248 b = class_2378.method_10230(class_7923.field_41175, id, new class_2248(reglages));
        class_2378.method_10230(class_7923.field_41178, id, new class_1747(b, new class_1792.class_1793()));
        // Appending here is what gives TOUTES its order. TOUTES is declared above the constants
        // because static fields initialise top to bottom, and a list declared after them would
        // still be null when the first deco or plante call runs.
        TOUTES.add(b);
        return b;
    }

    // ─── le pré : teintés côté client ───
    public static final class_2248 DECO_TOUFFE_EVENTAIL_V2 = plante("touffe_eventail_v2");
    public static final class_2248 DECO_HERBES_FINES = plante("herbes_fines");
    public static final class_2248 DECO_MARGUERITES = plante("marguerites");
    public static final class_2248 DECO_FLEURS_BLEUES = plante("fleurs_bleues");
    public static final class_2248 DECO_FLEURS_MAUVES = plante("fleurs_mauves");
    public static final class_2248 DECO_FOUGERE_BASSE = plante("fougere_basse");
    public static final class_2248 DECO_POUSSES_BUISSON = plante("pousses_buisson");
    // ─── le sous-bois ───
    public static final class_2248 DECO_PETITS_CHAMPIGNONS = plante("petits_champignons");
    public static final class_2248 DECO_RACINES_AFFLEURANTES = plante("racines_affleurantes");
    public static final class_2248 DECO_BRANCHE_TOMBEE = plante("branche_tombee");
    public static final class_2248 DECO_PAS_JAPONAIS = plante("pas_japonais");
    public static final class_2248 DECO_GALETS_MOUSSUS = deco("galets_moussus");
    public static final class_2248 DECO_PETITE_SOUCHE = deco("petite_souche");
    public static final class_2248 DECO_BUCHES_RANGEES = deco("buches_rangees");
    public static final class_2248 DECO_BANC_FORESTIER = deco("banc_forestier");
    public static final class_2248 DECO_PIN_VERT = deco("pin_vert");
    public static final class_2248 DECO_PIN_BLEU = deco("pin_bleu");
    public static final class_2248 DECO_ARCHE_VEGETALE = deco("arche_vegetale");
    // ─── le sentier et le village ───
    public static final class_2248 DECO_LANTERNE_SENTIER = deco("lanterne_sentier");
    public static final class_2248 DECO_PANNEAU_SENTIER = deco("panneau_sentier");
    public static final class_2248 DECO_PUITS_VILLAGE = deco("puits_village");
    /** Une même lisse droite, dans ses quatre orientations. */
    public static final class_2248 DECO_BARRIERE_DROITE_0 = deco("barriere_droite_0");
    public static final class_2248 DECO_BARRIERE_DROITE_1 = deco("barriere_droite_1");
    public static final class_2248 DECO_BARRIERE_DROITE_2 = deco("barriere_droite_2");
    public static final class_2248 DECO_BARRIERE_DROITE_3 = deco("barriere_droite_3");
    // ─── le mobilier de mine ───
    public static final class_2248 DECO_ETABLI_OUTILS = deco("etabli_outils");
    public static final class_2248 DECO_SACS_CHARBON = deco("sacs_charbon");
    public static final class_2248 DECO_RATELIER_PIOCHES = deco("ratelier_pioches");
    public static final class_2248 DECO_SEAUX_MINERAIS = deco("seaux_minerais");
    public static final class_2248 DECO_RESERVE_PLANCHES = deco("reserve_planches");
    public static final class_2248 DECO_COFFRE_OUTILLAGE = deco("coffre_outillage");
    public static final class_2248 DECO_ETAGERE_MINERAIS = deco("etagere_minerais");
    public static final class_2248 DECO_TABOURET_MINEUR = deco("tabouret_mineur");
    public static final class_2248 DECO_ARMOIRE_CASIERS = deco("armoire_casiers");
    public static final class_2248 DECO_LANTERNE_TABLE = deco("lanterne_table");
    public static final class_2248 DECO_BARRIERE_CHANTIER = deco("barriere_chantier");
    public static final class_2248 DECO_LIT_CAMPEMENT = deco("lit_campement");
    public static final class_2248 DECO_PALAN_MURAL = deco("palan_mural");
    public static final class_2248 DECO_BUREAU_CONTREMAITRE = deco("bureau_contremaitre");
    public static final class_2248 DECO_TONNEAU_CERCLES = deco("tonneau_cercles");
    public static final class_2248 DECO_CAISSES_PROVISIONS = deco("caisses_provisions");
    public static final class_2248 DECO_CHARIOT_MINERAIS = deco("chariot_minerais");
    // ─── les trésors ───
    public static final class_2248 DECO_CRISTAUX_AZUR = deco("cristaux_azur");
    public static final class_2248 DECO_CRISTAUX_ROSES = deco("cristaux_roses");
    public static final class_2248 DECO_AMETHYSTE_COURONNE = deco("amethyste_couronne");
    public static final class_2248 DECO_GEODE_AMETHYSTE = deco("geode_amethyste");
    public static final class_2248 DECO_QUARTZ_AIGUILLES = deco("quartz_aiguilles");
    public static final class_2248 DECO_AMBRE_FRACTURE = deco("ambre_fracture");
    public static final class_2248 DECO_EMERAUDE_MONOLITHE = deco("emeraude_monolithe");
    public static final class_2248 DECO_CAISSE_CRISTAUX = deco("caisse_cristaux");
    public static final class_2248 DECO_CERF_VOLANT = deco("cerf_volant");
    public static final class_2248 DECO_MONTGOLFIERE = deco("montgolfiere");

    /** Force le chargement de la classe, donc l'enregistrement des décors. */
    public static void init() {}

    /** Tous les décors, dans l'ordre d'enregistrement (copie). */
    public static List<class_2248> toutes() { return List.copyOf(TOUTES); }

    /** Largeur d'une rangée de la planche, en décors. */
    private static final int RANGEE = 8;

    /**
     * Pose une planche d'essai de tous les décors devant {@code autour} : rangées de huit, un bloc
     * d'écart, seulement sur des cases d'air. Rend le nombre de décors posés.
     */
    public static int planche(class_3218 w, class_2338 autour) {
        // n counts only the cells actually filled, so the total returned can be lower than
        // TOUTES.size() when some cells are occupied.
        int n = 0;
        for (int i = 0; i < TOUTES.size(); i++) {
            // Cells are two blocks apart. x = 2 × column − 7 spreads a row of eight from −7 to +7
            // around autour, and z starts two blocks ahead and moves two more per row. Index 9
            // lands at column 1, row 1, which is offset (−5, 0, 4).
            class_2338 p = autour.method_10069(2 * (i % RANGEE) - RANGEE + 1, 0, 2 + 2 * (i / RANGEE));
            // Cells that are not air are skipped rather than overwritten, so existing builds
            // survive, and a second run over a finished board places nothing and returns 0.
            if (!w.method_8320(p).method_26215()) continue;
            // Each decoration is placed in its block's default state.
            w.method_8501(p, TOUTES.get(i).method_9564());
            n++;
        }
        return n;
    }
}
