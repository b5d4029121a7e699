/*
 * Registers the mod's items in a static initialiser. Eight nuggets and ten sack items go through
 * butin, which also records them in BUTIN. The two pickaxes and the train go through objet alone.
 * Calling init triggers that initialiser.
 */
package gg.solvenor.peon;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Les objets du Peon : le butin du sac (un objet par identifiant de butin de PeonButin), les deux
 * pioches rares que PeonPioches reprend, et la maquette du train.
 */
public final class PeonItems {
    private PeonItems() {}

    /**
     * Declared above the static block so the map exists when the block fills it; LinkedHashMap
     * keeps registration order.
     */
    private static final Map<String, class_1792> BUTIN = new LinkedHashMap<>();

    private static class_1792 objet(String nom, int pile) {
        // Each item is registered under the "peon" namespace with the given maximum stack size.
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("peon", nom),
                new class_1792(new class_1792.class_1793().method_7889(pile)));
    }

    /** Enregistre un objet de butin sous son identifiant de sac. */
    private static void butin(String id, int pile) { BUTIN.put(id, objet(id, pile)); }

    static {
        // les pépites, une par palier de minerai, puis les objets du sac (mêmes ids que PeonButin)
        for (String m : new String[] {"charbon", "cuivre", "fer", "redstone", "lapis", "or", "diamant", "emeraude"})
            butin(m, 64);
        for (String o : new String[] {"petard", "bidon", "trefle", "boussole", "parchemin", "parchemin_rare",
                "sceau", "coffre_fort", "detonateur", "parchemin_unique"})
            butin(o, 16);
    }

    /** Les deux pioches rares, que PeonPioches reprend pour ses paliers « astrale » et « obsidienne_ardente ». */
    public static final class_1792 PIOCHE_ASTRALE = objet("pioche_astrale", 1);
    public static final class_1792 PIOCHE_OBSIDIENNE = objet("pioche_obsidienne_ardente", 1);
    /** La maquette que montre l'afficheur du train. */
    public static final class_1792 TRAIN = objet("train", 1);

    /** Identifiant de butin → objet (lecture seule), dans l'ordre d'enregistrement. */
    public static final Map<String, class_1792> TOUS = Collections.unmodifiableMap(BUTIN);

    /** Force le chargement de la classe, donc l'enregistrement des objets. */
    public static void init() {}
}
