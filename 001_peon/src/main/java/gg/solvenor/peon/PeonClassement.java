/*
 * Ranks players by lifetime earnings and builds the podium plaza. top() filters and sorts the
 * saved mine states, and afficher() prints a chat leaderboard from that ranking. marcheDe,
 * hauteurDe and surLaPlace describe the same plaza that batir() paves, so changing CENTRE or the
 * extents moves both the build and the checks. batir() compares each block before writing, so it
 * can be run again cheaply.
 */
package gg.solvenor.peon;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5251;
import net.minecraft.server.MinecraftServer;

/**
 * Le classement des mineurs (par total gagné) et la place du podium, au nord de l'allée : un
 * dallage de ciment bordé et trois marches (2e à l'ouest, 1re au centre, 3e à l'est).
 */
public final class PeonClassement {
    private PeonClassement() {}

    /** Centre de la place, au ras du sol ; la rue commence 10 blocs au sud. */
    public static final class_2338 CENTRE = new class_2338(0, 64, -40);
    /** Étendue de la place autour du centre. */
    private static final int DEMI_X = 20, NORD = 14, SUD = 7;
    /** Lignes montrées par afficher(). */
    private static final int LIGNES = 10;

    /**
     * The display name is resolved through PeonSocial when the ranking is built.
     */
    public record Rang(UUID id, String nom, double total) {}

    /** Les n premiers par total gagné (décroissant), sans PNJ, bots ni statues. */
    public static List<Rang> top(MinecraftServer server, int n) {
        List<Map.Entry<UUID, PeonState.Mine>> l = new ArrayList<>();
        for (var e : PeonState.get(server).mines.entrySet()) {
            // Skips totals of zero or less, NPCs and podium statues, so a player who has earned
            // nothing never appears.
            if (e.getValue().totalEarned <= 0 || PeonNpcs.isNpc(e.getKey()) || PeonPodium.estStatue(e.getKey())) continue;
            l.add(e);
        }
        // List.sort is stable, so equal totals keep the order in which the map yielded them.
        l.sort(Comparator.comparingDouble((Map.Entry<UUID, PeonState.Mine> e) -> e.getValue().totalEarned).reversed());
        List<Rang> top = new ArrayList<>();
        // An n larger than the list returns everyone; afficher passes Integer.MAX_VALUE.
        for (int i = 0; i < Math.min(n, l.size()); i++) {
            var e = l.get(i);
            top.add(new Rang(e.getKey(), PeonSocial.nomDe(server, e.getKey()), e.getValue().totalEarned));
        }
        return top;
    }

    /** Le classement dans le chat : les dix premiers, puis la place du joueur s'il n'y figure pas. */
    public static void afficher(class_3222 p) {
        MinecraftServer server = p.field_13995;
        // Builds the whole ranking so the player's own place can be found even below the top ten.
        List<Rang> tous = top(server, Integer.MAX_VALUE);
        p.method_7353(class_2561.method_43471("peon.classement.titre").method_27692(class_124.field_1065), false);
        int moi = -1;
        // moi stays −1 when the player is unranked.
        for (int i = 0; i < tous.size(); i++) if (tous.get(i).id().equals(p.method_5667())) moi = i;
        for (int i = 0; i < Math.min(LIGNES, tous.size()); i++) p.method_7353(ligne(i + 1, tous.get(i)), false);
        if (tous.isEmpty()) p.method_7353(class_2561.method_43471("peon.classement.vide").method_27692(class_124.field_1080), false);
        // Prints only for 11th place or lower, since places 1 to 10 were already shown; −1 prints
        // nothing.
        if (moi >= LIGNES) p.method_7353(ligne(moi + 1, tous.get(moi)), false);
    }

    private static class_2561 ligne(int place, Rang r) {
        return class_2561.method_43470(place + ". " + r.nom() + "  " + PeonEconomy.fmt(r.total()))
                .method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(couleurDe(place))));
    }

    /** Or, argent, bronze ; blanc au-delà. */
    public static int couleurDe(int place) {
        return switch (place) {
            case 1 -> 0xFFD700;
            case 2 -> 0xC0C0C0;
            case 3 -> 0xCD7F32;
            default -> 0xFFFFFF;
        };
    }

    /** Le bloc central (au sol) de la marche d'une place : 2e à l'ouest, 3e à l'est. */
    public static class_2338 marcheDe(int place) {
        // Places 2 and 3 sit three blocks west and east of CENTRE; any other value, place 1
        // included, returns the centre itself.
        return CENTRE.method_10069(place == 2 ? -3 : place == 3 ? 3 : 0, 0, 0);
    }

    /** Hauteur de la marche : 3, 2, 1 blocs ; 0 hors podium. */
    public static double hauteurDe(int place) {
        // 4 − place gives 3, 2 and 1 blocks for places 1, 2 and 3.
        return place >= 1 && place <= 3 ? 4 - place : 0;
    }

    /** Vrai si la colonne (x, z) appartient à la place. */
    public static boolean surLaPlace(int x, int z) {
        int dx = x - CENTRE.method_10263(), dz = z - CENTRE.method_10260();
        // Around (0, −40) the plaza spans x −20…20 and z −54…−33.
        return Math.abs(dx) <= DEMI_X && dz >= -NORD && dz <= SUD;
    }

    /** Dalle la place et monte les trois marches ; ne réécrit que ce qui diffère. */
    public static void batir(class_3218 w) {
        // The paving lies at y 63, one block below the centre level.
        int y = CENTRE.method_10264() - 1;
        for (int dx = -DEMI_X; dx <= DEMI_X; dx++) for (int dz = -NORD; dz <= SUD; dz++) {
            // The outer ring of the 41 × 22 rectangle is border and the inside is cement.
            boolean bord = Math.abs(dx) == DEMI_X || dz == -NORD || dz == SUD;
            pose(w, new class_2338(CENTRE.method_10263() + dx, y, CENTRE.method_10260() + dz), bord ? PeonSols.BORDURE : PeonSols.CIMENT);
        }
        for (int place = 1; place <= 3; place++) {
            class_2338 m = marcheDe(place);
            // Each step is a 3 × 3 stack from y 64 upward, so the first-place step fills 64 to 66.
            for (int h = 0; h < hauteurDe(place); h++)
                for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++)
                    pose(w, m.method_10069(dx, h, dz), PeonCarriereSols.GRES_TAILLE);
        }
    }

    private static void pose(class_3218 w, class_2338 p, class_2248 b) {
        // Skipping identical blocks avoids needless world writes when batir runs again.
        if (!w.method_8320(p).method_27852(b)) w.method_8501(p, b.method_9564());
    }
}
