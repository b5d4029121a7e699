/*
 * Keeps the mine elevator's cabin state in a block entity at a fixed anchor beside the shaft, and
 * runs it through timed rides. Callers fetch a cabin with de and start a ride with part. The
 * server tick later finishes the ride with arrive once world time reaches finA, and every state
 * change goes through pousse so clients receive it. The same tick, on every 40th call, places the
 * anchor block for each real player whose mine is built and has an elevator level above zero.
 * EN_ROUTE is the shared set of moving cabins, filled by part and by loading a saved cabin that
 * was mid-ride.
 */
package gg.solvenor.peon;

import com.mojang.serialization.MapCodec;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_1922;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2464;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_2591;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3619;
import net.minecraft.class_3620;
import net.minecraft.class_3726;
import net.minecraft.class_4970;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * L'ascenseur animé de la mine : une ancre invisible au bord du puits porte l'état de la cabine
 * (étage, trajet en cours, portes) ; le client joue les clips « arret_&lt;étage&gt; »,
 * « trajet_&lt;de&gt;_&lt;vers&gt; », « ouvrir » et « fermer ». Étage 0 = surface, i + 1 = galerie i.
 */
public final class PeonAscenseur {
    private PeonAscenseur() {}

    /** L'ancre, relative à l'origine de la mine : le modèle (décalé de 3, 3) tombe sur le puits. */
    private static final class_2338 ANCRE = new class_2338(-2, 0, -2);
    /** Ticks entre la fermeture des portes et le départ. */
    private static final int FERME = 10;
    /**
     * The placement pass in tick runs only when compteur is a multiple of this, so once every 40
     * calls.
     */
    private static final int TOUS_LES = 40;
    /**
     * Counts tick calls for all mines together and is only read by tick.
     */
    private static int compteur;

    /**
     * Registered as peon:ascenseur when the class loads; a hardness of -1 with a very high
     * resistance keeps players and explosions from breaking it.
     */
    public static final class_2248 BLOC = class_2378.method_10230(class_7923.field_41175,
            class_2960.method_60655("peon", "ascenseur"),
            new AscBlock(class_4970.class_2251.method_9637()
                    .method_31710(class_3620.field_16008)
                    .method_9629(-1.0f, 3_600_000.0f)
                    .method_42327().method_22488().method_9634().method_45477()
                    .method_50012(class_3619.field_15972)));

    /**
     * The type is bound to BLOC only, so an AscEntity exists only where that block stands.
     */
    public static final class_2591<AscEntity> TYPE = class_2378.method_10230(class_7923.field_41181,
            class_2960.method_60655("peon", "ascenseur"),
            class_2591.class_2592.method_20528(AscEntity::new, BLOC).build());

    /** Les cabines en route, à faire arriver. */
    private static final Set<AscEntity> EN_ROUTE = Collections.synchronizedSet(new HashSet<>());

    /** Vrai si la position relative à la mine tombe dans la cabine : le puits et son pourtour, de la surface au fond. */
    public static boolean dans(class_2338 rel) {
        // x and z must both lie in -1..2, a 4 by 4 square around the shaft, and y must run from
        // one below PeonMineBuilder.galleryY(7) up to 3; for example (0, 2, 1) is inside and (3,
        // 0, 0) is not.
        return rel.method_10263() >= -1 && rel.method_10263() <= 2 && rel.method_10260() >= -1 && rel.method_10260() <= 2
                && rel.method_10264() >= PeonMineBuilder.galleryY(7) - 1 && rel.method_10264() <= 3;
    }

    /** Le fichier du modèle d'ascenseur (sous « ascenseurs/ ») : l'identifiant, réduit aux caractères sûrs. */
    public static String fichier(String modele) { return modele.replaceAll("[^a-z0-9_]", "_"); }

    /** La cabine de la mine d'origine o, ou null. */
    static AscEntity de(class_3218 w, class_2338 o) {
        // Returns null when the anchor holds no block entity or a different kind, for instance
        // before tick has placed it, so every caller must check.
        return w.method_8321(o.method_10081(ANCRE)) instanceof AscEntity a ? a : null;
    }

    /** Fait arriver les cabines à l'heure ; pose celles des mines des joueurs présents (ascenseur en marche). */
    public static void tick(MinecraftServer server) {
        // Runs under the synchronized set's lock. A cabin is dropped if its entity was removed or
        // lives in a client world, and kept while its world is missing or the time is before finA.
        // Otherwise it is landed with arrive and then dropped.
        EN_ROUTE.removeIf(a -> {
            var w = a.method_10997();
            if (a.method_11015() || w != null && w.field_9236) return true;
            if (w == null || w.method_8510() < a.finA) return false;
            a.arrive(w.method_8510());
            return true;
        });
        if (++compteur % TOUS_LES != 0) return;
        class_3218 w = PeonWorlds.shared(server);
        if (w == null) return;
        PeonState etat = PeonState.get(server);
        // Only players in the shared world are visited, and NPC players are skipped.
        for (class_3222 p : w.method_18456()) {
            if (PeonNpcs.isNpc(p.method_5667())) continue;
            PeonState.Mine m = etat.mines.get(p.method_5667());
            if (m == null || !m.built() || m.elevatorLvl <= 0) continue;
            class_2338 a = class_2338.method_10092(m.minePos).method_10081(ANCRE);
            // Skips anchors outside an awake zone and anchors that already hold BLOC, so an
            // existing cabin and its saved state are never replaced.
            if (!PeonGeants.zoneEveillee(w, a.method_10263(), a.method_10260()) || w.method_8320(a).method_27852(BLOC)) continue;
            w.method_8501(a, BLOC.method_9564());
            // Sends the freshly created cabin to clients right after placement.
            if (w.method_8321(a) instanceof AscEntity e) e.pousse();
        }
    }

