/*
 * Registers an invisible, unbreakable block whose block entity stores a model name, a quarter turn
 * and an end tick for the "travail" animation; the client draws the model from the synced data.
 * pose places the block, then sets up its entity, and can stack a COQUE block above it. reagit
 * sets or clears the animation deadline. Every change goes through pousse, which marks the entity
 * dirty and, on the server, sends a block update so clients receive the new data.
 */
package gg.solvenor.peon;

import com.mojang.serialization.MapCodec;

import java.util.Set;

import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2464;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3619;
import net.minecraft.class_3620;
import net.minecraft.class_4970;
import net.minecraft.class_7225;
import net.minecraft.class_7923;

/**
 * Personnages : un bloc invisible porte le nom d'un modèle animé (responsables, arbres, oiseaux,
 * engins, mobilier du domaine) que le client dessine. L'entité garde le modèle, le quart de tour
 * et l'échéance de l'animation « travail ».
 */
public final class PeonPersonnages {
    private PeonPersonnages() {}

    /**
     * Hardness -1 makes the block unbreakable, and the very large resistance keeps explosions from
     * removing it.
     */
    public static final class_2248 BLOC = class_2378.method_10230(class_7923.field_41175,
            class_2960.method_60655("peon", "personnage"),
            new PersonnageBlock(class_4970.class_2251.method_9637()
                    .method_31710(class_3620.field_16008)
                    .method_9629(-1.0f, 3_600_000.0f)
                    .method_42327()
                    .method_22488()
                    .method_45477()
                    .method_50012(class_3619.field_15972)));

    public static final class_2591<PersonnageEntity> TYPE = class_2378.method_10230(class_7923.field_41181,
            class_2960.method_60655("peon", "personnage"),
            class_2591.class_2592.method_20528(PersonnageEntity::new, BLOC).build());

    /** Les modèles qui sont des gens : ils tournent la tête vers le joueur. */
    private static final Set<String> PERSONNES = Set.of("maurice_ventes", "basile_ascenseur", "oscar_foreur");

    /**
     * A null model name is simply not a person.
     */
    public static boolean estPersonne(String modele) { return modele != null && PERSONNES.contains(modele); }

    /**
     * Pose le personnage (bloc + entité) ; avec {@code coque}, un bloc de coque juste au-dessus
     * le rend plus haut et cliquable par le haut.
     */
    public static void pose(class_3218 w, class_2338 pos, String modele, int quart, boolean coque) {
        // The block must be set before the entity lookup, because setting the state creates the
        // PersonnageEntity through method_10123; if the lookup finds no PersonnageEntity, the
        // model and quarter stay unset.
        w.method_8501(pos, BLOC.method_9564());
        if (w.method_8321(pos) instanceof PersonnageEntity e) e.regle(modele, quart);
        class_2338 haut = pos.method_10084();
        // The shell goes only into air, so an existing block above is never overwritten.
        if (coque && w.method_8320(haut).method_26215()) w.method_8501(haut, PeonGeants.COQUE.method_9564());
    }

    /** Joue « travail » pendant {@code ticks} (0 : l'arrête tout de suite). */
    public static void reagit(class_3218 w, class_2338 pos, int ticks) {
        if (!(w.method_8321(pos) instanceof PersonnageEntity e)) return;
        // Stores an absolute world time: at time 1000 with ticks 40, the animation runs until
        // 1040. Zero or a negative value stores 0 and stops it at once.
        e.travailJusqua = ticks <= 0 ? 0L : w.method_8510() + ticks;
        e.pousse();
    }

    /** Force le chargement de la classe, donc l'enregistrement du bloc et du type. */
    public static void init() {}

    public static class PersonnageBlock extends class_2237 {
        public PersonnageBlock(class_4970.class_2251 s) { super(s); }
        @Override protected MapCodec<? extends class_2237> method_53969() { return method_54094(PersonnageBlock::new); }
        @Override public class_2586 method_10123(class_2338 pos, class_2680 state) { return new PersonnageEntity(pos, state); }
        /**
         * Gives the block the invisible render type, so the block draws nothing and only the
         * client-side model is seen.
         */
        @Override public class_2464 method_9604(class_2680 s) { return class_2464.field_11455; }
    }

    public static class PersonnageEntity extends class_2586 {
        private String modele = "";
        private int quart;
        private long travailJusqua;

        public PersonnageEntity(class_2338 pos, class_2680 state) { super(PeonPersonnages.TYPE, pos, state); }

        public String modele() { return modele; }
        public int quart() { return quart; }
        /** Heure du monde (ticks) jusqu'à laquelle « travail » joue. */
        public long travailJusqua() { return travailJusqua; }

        /**
         * floorMod keeps the quarter in 0..3 even for negative input: -1 becomes 3 and 5 becomes
         * 1.
         */
        void regle(String m, int q) { modele = m; quart = Math.floorMod(q, 4); pousse(); }

        private void pousse() {
            method_5431();
            // Only on the server, a block update with the same old and new state is sent so that
            // watching clients refresh this entity's data.
            if (field_11863 != null && !field_11863.field_9236)
                field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
        }

        @Override
        protected void method_11007(class_2487 nbt, class_7225.class_7874 r) {
            super.method_11007(nbt, r);
            nbt.method_10582("modele", modele);
            nbt.method_10569("quart", quart);
            nbt.method_10544("travail", travailJusqua);
        }

        @Override
        protected void method_11014(class_2487 nbt, class_7225.class_7874 r) {
            super.method_11014(nbt, r);
            modele = nbt.method_10558("modele");
            quart = nbt.method_10550("quart");
            travailJusqua = nbt.method_10537("travail");
        }

        /**
         * The initial chunk data reuses the full saved NBT, so clients get modele, quart and
         * travail when the chunk loads; method_38235 sends the same data on each update.
         */
        @Override public class_2487 method_16887(class_7225.class_7874 r) { return method_38244(r); }
        @Override public class_2596<class_2602> method_38235() { return class_2622.method_38585(this); }
    }
}
