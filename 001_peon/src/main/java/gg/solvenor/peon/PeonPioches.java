package gg.solvenor.peon;

import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Le carnet des pioches du mineur : un item par niveau, enregistre au chargement,
 * plus les pioches des paliers de l'equipe.
 */
public final class PeonPioches {
    private PeonPioches() {}

    /** Les niveaux, du debutant au mineur legendaire. */
    public static final String[] SLUGS = {
            "mineur_veteran", "cuivre_rivete", "charbon_brut", "acier_double", "foret_mecanique", "astrale",
            "emeraude_royale", "amethyste", "glace_polaire", "obsidienne_ardente", "dragon_rouge", "ailes_celestes",
            "necromancienne", "trident_abyssal", "serpent_jade", "ancre_pirate", "cle_geante", "horlogere",
            "engrenage", "marteau_runique", "pince_de_crabe", "banane", "canne_sucree", "sucette", "fourchette",
            "pizza", "poisson_scie", "champignon", "carotte", "cactus", "coeur", "croissant_lunaire",
            "etoile_filante", "parapluie", "baguette_magique", "poulpe", "abeille", "os_fossilise",
            "telephone_retro", "couronne_du_roi", "meteore", "prisme", "soleil_levant", "orage", "phenix",
            "kraken", "golem", "nebuleuse", "eclipse", "divine"
    };

    /** Nombre de niveaux de pioches. */
    public static final int NB = SLUGS.length;

    /** Les paliers de l'equipe du serveur. */
    public static final String[] EQUIPE = {
            "apprentie", "cuivre_rivete", "acier_de_taille", "marteau_industriel", "jade_profond",
            "croc_de_givre", "obsidienne_braise", "pioche_a_pistons", "faille_astrale", "souveraine_des_profondeurs"
    };

    /**
     * Filled in the same order as EQUIPE, so index i is the tier EQUIPE[i], registered as
     * peon:pioche_mineur_<tier>. The prefix differs from the level picks, so cuivre_rivete, which
     * is in both lists, still gets two distinct ids.
     */
    public static final class_1792[] EQUIPE_ITEMS = new class_1792[EQUIPE.length];
    /**
     * Indexed by level, so ITEMS[i] belongs to SLUGS[i]. Reordering SLUGS moves items and
     * translation keys between levels. With 50 slugs, levels run from 0 to 49.
     */
    public static final class_1792[] ITEMS = new class_1792[NB];
    static {
        // Runs once, when the class is first loaded, and calling init() is enough to trigger it.
        for (int i = 0; i < NB; i++) {
            // Les deux pioches deja enregistrees dans PeonItems sont reutilisees,
            // pour ne pas les avoir en deux exemplaires.
            class_1792 deja = switch (SLUGS[i]) {
                // Reading this field initialises PeonItems first if it is not loaded yet, so the
                // reused item exists before this loop stores it.
                case "astrale" -> PeonItems.PIOCHE_ASTRALE;
                case "obsidienne_ardente" -> PeonItems.PIOCHE_OBSIDIENNE;
                default -> null;
            };
            ITEMS[i] = deja != null ? deja
                    : class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("peon", "pioche_" + SLUGS[i]),
                            new class_1792(new class_1792.class_1793().method_7889(1)));
        }
        // Les pioches des paliers de l'equipe.
        for (int i = 0; i < EQUIPE.length; i++) EQUIPE_ITEMS[i] = class_2378.method_10230(class_7923.field_41178,
                class_2960.method_60655("peon", "pioche_mineur_" + EQUIPE[i]), new class_1792(new class_1792.class_1793().method_7889(1)));
    }

    /** La pioche du niveau donne (borne). */
    public static class_1792 de(int niveau) { return ITEMS[Math.max(0, Math.min(NB - 1, niveau))]; }

    /** La cle de traduction de son nom (pour le panneau). */
    public static String cle(int niveau) { return "peon.pioche." + SLUGS[Math.max(0, Math.min(NB - 1, niveau))]; }

    /** La liste est posee au chargement. */
    public static void init() {}
}
