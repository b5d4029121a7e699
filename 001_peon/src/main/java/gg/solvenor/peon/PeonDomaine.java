package gg.solvenor.peon;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1747;
import net.minecraft.class_1765;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2482;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2756;
import net.minecraft.class_2771;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3965;

/** Le module Domaine : le catalogue de décors, la zone constructible du plot,
 *  la pose et la reprise des décors, et la peinture de la maison. */
public final class PeonDomaine {
    private PeonDomaine() {}

    /** Les cinq rayons du catalogue ; l'indice est le champ rayon d'un Article. */
    public static final String[] RAYONS = {"jardin", "maison", "construction",
            "tresors", "domaine"};

    /** Un article du catalogue. item null = teinte de maison ; teinte : indice
     *  dans MAISONS, -1 = aucune. */
    public record Article(class_1792 item, int lot, double base, int secondes,
                          int rayon, int teinte) {
        /**
         * Articles built with five values carry teinte -1, meaning they are not a house hue.
         */
        Article(class_1792 item, int lot, double base, int secondes, int rayon) {
            this(item, lot, base, secondes, rayon, -1);
        }
    }

    /** Jardinage : lot = plantes par tas au prix dit. RAYON 0. */
    private static Article j(class_2248 b, int lot, double base, int s) {
        return new Article(b.method_8389(), lot, base, s, 0);
    }

    /** Jardinage, item direct. RAYON 0. */
    private static Article j(class_1792 it, int lot, double base, int s) {
        return new Article(it, lot, base, s, 0);
    }

    /** Maison, meuble unitaire. RAYON 1. */
    private static Article m(class_2248 b, double base, int s) {
        return new Article(b.method_8389(), 1, base, s, 1);
    }

    /** Maison, item direct au lot. RAYON 1. */
    private static Article m(class_1792 it, int lot, double base, int s) {
        return new Article(it, lot, base, s, 1);
    }

    /** Construction, bloc au lot. RAYON 2. */
    private static Article c(class_1792 it, int lot, double base, int s) {
        return new Article(it, lot, base, s, 2);
    }

    /** Trésors, pièce unitaire. RAYON 3. */
    private static Article t(class_2248 b, double base, int s) {
        return new Article(b.method_8389(), 1, base, s, 3);
    }

