/*
 * Places a key-operated crate near each active player's mine and handles opening it. Keys are
 * ordinary bag entries named by cle. ouvre spends the best key held, draws three ores from a
 * window tied to that key's tier and pays a purse. It then records the opening on the crate's
 * block entity for the lid animation. On every 100th call, tick puts the crate back at its fixed
 * spot when that spot is air in an awake zone.
 */
package gg.solvenor.peon;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2464;
import net.minecraft.class_2487;
import net.minecraft.class_2498;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3619;
import net.minecraft.class_4970;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Les caisses à clés : une caisse près du poste de chaque mine ; une clé du sac (quatre paliers)
 * l'ouvre et donne trois pièces de butin du palier plus une bourse. Les clés sont des entrées du
 * sac ({@code Mine.butin}) sous l'identifiant {@link #cle(int)}.
 */
public final class PeonCaisses {
    private PeonCaisses() {}

    /**
     * Key ids by tier 0..3; SECONDES and PLANCHER use the same index.
     */
    private static final String[] CLES = {"cle_bois", "cle_fer", "cle_or", "cle_astrale"};
    /** Bourse d'une caisse : tant de secondes de revenu, au moins le plancher du palier. */
    private static final int[] SECONDES = {60, 180, 600, 1800};
    private static final double[] PLANCHER = {100, 500, 2_500, 10_000};
    /** La caisse de la mine, relative à son origine (près de la maison du vendeur). */
    private static final class_2338 PLACE = new class_2338(15, 0, -7);
    /**
     * The placement pass runs once every 100 tick calls, counted in compteur.
     */
    private static final int TOUS_LES = 100;
    private static int compteur;

    /**
     * Registered as peon:caisse when the class loads; the -1 hardness and very high resistance
     * make it unbreakable by hand and by explosions.
     */
    public static final class_2248 CAISSE = class_2378.method_10230(class_7923.field_41175,
            class_2960.method_60655("peon", "caisse"),
            new CaisseBlock(class_4970.class_2251.method_9637().method_9629(-1.0f, 3_600_000.0f)
                    .method_9626(class_2498.field_11544).method_42327().method_22488()
                    .method_50012(class_3619.field_15972)));

    public static final class_2591<CaisseEntity> TYPE = class_2378.method_10230(class_7923.field_41181,
            class_2960.method_60655("peon", "caisse"),
            class_2591.class_2592.method_20528(CaisseEntity::new, CAISSE).build());

    /**
     * Clamps any tier into 0..3, so cle(-1) gives cle_bois and cle(9) gives cle_astrale.
     */
    private static int borne(int palier) { return Math.max(0, Math.min(CLES.length - 1, palier)); }

    /** L'identifiant de sac de la clé du palier (0 à 3). */
    public static String cle(int palier) { return CLES[borne(palier)]; }

    /** Met n clés du palier dans le sac ; avec {@code annonce}, le joueur en est averti. */
    public static void donne(class_3222 p, PeonState.Mine m, int palier, int n, boolean annonce) {
        if (n <= 0) return;
        // Keys bypass PeonButin.ajoute but still set butinSale, and the bag is sent even without
        // an announcement.
        m.butin.merge(cle(palier), n, Integer::sum);
        m.butinSale = true;
        if (annonce) Peon.avis(p, 1, "peon.caisse.cle", String.valueOf(n), "peon.caisse.cle_sous", cle(palier));
        PeonButin.envoyer(p, m);
    }

    /** La caisse cliquée : le bloc lui-même, ou une coque posée au-dessus ; null sinon. */
    public static CaisseEntity proche(class_1937 w, class_2338 pos) {
        if (w.method_8321(pos) instanceof CaisseEntity c) return c;
        // on descend tant qu'on est dans la coque : au plus deux blocs
        for (int dy = 1; dy <= 2 && w.method_8320(pos.method_10069(0, 1 - dy, 0)).method_27852(PeonGeants.COQUE); dy++)
            if (w.method_8321(pos.method_10069(0, -dy, 0)) instanceof CaisseEntity c) return c;
        return null;
    }

