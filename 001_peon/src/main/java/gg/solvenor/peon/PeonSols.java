/*
 * Registers sixteen plain floor blocks, each paired with a block item under the "peon" namespace,
 * as static fields built when the class initializes. They share one hardness and differ only in
 * their sound. estRue and estHerbe group some of them by checking a state's block, and tous
 * returns all sixteen.
 */
package gg.solvenor.peon;

/**
 * Revêtements de sol : 16 blocs simples (herbe, fleurie, en pente · chemin · terre,
 * humide, grossière, aux racines · mousse · gravier · roche douce · litière · ciment,
 * ligné, trottoir et bordure), enregistrés sous l'espace « peon » avec leur objet.
 */
public final class PeonSols {
    private PeonSols() {}

    /**
     * The block is registered first because the item wraps the block just returned, and both use
     * the same id. Hardness and blast resistance are both 0.6; only the sound varies.
     */
    private static net.minecraft.class_2248 sol(String nom, net.minecraft.class_2498 son) {
        net.minecraft.class_2248 b = net.minecraft.class_2378.method_10230(net.minecraft.class_7923.field_41175,
                net.minecraft.class_2960.method_60655("peon", nom),
                new net.minecraft.class_2248(net.minecraft.class_4970.class_2251.method_9637()
                        .method_9629(0.6f, 0.6f).method_9626(son)));
        net.minecraft.class_2378.method_10230(net.minecraft.class_7923.field_41178,
                net.minecraft.class_2960.method_60655("peon", nom),
                new net.minecraft.class_1747(b, new net.minecraft.class_1792.class_1793()));
        return b;
    }

    /**
     * Static fields initialize once, in declaration order, when the class first loads, so calling
     * the empty init is enough to register every floor exactly once.
     */
    public static final net.minecraft.class_2248 HERBE = sol("sol_herbe", net.minecraft.class_2498.field_11535);
    public static final net.minecraft.class_2248 HERBE_FLEURIE = sol("sol_herbe_fleurie", net.minecraft.class_2498.field_11535);
    public static final net.minecraft.class_2248 HERBE_PENTE = sol("sol_herbe_pente", net.minecraft.class_2498.field_11535);
    public static final net.minecraft.class_2248 CHEMIN = sol("sol_chemin", net.minecraft.class_2498.field_11529);
    public static final net.minecraft.class_2248 TERRE = sol("sol_terre", net.minecraft.class_2498.field_11529);
    public static final net.minecraft.class_2248 TERRE_HUMIDE = sol("sol_terre_humide", net.minecraft.class_2498.field_11529);
    public static final net.minecraft.class_2248 TERRE_GROSSIERE = sol("sol_terre_grossiere", net.minecraft.class_2498.field_11529);
    public static final net.minecraft.class_2248 TERRE_RACINES = sol("sol_terre_racines", net.minecraft.class_2498.field_11529);
    public static final net.minecraft.class_2248 MOUSSE = sol("sol_mousse", net.minecraft.class_2498.field_28697);
    public static final net.minecraft.class_2248 GRAVIER = sol("sol_gravier", net.minecraft.class_2498.field_11529);
    public static final net.minecraft.class_2248 ROCHE_DOUCE = sol("sol_roche_douce", net.minecraft.class_2498.field_11544);
    public static final net.minecraft.class_2248 LITIERE = sol("sol_litiere", net.minecraft.class_2498.field_11535);
    public static final net.minecraft.class_2248 CIMENT = sol("sol_ciment", net.minecraft.class_2498.field_11544);
    public static final net.minecraft.class_2248 CIMENT_LIGNE = sol("sol_ciment_ligne", net.minecraft.class_2498.field_11544);
    public static final net.minecraft.class_2248 TROTTOIR = sol("sol_trottoir", net.minecraft.class_2498.field_11544);
    public static final net.minecraft.class_2248 BORDURE = sol("sol_bordure", net.minecraft.class_2498.field_11544);

    /** Vrai pour les revêtements de rue : ciment, ciment ligné, trottoir, bordure. */
    public static boolean estRue(net.minecraft.class_2680 s) {
        // Only the state's block is compared, so any state read from the world matches whatever
        // its properties.
        return s.method_27852(CIMENT) || s.method_27852(CIMENT_LIGNE)
                || s.method_27852(TROTTOIR) || s.method_27852(BORDURE);
    }

    /** Vrai pour l'herbe simple ou fleurie. */
    public static boolean estHerbe(net.minecraft.class_2680 s) {
        return s.method_27852(HERBE) || s.method_27852(HERBE_FLEURIE);
    }

    /** Force le chargement de la classe, donc l'enregistrement des sols. */
    public static void init() {}

    /**
     * A fresh array is built on each call, in declaration order, so callers may change it freely.
     * A new floor must be added here as well as declared above.
     */
    public static net.minecraft.class_2248[] tous() {
        return new net.minecraft.class_2248[]{HERBE, HERBE_FLEURIE, HERBE_PENTE, CHEMIN, TERRE,
                TERRE_HUMIDE, TERRE_GROSSIERE, TERRE_RACINES, MOUSSE, GRAVIER, ROCHE_DOUCE, LITIERE,
                CIMENT, CIMENT_LIGNE, TROTTOIR, BORDURE};
    }
}