    public static final Article[] CATALOGUE = {
            // rayon 0 — JARDINAGE : lot = plantes par tas, prix dit
            j(PeonDomaineBlocs.HAIE, 16, 60, 4),
            j(PeonDomaineBlocs.HAIE_FLEURIE, 16, 90, 6),
            j(PeonDecors.DECO_MARGUERITES, 8, 40, 2),
            j(PeonDecors.DECO_FLEURS_BLEUES, 8, 40, 2),
            j(PeonDecors.DECO_FLEURS_MAUVES, 8, 40, 2),
            j(PeonDecors.DECO_TOUFFE_EVENTAIL_V2, 8, 40, 2),
            j(PeonDecors.DECO_FOUGERE_BASSE, 8, 40, 2),
            j(PeonDecors.DECO_HERBES_FINES, 8, 30, 2),
            j(PeonDecors.DECO_POUSSES_BUISSON, 8, 50, 3),
            j(class_1802.field_28651, 4, 80, 4),
            j(class_1802.field_28650, 4, 60, 3),
            j(class_1802.field_17527, 4, 60, 3),
            j(class_1802.field_17529, 4, 60, 3),
            j(class_1802.field_17526, 4, 60, 3),
            j(class_1802.field_17525, 4, 60, 3),
            j(PeonDecors.DECO_PIN_VERT, 1, 120, 8),
            j(PeonDecors.DECO_PIN_BLEU, 1, 120, 8),
            j(PeonDecors.DECO_GALETS_MOUSSUS, 4, 50, 3),
            j(PeonDecors.DECO_PETITE_SOUCHE, 2, 50, 3),
            j(PeonDecors.DECO_BRANCHE_TOMBEE, 2, 40, 2),
            j(PeonDecors.DECO_PAS_JAPONAIS, 8, 60, 3),
            j(PeonDecors.DECO_LANTERNE_SENTIER, 2, 150, 10),
            j(PeonDecors.DECO_PANNEAU_SENTIER, 1, 90, 6),
            j(PeonDecors.DECO_PUITS_VILLAGE, 1, 900, 60),
            j(PeonDecors.DECO_ARCHE_VEGETALE, 1, 400, 30),

            // rayon 1 — MAISON : ce qui peuple l'intérieur
            m(PeonDecors.DECO_LIT_CAMPEMENT, 400, 30),
            m(PeonDecors.DECO_ARMOIRE_CASIERS, 350, 25),
            m(PeonDecors.DECO_BUREAU_CONTREMAITRE, 350, 25),
            m(PeonDecors.DECO_TABOURET_MINEUR, 120, 8),
            m(PeonDecors.DECO_LANTERNE_TABLE, 150, 10),
            m(PeonDecors.DECO_ETAGERE_MINERAIS, 300, 20),
            m(PeonDecors.DECO_TONNEAU_CERCLES, 120, 8),
            m(PeonDecors.DECO_COFFRE_OUTILLAGE, 250, 15),
            m(PeonDecors.DECO_CAISSES_PROVISIONS, 150, 10),
            m(PeonDecors.DECO_BUCHES_RANGEES, 120, 8),
            m(PeonDecors.DECO_RATELIER_PIOCHES, 250, 15),
            m(PeonDecors.DECO_ETABLI_OUTILS, 300, 20),
            m(class_1802.field_8074, 4, 60, 3),
            m(class_1802.field_16539, 4, 90, 6),
            m(class_1802.field_8482, 8, 60, 3),
            m(class_1802.field_8850, 8, 60, 3),
            m(class_1802.field_8078, 8, 60, 3),
            m(class_1802.field_8142, 8, 60, 3),

            // rayon 2 — CONSTRUCTION : les blocs d'habillage, au lot
            c(class_1802.field_8118, 16, 40, 2),
            c(class_1802.field_8113, 16, 40, 2),
            c(class_1802.field_8191, 16, 40, 2),
            c(class_1802.field_8212, 16, 50, 3),
            c(class_1802.field_8320, 16, 40, 2),
            c(class_1802.field_8122, 16, 50, 3),
            c(class_1802.field_8189, 16, 40, 2),
            c(class_1802.field_8792, 16, 50, 3),
            c(class_1802.field_8874, 4, 40, 2),
            c(class_1802.field_8701, 16, 50, 3),
            c(class_1802.field_8691, 2, 40, 2),
            c(class_1802.field_8376, 4, 40, 2),
            c(class_1802.field_20390, 16, 60, 3),
            c(class_1802.field_20395, 16, 60, 3),
            c(class_1802.field_20412, 16, 40, 2),
            c(class_1802.field_20392, 16, 60, 3),
            c(class_1802.field_20389, 16, 50, 3),
            c(class_1802.field_8481, 16, 60, 3),
            c(class_1802.field_8524, 16, 50, 3),
            c(class_1802.field_20388, 16, 50, 3),
            c(class_1802.field_8280, 16, 60, 3),
            c(class_1802.field_8141, 16, 50, 3),
            c(class_1802.field_19044, 16, 50, 3),
            c(class_1802.field_8260, 16, 50, 3),
            c(class_1802.field_8156, 16, 50, 3),

            // rayon 3 — TRÉSORS : prix par pièce, gros chèques
            t(PeonDecors.DECO_CRISTAUX_AZUR, 2500, 150),
            t(PeonDecors.DECO_CRISTAUX_ROSES, 2500, 150),
            t(PeonDecors.DECO_AMETHYSTE_COURONNE, 4000, 240),
            t(PeonDecors.DECO_GEODE_AMETHYSTE, 6000, 360),
            t(PeonDecors.DECO_QUARTZ_AIGUILLES, 3000, 180),
            t(PeonDecors.DECO_AMBRE_FRACTURE, 5000, 300),
            t(PeonDecors.DECO_EMERAUDE_MONOLITHE, 12000, 720),
            t(PeonDecors.DECO_CAISSE_CRISTAUX, 3500, 200),
            t(PeonDecors.DECO_CHARIOT_MINERAIS, 1500, 90),
            t(PeonDecors.DECO_CERF_VOLANT, 1200, 60),
            t(PeonDecors.DECO_MONTGOLFIERE, 8000, 480),

            // rayon 4 — DOMAINE : teintes de la maison, sans item (teinte = indice dans MAISONS)
            new Article(null, 1, 5000, 300, 4, 0),
            new Article(null, 1, 5000, 300, 4, 1),
            new Article(null, 1, 5000, 300, 4, 2),
    };

    /** Modèles de maison, dans l'ordre des teintes (Article.teinte, Mine.maison). */
    public static final String[] MAISONS = {"domaine_maison_bleue",
            "domaine_maison_rouge", "domaine_maison_verte"};

