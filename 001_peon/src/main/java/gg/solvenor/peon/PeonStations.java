/*
 * Registers the mine's station blocks and their items once, when this class loads; init only
 * triggers that load. The helper poste gives every station the same unbreakable settings and
 * registers a block item under the same id. The wagon is built by PeonWagon.cree instead, with its
 * own strength, sound, charge levels and a shape lower than a full block.
 */
package gg.solvenor.peon;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_259;
import net.minecraft.class_2498;
import net.minecraft.class_2960;
import net.minecraft.class_3619;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

/**
 * Les blocs des postes de la mine : le dépôt (entrepôt), le treuil (ascenseur), le bureau (puits
 * neuf et tableaux des galeries) et le wagon. Incassables ; chacun avec son objet.
 */
public final class PeonStations {
    private PeonStations() {}

    private static class_2248 poste(String nom) {
        class_2960 id = class_2960.method_60655("peon", nom);
        // The same settings chain is used for every station. The negative first value and the very
        // large second value keep the block from being broken or blown up.
        class_2248 b = class_2378.method_10230(class_7923.field_41175, id,
                new class_2248(class_4970.class_2251.method_9637().method_9629(-1.0f, 3_600_000.0f)
                        .method_9626(class_2498.field_11544).method_50012(class_3619.field_15972)
                        .method_22488()));
        // The item is registered under the block's id, so each station block and its item share
        // one name.
        class_2378.method_10230(class_7923.field_41178, id, new class_1747(b, new class_1792.class_1793()));
        return b;
    }

    /** Le dépôt, au tableau de l'entrepôt. */
    public static final class_2248 DEPOT = poste("depot");
    /** Le treuil, au tableau de l'ascenseur. */
    public static final class_2248 TREUIL = poste("treuil");
    /** Le bureau : puits neuf à la surface, tableau de chaque galerie au fond. */
    public static final class_2248 BUREAU = poste("bureau");
    /** Le wagon du poste : quatre crans de charge, un peu moins haut qu'un bloc. */
    public static final class_2248 WAGON = PeonWagon.cree("wagon", 1.5f, class_2498.field_11544, 3,
            class_259.method_1081(1 / 16.0, 0.0, 1 / 16.0, 15 / 16.0, 13 / 16.0, 15 / 16.0));

    /** Force le chargement de la classe, donc l'enregistrement des postes. */
    public static void init() {}
}