    /** Force le chargement de la classe, donc l'enregistrement du bloc et du type. */
    public static void init() {}

    /**
     * The anchor block has no rendered model and an empty outline shape, so nothing of the block
     * itself is drawn or selectable.
     */
    public static class AscBlock extends class_2237 {
        public AscBlock(class_4970.class_2251 s) { super(s); }
        @Override protected MapCodec<? extends class_2237> method_53969() { return method_54094(AscBlock::new); }
        @Override public class_2586 method_10123(class_2338 pos, class_2680 state) { return new AscEntity(pos, state); }
        @Override public class_2464 method_9604(class_2680 s) { return class_2464.field_11455; }
        @Override public class_265 method_9530(class_2680 s, class_1922 w, class_2338 p, class_3726 c) { return class_259.method_1073(); }
    }

    /**
     * One cabin's state; all times are world times in ticks, and floors follow the class rule: 0
     * is the surface, i + 1 is gallery i.
     */
    public static class AscEntity extends class_2586 {
        private String modele = "ascenseur";
        /**
         * Doors start open, which is also what loading assumes when the key is absent.
         */
        private boolean enTrajet, ouvertes = true;
        private int de, vers, etage;
        /**
         * portesA starts at -1, meaning the doors have never moved.
         */
        private long trajetA, finA, portesA = -1L;
        private double y0;

        public AscEntity(class_2338 pos, class_2680 state) { super(PeonAscenseur.TYPE, pos, state); }

        public String modele() { return modele; }
        public boolean enTrajet() { return enTrajet; }
        public int de() { return de; }
        public int vers() { return vers; }
        public int etage() { return etage; }
        /** Heure du monde du départ (après la fermeture des portes). */
        public long trajetA() { return trajetA; }
        public boolean ouvertes() { return ouvertes; }
        /** Heure du dernier mouvement des portes ; -1 = aucun. */
        public long portesA() { return portesA; }
        /** Hauteur du modèle par rapport à l'ancre. */
        public double y0() { return y0; }

        /** Ferme les portes et part de l'étage {@code de} vers {@code vers} ; arrivée après {@code duree} ticks de route. */
        void part(long maintenant, int de, int vers, long duree) {
            // Example: part(1000, 0, 3, 48) closes the doors at 1000, leaves at 1010 and lands at
            // 1058. The current floor etage stays unchanged until arrive.
            this.de = de; this.vers = vers; enTrajet = true;
            ouvertes = false; portesA = maintenant;
            trajetA = maintenant + FERME; finA = trajetA + duree;
            // Registering in EN_ROUTE is what makes tick call arrive; without it the cabin would
            // stay in transit.
            EN_ROUTE.add(this);
            pousse();
        }

        /** L'heure d'arrivée du trajet en cours. */
        long finA() { return finA; }

        /**
         * Called only from tick once world time reaches finA. It makes the destination the current
         * floor and reopens the doors at that time.
         */
        private void arrive(long maintenant) {
            enTrajet = false; etage = vers; ouvertes = true; portesA = maintenant;
            pousse();
        }

        private void pousse() {
            // Marks the entity for saving, then, on the server only, fires a block update at its
            // own position with an unchanged state so the update packet below reaches clients.
            method_5431();
            if (field_11863 != null && !field_11863.field_9236)
                field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
        }

        @Override
        protected void method_11007(class_2487 nbt, class_7225.class_7874 r) {
            super.method_11007(nbt, r);
            nbt.method_10582("modele", modele);
            nbt.method_10556("trajet", enTrajet);
            nbt.method_10556("ouvertes", ouvertes);
            nbt.method_10569("de", de);
            nbt.method_10569("vers", vers);
            nbt.method_10569("etage", etage);
            nbt.method_10544("trajetA", trajetA);
            nbt.method_10544("finA", finA);
            nbt.method_10544("portesA", portesA);
            nbt.method_10549("y0", y0);
        }

        @Override
        protected void method_11014(class_2487 nbt, class_7225.class_7874 r) {
            super.method_11014(nbt, r);
            // modele keeps its default when the key is missing.
            if (nbt.method_10545("modele")) modele = nbt.method_10558("modele");
            enTrajet = nbt.method_10577("trajet");
            // A missing doors key reads as open and a missing portesA as -1, matching the field
            // defaults.
            ouvertes = !nbt.method_10545("ouvertes") || nbt.method_10577("ouvertes");
            de = nbt.method_10550("de");
            vers = nbt.method_10550("vers");
            etage = nbt.method_10550("etage");
            trajetA = nbt.method_10537("trajetA");
            finA = nbt.method_10537("finA");
            portesA = nbt.method_10545("portesA") ? nbt.method_10537("portesA") : -1L;
            y0 = nbt.method_10574("y0");
            // Un trajet rechargé (serveur relancé en route) arrivera au prochain tick.
            if (enTrajet) EN_ROUTE.add(this);
        }

        /**
         * Both the initial chunk data and the update packet carry the full saved state, so the
         * client sees every field that pousse announces.
         */
        @Override public class_2487 method_16887(class_7225.class_7874 r) { return method_38244(r); }
        @Override public class_2596<class_2602> method_38235() { return class_2622.method_38585(this); }
    }
}