    /** Prix : le plus haut entre le prix de base et `secondes` de revenu, arrondi au-dessus. */
    public static double prix(Article a, double cps) {
        // Takes the higher of the base price and the income over `secondes`, then rounds up. With
        // base 60, 4 s and cps 20 the price is 80; at cps 10 the base price of 60 wins.
        return Math.ceil(Math.max(a.base(), cps * a.secondes()));
    }

    /** Revenu par seconde de la mine. */
    public static double cps(PeonState.Mine m) {
        return PeonEconomy.cashPerSec(m.shafts, m.pickTier, m.speedLvl,
                m.elevatorLvl, m.warehouseLvl, m.prestige);
    }

    /** ITEM au catalogue ? Construit depuis CATALOGUE au premier appel — source unique. */
    private static final Set<class_1792> AU_CATALOGUE = new HashSet<>();

    /**
     * Filled from CATALOGUE on the first call while the set is empty. Hue articles have a null
     * item, so they never count as catalogue items.
     */
    public static boolean auCatalogue(class_1792 item) {
        if (AU_CATALOGUE.isEmpty()) {
            for (Article a : CATALOGUE) {
                if (a.item() != null) AU_CATALOGUE.add(a.item());
            }
        }
        return AU_CATALOGUE.contains(item);
    }

    /** Hauteur de construction au-dessus du sol du plot, en blocs. */
    public static final int HAUT = 8;

    /** Teinte PAR DÉFAUT d'un plot, tirée de sa position, avant tout achat. */
    public static int teinteParDefaut(class_2338 o) {
        // Integer division truncates toward zero, so z from -79 to 79 falls in the same band.
        // floorMod keeps the result in 0..2 even for negative sums. With z=170 and x=-5 the sum is
        // 2+0, giving hue 2. With z=-90 and x=3 it is -1+1, giving hue 0.
        return Math.floorMod(o.method_10260() / 80 + (o.method_10263() < 0 ? 0 : 1), 3);
    }

    /** Teinte EFFECTIVE du plot : la maison peinte si achetée, sinon défaut. */
    public static String maison(class_2338 o, PeonState.Mine m) {
        // A null mine, or a stored hue outside MAISONS, falls back to the default from position,
        // so the index is always valid.
        int t = m != null && m.maison >= 0 && m.maison < MAISONS.length
                ? m.maison : teinteParDefaut(o);
        return MAISONS[t];
    }

    /** La boîte constructible, en coordonnées LOCALES du plot. */
    public static boolean zone(int dx, int dy, int dz) {
        if (dy < 0) return false;
        // The house box is tested before the height cap and the outer limits. Inside it, reserved
        // cells, posts and furniture do not apply, and building is allowed up to dy 3.
        if (dx >= PeonSurface.MAISON_DOMAINE.method_10263() + 2 && dx <= PeonSurface.MAISON_DOMAINE.method_10263() + 10
                && dz >= PeonSurface.MAISON_DOMAINE.method_10260() + 2 && dz <= PeonSurface.MAISON_DOMAINE.method_10260() + 14)
            return dy <= 3;
        if (dy > 8) return false;
        int lim = 30;
        // The outer area runs dz 6..30 and dx -30..30, with dy up to 8.
        if (dz < 6 || dz > lim || dx < -lim || dx > lim) return false;
        if (PeonSurface.reserve(dx, dz)) return false;
        // Keeps the cells at |dx| = 4 for dz = 8, 14, 20, 26 out of the zone.
        if (Math.abs(dx) == 4 && dz >= 8 && Math.floorMod(dz - 8, 6) == 0) return false;
        for (int[] q : PeonParcelle.MEUBLES_DEDANS) {
            // Each furniture point blocks the 3×3 square centred on it.
            if (Math.abs(dx - q[0]) <= 1 && Math.abs(dz - q[1]) <= 1) return false;
        }
        return true;
    }

    /** Le plot du joueur où il a le droit de construire/détruire ICI. */
    private static PeonState.Mine chezLui(class_3222 p, class_1937 w) {
        if (!PeonWorlds.isCarriere(w)) return null;
        var m = PeonState.get(p.field_13995).of(p.method_5667());
        // Null outside a quarry world, or when the player has no plot or the plot is not built.
        // Every zone check then fails.
        return m != null && m.plot >= 0 && m.built() ? m : null;
    }

