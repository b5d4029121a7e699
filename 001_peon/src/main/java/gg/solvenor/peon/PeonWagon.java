package gg.solvenor.peon;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1747;
import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_243;
import net.minecraft.class_2498;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2758;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3619;
import net.minecraft.class_3726;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

/** Le wagon du mineur : près du poste, il absorbe peu à peu le butin du sac ; on le vide en le
 *  vendant, ce qui crédite la valeur accumulée. Une bulle de texte affiche sa charge. */
public final class PeonWagon {

    private PeonWagon() {}

    /** Charge affichée par le bloc du wagon en jeu, par paliers de celle du joueur (0 à 3). */
    public static final class_2758 CHARGE = class_2758.method_11867("charge", 0, 3);
    /**
     * The charge property is limited to tiers 0 to 3, matching what cran() returns.
     */
    private static final int PAR_CRAN = 24;

    public static class Bloc extends class_2248 {
        private final class_265 forme;

        public Bloc(class_4970.class_2251 reglages, class_265 forme) {
            super(reglages);
            this.forme = forme;
            // A new wagon starts at tier 0. This relies on CHARGE being added in method_9515.
            method_9590(method_9595().method_11664().method_11657(CHARGE, 0));
        }
        @Override protected void method_9515(class_2689.class_2690<class_2248, class_2680> constructeur) {
            // The property must be declared here. Otherwise no state of this block can carry
            // CHARGE.
            constructeur.method_11667(CHARGE);
        }
        /* Forme fixe, donnée à la création du bloc. */
        @Override
        public class_265 method_9530(class_2680 etat, class_1922 monde, class_2338 pos,
                                     class_3726 contexte) {
            // Every state and context gets this same shape, so the outline doesn't change as the
            // wagon fills.
            return forme;
        }
    }