    /** Ouvre la caisse avec la meilleure clé du sac : trois pièces du palier et une bourse. */
    public static void ouvre(class_3222 p, PeonState.Mine m, CaisseEntity caisse) {
        int palier = -1;
        // Scans from the astral key down and stops at the first tier held, so the best key is
        // always the one spent.
        for (int t = CLES.length - 1; t >= 0 && palier < 0; t--) if (m.butin.getOrDefault(CLES[t], 0) > 0) palier = t;
        if (palier < 0) {
            PeonSons.refus(p);
            p.method_7353(class_2561.method_43471("peon.caisse.sans_cle").method_27692(class_124.field_1061), true);
            return;
        }
        int reste = m.butin.get(CLES[palier]) - 1;
        // The entry is dropped when its last key is used, as consomme does.
        if (reste > 0) m.butin.put(CLES[palier], reste); else m.butin.remove(CLES[palier]);
        List<String> table = new ArrayList<>();
        // Example: a wooden key (t = 0) asks palier(2) for charbon and cuivre; an astral key (t =
        // 3) asks palier(8) for or, diamant and emeraude.
        for (String id : PeonButin.palier(2 * palier + 2)) table.add(id);   // clé t : minerais des paliers 2t-1 à 2t+1
        if (table.isEmpty()) table.add("charbon");
        class_3218 w = p.method_51469();
        String[] tire = new String[3];
        for (int i = 0; i < tire.length; i++) {
            // Draws use the world's random source and may repeat. Each piece goes through recoit,
            // so auto-sell can pay it at once.
            tire[i] = table.get(w.method_8409().method_43048(table.size()));
            PeonButin.recoit(m, tire[i], 1);
        }
        // Example: an iron key at 5 $/s pays ceil(max(500, 900)) = 900.
        double bourse = Math.ceil(Math.max(PLANCHER[palier], SECONDES[palier] * PeonEconomy.cashPerSec(m.shafts,
                m.pickTier, m.speedLvl, m.elevatorLvl, m.warehouseLvl, m.prestige)));
        m.cash += bourse;
        m.totalEarned += bourse;
        m.butinSale = true;
        // Stamped with the tier and world time so clients can animate the lid; the reveal reuses
        // the chest packet, carrying the three ores.
        caisse.ouverte(palier, w.method_8510());
        PeonNet.envoie(p, new PeonNet.Coffre(tire[0], tire[1], tire[2], bourse));
        PeonButin.envoyer(p, m);
    }

    /** Pose la caisse des mines des joueurs présents, si sa place est libre et chargée. */
    public static void tick(MinecraftServer server) {
        if (++compteur % TOUS_LES != 0) return;
        class_3218 w = PeonWorlds.shared(server);
        if (w == null) return;
        PeonState etat = PeonState.get(server);
        for (class_3222 p : w.method_18456()) {
            if (PeonNpcs.isNpc(p.method_5667())) continue;
            PeonState.Mine m = etat.mines.get(p.method_5667());
            if (m == null || !m.built()) continue;
            class_2338 c = class_2338.method_10092(m.minePos).method_10081(PLACE);
            // Only air is replaced, so an existing crate or anything else placed there stays.
            // Unlike the elevator, there is no level requirement.
            if (PeonGeants.zoneEveillee(w, c.method_10263(), c.method_10260()) && w.method_8320(c).method_26215())
                w.method_8501(c, CAISSE.method_9564());
        }
    }

    /** Force le chargement de la classe, donc l'enregistrement du bloc et du type. */
    public static void init() {}

    /**
     * Keeps the default outline shape, unlike the elevator anchor, so the crate stays targetable.
     */
    public static class CaisseBlock extends class_2237 {
        public CaisseBlock(class_4970.class_2251 s) { super(s); }
        @Override protected MapCodec<? extends class_2237> method_53969() { return method_54094(CaisseBlock::new); }
        @Override public class_2586 method_10123(class_2338 pos, class_2680 state) { return new CaisseEntity(pos, state); }
        @Override public class_2464 method_9604(class_2680 s) { return class_2464.field_11455; }
    }

    /** La caisse : palier de la dernière clé et heure de la dernière ouverture (pour l'animation du couvercle). */
    public static class CaisseEntity extends class_2586 {
        private int palier;
        /**
         * -1 until the first opening; loading restores -1 when the key is absent.
         */
        private long ouverteA = -1L;

        public CaisseEntity(class_2338 pos, class_2680 state) { super(PeonCaisses.TYPE, pos, state); }

        public int palier() { return palier; }
        /** Heure du monde de la dernière ouverture ; -1 = jamais. */
        public long ouverteA() { return ouverteA; }

        void ouverte(int palier, long maintenant) {
            this.palier = palier; ouverteA = maintenant;
            // The same save-and-notify sequence as the elevator's pousse: mark for saving, then a
            // server-only block update so clients receive the new tier and time.
            method_5431();
            if (field_11863 != null && !field_11863.field_9236)
                field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
        }

        @Override
        protected void method_11007(class_2487 nbt, class_7225.class_7874 r) {
            super.method_11007(nbt, r);
            nbt.method_10569("palier", palier);
            // Saved under the key ouverte, which method_11014 reads back.
            nbt.method_10544("ouverte", ouverteA);
        }

        @Override
        protected void method_11014(class_2487 nbt, class_7225.class_7874 r) {
            super.method_11014(nbt, r);
            palier = nbt.method_10550("palier");
            ouverteA = nbt.method_10545("ouverte") ? nbt.method_10537("ouverte") : -1L;
        }

        /**
         * The initial chunk data and the update packet both carry the full state.
         */
        @Override public class_2487 method_16887(class_7225.class_7874 r) { return method_38244(r); }
        @Override public class_2596<class_2602> method_38235() { return class_2622.method_38585(this); }
    }
}