    /** Zone de construction — autorité unique. */
    public static boolean constructible(class_3222 p, class_1937 w, class_2338 pos) {
        var m = chezLui(p, w);
        if (m == null) return false;
        var o = PeonPlots.origin(m.plot);
        // World position minus plot origin gives the local coordinates that zone expects.
        return zone(pos.method_10263() - o.method_10263(), pos.method_10264() - o.method_10264(),
                pos.method_10260() - o.method_10260());
    }

    /** Peut-il poser CETTE pile ICI ? Le validateur de la pose. */
    public static boolean peutPoser(class_3222 p, class_1937 w, class_1799 pile, class_3965 hit) {
        // Only block items that are listed in the catalogue can be placed through this path.
        if (!(pile.method_7909() instanceof class_1747) || !auCatalogue(pile.method_7909())) return false;
        var vise = hit.method_17777();
        class_2680 e = w.method_8320(vise);
        // When the aimed block reports true, the new block replaces it. Otherwise it goes into the
        // neighbour on the hit face, and that cell is the one checked.
        var cible = e.method_45474() ? vise : vise.method_10093(hit.method_17780());
        if (!constructible(p, w, cible)) return false;
        // Un bloc haut couvre 2 cases : zone tenue aussi au-dessus
        if (pile.method_7909() instanceof class_1765 || pile.method_7909() == class_1802.field_17527
                || pile.method_7909() == class_1802.field_17529 || pile.method_7909() == class_1802.field_17526
                || pile.method_7909() == class_1802.field_17525)
            return constructible(p, w, cible.method_10084());
        return true;
    }

    /** La reprise : le joueur casse un décor du catalogue dans sa zone → on
     *  lui rend l'item, le cash reste acquis. */
    private static class_1269 reprend(class_3222 p, class_3218 w, class_2338 pos) {
        var s = w.method_8320(pos);
        // Air, items outside the catalogue and cells outside the zone return the first result
        // without touching the world.
        if (s.method_26215()) return class_1269.field_5811;
        // Seuls les décors du catalogue, dans sa zone, se reprennent
        var item = s.method_26204().method_8389();
        if (item == class_1802.field_8162 || !auCatalogue(item)) return class_1269.field_5811;
        if (!constructible(p, w, pos)) return class_1269.field_5811;
        // Moitié haute d'un bloc double : on part de la moitié basse
        var base = pos;
        // Half property set to the upper value means pos is the top half, so removal starts one
        // block lower.
        if (s.method_28498(class_2741.field_12533) && s.method_11654(class_2741.field_12533) == class_2756.field_12609)
            base = pos.method_10074();
        // Une double dalle en rend DEUX
        int n = s.method_26204() instanceof class_2482
                && s.method_11654(class_2482.field_11501) == class_2771.field_12682 ? 2 : 1;
        var rendu = new class_1799(item, n);
        // Inventaire plein : rien n'est retiré
        if (!p.method_31548().method_7394(rendu) && rendu.method_7947() == n) {
            p.method_7353(class_2561.method_43471("peon.refus.plein")
                    .method_27692(class_124.field_1061), true);
            return class_1269.field_5814;
        }
        // Flag 3 on both clears. The cell above is cleared only for pieces with a half property
        // when it holds the same block, which covers the top half of tall pieces.
        w.method_8652(base, class_2246.field_10124.method_9564(), 3);
        if (s.method_28498(class_2741.field_12533)
                && w.method_8320(base.method_10084()).method_27852(s.method_26204()))
            w.method_8652(base.method_10084(), class_2246.field_10124.method_9564(), 3);
        // Sound and break effect stay at the clicked pos, not at the base.
        w.method_8396(null, pos, s.method_26231().method_10595(), class_3419.field_15245, 0.8f, 1f);
        // 2001 : effet de casse du bloc
        w.method_20290(2001, pos, class_2248.method_9507(s));
        return class_1269.field_5812;
    }