    /** Enregistre le bloc et l'item du wagon. */
    public static class_2248 cree(String identifiant, float durete, class_2498 son, int crans, class_265 forme) {
        // The second strength value is twice the first, so a hardness of 1.5 gives 3.0.
        class_2248 bloc = (class_2248) class_2378.method_10230(class_7923.field_41175,
                class_2960.method_60655("peon", identifiant),
                new Bloc(class_4970.class_2251.method_9637()
                        .method_9629(durete, durete * 2.0f).method_9626(son)
                        .method_50012(class_3619.field_15972).method_22488(), forme));
        // The item is registered under the same "peon" identifier as the block it places.
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("peon", identifiant),
                new class_1747(bloc, new net.minecraft.class_1792.class_1793()));
        return bloc;
    }

    /* --- charge (en mémoire, par joueur) --- */
    private static final Map<java.util.UUID, Integer> CHARGES = new HashMap<>();
    private static final Map<java.util.UUID, Double> VALEURS = new HashMap<>(); // créditée à la vente
    /**
     * CAPACITE also sets the clamp in setCharge, the tiers in cran() and the colour thresholds in
     * texte().
     */
    public static final int CAPACITE = 96; // butin max versé dans le wagon avant déchargement

    public static int charge(java.util.UUID id) {
        // A player who has never deposited reads as 0.
        return CHARGES.getOrDefault(id, 0);
    }
    public static void setCharge(java.util.UUID id, int c) {
        // Values are clamped to [0, CAPACITE], so 120 becomes 96 and -5 becomes 0.
        CHARGES.put(id, Math.max(0, Math.min(CAPACITE, c)));
    }

    /** Valeur actuellement dans le wagon (somme des butins versés, créditée à la vente). */
    public static double valeur(java.util.UUID id) {
        return VALEURS.getOrDefault(id, 0.0);
    }

    /* --- verse automatique : à chaque tick, une part du butin du sac va au wagon --- */
    // Le wagon ne reçoit le butin que si le joueur est à moins de 3,5 blocs.
    private static final double PORTEE = 3.5;
    /** Le wagon absorbe au plus ce nombre d'unités de butin par tick : la jauge monte progressivement. */
    private static final int DEBIT = 3;

    /**
     * Maps a charge to a tier: 0 → 0, 1–32 → 1, 33–64 → 2, 65–96 → 3. Math.max(1, …) keeps a
     * capacity of 1 from dividing by zero.
     */
    private static int cran(int charge) {
        if (charge <= 0) return 0;
        return Math.min(3, 1 + (charge - 1) * 3 / Math.max(1, CAPACITE - 1));
    }

    /** Avance le remplissage du wagon : glisse peu à peu le butin miné au wagon, puis met la bulle à jour. */
    public static void tick(class_3222 joueur, PeonState.Mine mine, class_2338 poste) {
        java.util.UUID id = joueur.method_5667();
        class_3218 monde = joueur.method_51469();
        int avant = charge(id);
        // Le wagon n'absorbe que tant qu'il n'est pas plein ET que le joueur est proche — sinon rien ne
        // s'écoule (le butin reste dans le sac).
        boolean proche = joueur.method_5649(poste.method_10263() + 0.5, poste.method_10264() + 0.5,
                poste.method_10260() + 0.5) <= PORTEE * PORTEE;
        if (proche && avant < CAPACITE) {
            int verse = 0; double gain = 0; // butin glissé ce tick
            // The loop walks a copy of the keys, so withdrawals made inside it don't depend on the
            // map staying unchanged.
            for (String id2 : new java.util.ArrayList<>(mine.butin.keySet())) {
                // Un outil ne se verse jamais au wagon.
                if (gg.solvenor.peon.PeonButin.fiche(id2).outil()) continue;
                int stock = mine.butin.getOrDefault(id2, 0);
                if (stock <= 0) continue;
                // Takes no more than the stock, the rest of this tick's DEBIT, or the room left.
                // With avant 94 and verse 0, that is min(stock, 3, 2) = 2.
                int prendre = Math.min(stock, Math.min(DEBIT - verse, CAPACITE - avant - verse));
                if (prendre <= 0) break;
                gain += gg.solvenor.peon.PeonButin.valeur(mine, id2) * prendre;
                gg.solvenor.peon.PeonButin.retireVersWagon(mine, id2, prendre);
                verse += prendre;
                if (verse >= DEBIT) break;
            }
            if (verse > 0) {
                // apres never exceeds CAPACITE, because every prendre was capped by the room left.
                int apres = avant + verse;
                setCharge(id, apres);
                // On accumule la valeur, créditée à la vente.
                VALEURS.merge(id, gain, Double::sum);
                mine.butinSale = true;
                // Son de versement, plus aigu à mesure que le wagon se remplit.
                float tonVers = 0.7f + 0.8f * apres / CAPACITE; // 0,7 → 1,5
                monde.method_8396(null, poste, net.minecraft.class_3417.field_14609,
                        net.minecraft.class_3419.field_15245, 0.45f, tonVers);
                monde.method_14199(net.minecraft.class_2398.field_11205,
                        poste.method_10263() + 0.5, poste.method_10264() + 0.9, poste.method_10260() + 0.5,
                        verse, 0.25, 0.1, 0.25, 0.02);
                majBloc(monde, poste, apres);
            }
        }
        // The bubble is refreshed every tick, even when the player is far away or the wagon is
        // full.
        majBulle(monde, joueur, poste, charge(id));
    }

    /** Le bloc-wagon en jeu prend le cran de la charge. */
    private static void majBloc(class_3218 monde, class_2338 poste, int charge) {
        class_2680 etat = monde.method_8320(poste);
        // Does nothing if the block at poste is no longer a wagon block.
        if (!(etat.method_26204() instanceof Bloc)) return;
        int cran = cran(charge);
        // The state is only written when the tier changes, not on every deposit.
        if (etat.method_11654(CHARGE) != cran) {
            monde.method_8501(poste, etat.method_11657(CHARGE, cran));
        }
    }

    /* --- bulle : un afficheur de texte posé au-dessus du wagon, mis à jour en place --- */
    private static final Map<java.util.UUID, net.minecraft.class_8113.class_8123> BULLES = new HashMap<>();
    /** Flash de confirmation : bulle gelée jusqu'à cette horloge monde (≈2 s après une vente). */
    private static final Map<java.util.UUID, Long> FLASH = new HashMap<>();
    private static final String TAG = "peon_bulle_wagon";

    private static void majBulle(class_3218 monde, class_3222 joueur, class_2338 poste, int charge) {
        java.util.UUID id = joueur.method_5667();
        net.minecraft.class_8113.class_8123 bulle = BULLES.get(id);
        // A missing or removed bubble is recreated. If creation fails, the next tick tries again.
        if (bulle == null || bulle.method_31481()) {
            bulle = creer(monde, poste);
            if (bulle == null) return;
            BULLES.put(id, bulle);
        }
        // Flash de confirmation en cours (juste après une vente) : on ne l'écrase pas par le live.
        Long gele = FLASH.get(id);
        // Compared with world time in ticks. Once it passes, the stale FLASH entry simply stops
        // matching.
        if (gele != null && monde.method_8510() < gele) return;
        ecrire(monde, bulle, texte(charge));
    }

    private static net.minecraft.class_8113.class_8123 creer(class_3218 monde, class_2338 poste) {
        net.minecraft.class_8113.class_8123 bulle =
                net.minecraft.class_1299.field_42457.method_5883(monde);
        if (bulle == null) return null;
        bulle.method_5808(poste.method_10263() + 0.5, poste.method_10264() + 1.05, poste.method_10260() + 0.5, 0, 0);
        // The tag lets nettoie find bubbles that no player tracks any more.
        bulle.method_5780(TAG);
        // The settings are applied by writing the entity's NBT, editing it and reading it back.
        net.minecraft.class_2487 nbt = bulle.method_5647(new net.minecraft.class_2487());
        nbt.method_10582("billboard", "vertical");   // pivote seulement en Y, pas de basculement
        nbt.method_10582("alignment", "center");
        // ARGB value: alpha 0xB0 (about 69 %) over black.
        nbt.method_10569("background", 0xB0000000);
        nbt.method_10548("view_range", 0.6f);
        // Éclairage fixe (full sky + block) : la bulle reste lisible dans le noir.
        net.minecraft.class_2487 lumiere = new net.minecraft.class_2487();
        lumiere.method_10569("sky", 15);
        lumiere.method_10569("block", 15);
        nbt.method_10566("brightness", lumiere);
        // Échelle fixe.
        net.minecraft.class_2487 trans = new net.minecraft.class_2487();
        trans.method_10566("scale", floats(0.7f, 0.7f, 0.7f));
        // A zero translation and (0,0,0,1) quaternions leave only the 0.7 scale.
        trans.method_10566("translation", floats(0f, 0f, 0f));
        trans.method_10566("left_rotation", floats(0f, 0f, 0f, 1f));
        trans.method_10566("right_rotation", floats(0f, 0f, 0f, 1f));
        nbt.method_10566("transformation", trans);
        bulle.method_5651(nbt);
        // The entity is added to the world only after it is fully configured.
        monde.method_8649(bulle);
        return bulle;
    }

    private static void ecrire(class_3218 monde, net.minecraft.class_8113.class_8123 bulle, net.minecraft.class_2561 texte) {
        net.minecraft.class_2487 nbt = bulle.method_5647(new net.minecraft.class_2487());
        // The text is stored serialized, using the world's registry access.
        nbt.method_10582("text", net.minecraft.class_2561.class_2562.method_10867(texte, monde.method_30349()));
        bulle.method_5651(nbt);
    }

    private static net.minecraft.class_2499 floats(float... v) {
        net.minecraft.class_2499 liste = new net.minecraft.class_2499();
        for (float f : v) liste.add(net.minecraft.class_2494.method_23244(f));
        return liste;
    }

    /** Texte du wagon (charge seule) — couleur selon le remplissage. */
    private static net.minecraft.class_2561 texte(int charge) {
        if (charge <= 0) {
            return net.minecraft.class_2561.method_43471("peon.wagon.vide")
                    .method_27692(net.minecraft.class_124.field_1080);
        }
        // Thresholds for 96: full at 96, the second colour from 72 (96 × 3 / 4), otherwise the
        // third.
        net.minecraft.class_124 c = charge >= CAPACITE ? net.minecraft.class_124.field_1061
                : charge >= CAPACITE * 3 / 4 ? net.minecraft.class_124.field_1065
                : net.minecraft.class_124.field_1068;
        return net.minecraft.class_2561.method_43469("peon.wagon.contenu", charge, CAPACITE).method_27692(c);
    }

    /* --- vente : vide la charge et crédite sa valeur --- */

    public static boolean vend(class_3222 joueur, PeonState.Mine mine, class_2338 poste) {
        java.util.UUID id = joueur.method_5667();
        int charge = charge(id);
        class_3218 monde = joueur.method_51469();
        // A zero charge means nothing is credited, even if a value is on record.
        if (charge <= 0) {
            // Wagon vide : son de refus.
            PeonSons.refus(joueur);
            return false; // rien à vendre
        }
        // The stored value is credited rather than a price recomputed from the charge.
        double gain = valeur(id); // la valeur accumulée dans le wagon (butins versés)
        mine.cash += gain;
        mine.totalEarned += gain;
        // Charge and value are reset together before the effects, so a second sale finds the wagon
        // empty.
        setCharge(id, 0);
        VALEURS.put(id, 0.0);
        majBloc(monde, poste, 0); // le bloc-wagon retombe au cran 0 (vide)
        // Sons de vente, distincts de celui du versement.
        monde.method_8396(null, poste, net.minecraft.class_3417.field_24065,
                net.minecraft.class_3419.field_15245, 0.6f, 0.8f);
        monde.method_8396(null, poste, net.minecraft.class_3417.field_15197,
                net.minecraft.class_3419.field_15245, 0.9f, 1.1f);
        PeonSons.vente(monde, poste);
        // Gerbe de particules de confirmation au-dessus du wagon.
        for (int i = 0; i < 3; i++)
            monde.method_14199(net.minecraft.class_2398.field_11207, poste.method_10263() + 0.5,
                    poste.method_10264() + 1.0 + i * 0.15, poste.method_10260() + 0.5, 10, 0.3, 0.2, 0.3, 0.05);
        monde.method_14199(net.minecraft.class_2398.field_11211, poste.method_10263() + 0.5,
                poste.method_10264() + 1.1, poste.method_10260() + 0.5, 14, 0.4, 0.3, 0.4, 0.1);
        // Flash gelé du gain sur la bulle, ≈2 s, avant qu'elle reprenne sa lecture de charge.
        net.minecraft.class_8113.class_8123 bulle = BULLES.get(id);
        if (bulle != null && !bulle.method_31481()) {
            ecrire(monde, bulle, net.minecraft.class_2561.method_43469("peon.wagon.vendu", PeonEconomy.fmt(gain))
                    .method_27692(net.minecraft.class_124.field_1065));
            // 40 ticks is about 2 s at 20 ticks per second. No flash is set without a live bubble.
            FLASH.put(id, monde.method_8510() + 40L);
        }
        gg.solvenor.peon.PeonButin.envoyer(joueur, mine);
        gg.solvenor.peon.PeonTuto.geste(joueur, mine, gg.solvenor.peon.PeonTuto.Geste.VENDRE);
        return true;
    }

    /** Détruit la bulle du joueur et oublie son flash. */
    public static void oublie(java.util.UUID id) {
        net.minecraft.class_8113.class_8123 bulle = BULLES.remove(id);
        if (bulle != null && !bulle.method_31481()) bulle.method_31472();
        FLASH.remove(id);
    }

    /** Supprime les bulles orphelines (taguées mais suivies par aucun joueur). */
    public static void nettoie(class_3218 monde) {
        // Entities are collected first and removed afterwards, so the world's entity list is not
        // changed while it is being walked.
        java.util.List<net.minecraft.class_1297> orphelines = new java.util.ArrayList<>();
        for (net.minecraft.class_1297 e : monde.method_27909())
            if (e instanceof net.minecraft.class_8113.class_8123 && e.method_5752().contains(TAG) && !BULLES.containsValue(e))
                orphelines.add(e);
        for (net.minecraft.class_1297 e : orphelines) e.method_31472();
    }

    /* Position du wagon relative à l'origine du poste. */
    public static final class_2338 POSTE = new class_2338(-6, 0, 0);

    /**
     * With poste (10,64,10), the wagon is at (4,64,10) and the centre is (4.5,64.5,10.5).
     */
    public static class_243 centre(class_2338 poste) {
        class_2338 wagon = poste.method_10081(POSTE);
        return new class_243(wagon.method_10263() + 0.5, wagon.method_10264() + 0.5, wagon.method_10260() + 0.5);
    }
}