    /** Achat depuis la boutique. ARG empaqueté : indice<<1 | gros (gros = lot ×5). */
    public static void achete(class_3222 p, PeonState.Mine m, int arg) {
        // Example: arg 7 gives index 3 in bulk; arg 6 gives index 3 as a single lot. A negative
        // arg gives a negative index and is rejected.
        int i = arg >> 1;
        boolean gros = (arg & 1) == 1;
        if (i < 0 || i >= CATALOGUE.length) return;
        var a = CATALOGUE[i];
        // Teinte de maison : pas d'item, on peint
        if (a.item() == null) { peint(p, m, a); return; }
        int fois = gros ? 5 : 1;
        double prix = prix(a, cps(m)) * fois;
        // Cash is checked against the full price before inserting, even though only the part that
        // fits is charged.
        if (m.cash < prix) {
            PeonBoutique.refus(p, class_2561.method_43469("peon.refus.manque", PeonEconomy.fmt(prix - m.cash)));
            return;
        }
        int voulu = a.lot() * fois;
        var pile = new class_1799(a.item(), voulu);
        p.method_31548().method_7394(pile);
        // The insert lowers the stack count by what entered, so the difference is what was
        // received.
        int recu = voulu - pile.method_7947();
        if (recu <= 0) {
            PeonBoutique.refus(p, class_2561.method_43471("peon.refus.plein"));
            return;
        }
        // Ne paie que ce qui est entré dans l'inventaire, arrondi au-dessus
        m.cash -= Math.ceil(prix * recu / voulu);
        p.method_7353(class_2561.method_43469("peon.msg.got", String.valueOf(recu),
                new class_1799(a.item()).method_7964()).method_27692(class_124.field_1065), true);
        p.method_17356(class_3417.field_15197, class_3419.field_15248, 0.8f, 1.2f);
        p.method_17356(class_3417.field_26980, class_3419.field_15248, 0.5f, 1.6f);
        Peon.sync(p, m);
        // Called only after a purchase that delivered something, so the announcement stops after
        // the first real delivery.
        dejaVu(p, m);
    }

    /** Annonce le catalogue tant que le joueur n'y a rien acheté. */
    public static void annonce(class_3222 p, PeonState.Mine m) {
        if (m.deco) return;
        p.method_7353(class_2561.method_43471("peon.catalogue.annonce").method_27692(class_124.field_1065), false);
    }

    /** Repeint la maison du plot dans la teinte de l'article. */
    private static void peint(class_3222 p, PeonState.Mine m, Article a) {
        if (!m.built() || m.plot < 0) return;
        var o = PeonPlots.origin(m.plot);
        // Buying the hue the house already shows is refused without charge. This also applies when
        // that hue is only the default from position.
        if (maison(o, m).equals(MAISONS[a.teinte()])) {
            PeonBoutique.refus(p, class_2561.method_43471("peon.catalogue.deja"));
            return;
        }
        double prix = prix(a, cps(m));
        if (m.cash < prix) {
            PeonBoutique.refus(p, class_2561.method_43469("peon.refus.manque", PeonEconomy.fmt(prix - m.cash)));
            return;
        }
        var w = PeonWorlds.shared(p.field_13995);
        var coin = o.method_10081(PeonSurface.MAISON_DOMAINE);
        // L'ancre d'abord, le cash ensuite : raté = rien de payé
        if (w == null || !(w.method_8321(coin) instanceof PeonGeants.AncreEntity ancre)) {
            PeonBoutique.refus(p, class_2561.method_43471("peon.catalogue.loin"));
            return;
        }
        // Cash, stored hue and the anchor model all change together, so maison() and the world
        // stay in step.
        m.cash -= prix;
        m.maison = a.teinte();
        ancre.regle(MAISONS[a.teinte()], 0);
        p.method_7353(class_2561.method_43471("peon.catalogue.peinte").method_27692(class_124.field_1065), true);
        p.method_17356(class_3417.field_14709, class_3419.field_15248, 0.6f, 1.4f);
        // 40 particles around the point 7.5, 3, 8 from the house corner, spread 5 by 2 by 5.
        w.method_14199(class_2398.field_11211,
                coin.method_10263() + 7.5, coin.method_10264() + 3, coin.method_10260() + 8, 40, 5.0, 2.0, 5.0, 0.1);
        Peon.sync(p, m);
    }

    /** Marque le premier achat au catalogue. */
    private static void dejaVu(class_3222 p, PeonState.Mine m) {
        if (!m.deco) { m.deco = true; }
    }

    public static void init() {
        AttackBlockCallback.EVENT.register((player, world, hand, pos, dir) -> {
            // Runs only on the server side, for a server player in a server world. Anything else
            // keeps normal handling.
            if (world.field_9236 || !(player instanceof class_3222 p) || !(world instanceof class_3218 sw))
                return class_1269.field_5811;
            // Players for whom either check holds keep normal block breaking, with no catalogue
            // refund.
            if (p.method_7337() || p.method_7325()) return class_1269.field_5811;
            return reprend(p, sw, pos);
        });
    }
}
