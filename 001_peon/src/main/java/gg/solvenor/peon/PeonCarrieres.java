/*
 * Runs the clan quarry world and the layout of each clan's site in it. The world is a persistent
 * runtime world that opens on first request, and each site is a square on that world at x = site ×
 * 192. Pure coordinate functions map a site number, and a bay number within a site, to world
 * positions. Digging progress is stored only in each clan's creuse counters. creuse() turns those
 * counters into air blocks in a fixed order, and profondeurDe, front and epuisee read the same
 * counters, so world and counters agree only while all digging goes through creuse(). batir()
 * builds a site once, while rase() always rebuilds it.
 */
package gg.solvenor.peon;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.util.UUID;

import net.minecraft.class_1267;
import net.minecraft.class_1928;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2897;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3232;
import net.minecraft.class_6903;
import net.minecraft.class_7134;
import net.minecraft.server.MinecraftServer;

import xyz.nucleoid.fantasy.Fantasy;
import xyz.nucleoid.fantasy.RuntimeWorldConfig;
import xyz.nucleoid.fantasy.RuntimeWorldHandle;

/**
 * La carrière des clans (« peon:carrieres ») : un site par clan, alignés le long de l'axe X tous
 * les {@link #PAS} blocs. Chaque site est un carreau de sable de ±44 blocs ; au nord, un front de
 * roche percé de huit baies (une par membre, dans l'ordre de {@code Clan.membres}) que les engins
 * creusent rangée par rangée : 6 × 4 blocs par rangée, 16 rangées, puis la baie est épuisée.
 * Au sud l'entrée (arrivée du portail), à l'est la trémie où l'on vide le stock.
 *
 * <p>La géométrie ne dépend que du numéro de site : le client s'en sert aussi.
 */
public final class PeonCarrieres {
    private PeonCarrieres() {}

    /** Écart entre deux sites, le long de X. */
    private static final int PAS = 192;
    /** Niveau du carreau (premier bloc d'air) et demi-côté du chantier. */
    private static final int Y = 64, CHANTIER = 44;
    /** Baies : nombre, abscisse de la première, écart, colonnes à gauche de l'abscisse, largeur, hauteur, rangées. */
    private static final int NB_BAIES = 8, BAIE_X0 = -28, BAIE_PAS = 8, BAIE_DEMI = 2, BAIE_L = 6, BAIE_H = 4, RANGEES = 16;
    /**
     * 6 × 4 = 24 blocks per row, so a bay holds 16 × 24 = 384 blocks before it is exhausted.
     */
    private static final int PAR_RANGEE = BAIE_L * BAIE_H;
    /** Le front intact : la case d'air devant la première rangée de roche (z relatif). */
    private static final int FACE = -24;
    /** Le massif : |dx| ≤ 32, de la face jusqu'au fond du chantier, six blocs de haut. */
    private static final int MASSIF_X = 32, MASSIF_H = 6;
    /** Air dégagé au-dessus du carreau. */
    private static final int CIEL = 9;
    /** La borne (sous le centre) marque un site bâti. */
    private static final class_2248 BORNE = PeonCarriereSols.GRES_TAILLE;
    /** Décor du carreau : {dx, dz, quart} et modèle. */
    private static final int[][] TAS = {{-40, 30, 0}, {-40, -12, 1}, {34, -12, 3}, {32, 4, 0}};
    /**
     * Paired index by index with TAS, so both arrays must keep the same length; construit reads
     * them with one shared index.
     */
    private static final String[] TAS_MODELES = {"car_tas_sable", "car_tas_gravier", "car_rochers", "car_futs"};

    /**
     * The handle and world are static and shared by every caller; they are replaced when the
     * cached handle belongs to another server object.
     */
    private static RuntimeWorldHandle handle;
    private static class_3218 monde;

    // ─── le monde ───

    /** Le monde des carrières, ouvert à la première demande. */
    public static class_3218 monde(MinecraftServer server) {
        // Reopens when nothing is cached, or when the cached world's server is not the one passed
        // in, as happens when a new server starts in the same process.
        if (handle == null || handle.asWorld().method_8503() != server) {
            // A flat layered generator in a desert biome gives every site the same strata under
            // the sand carpet that construit lays; the seed and the time of day are fixed.
            RuntimeWorldConfig config = new RuntimeWorldConfig()
                    .setDimensionType(class_7134.field_37666)
                    .setGenerator(new class_2897(class_3232.field_24975.parse(
                            class_6903.method_46632(JsonOps.INSTANCE, server.method_30611()),
                            JsonParser.parseString("{\"biome\":\"minecraft:desert\",\"layers\":[{\"block\":\"minecraft:bedrock\",\"height\":1},{\"block\":\"minecraft:deepslate\",\"height\":24},{\"block\":\"minecraft:stone\",\"height\":98},{\"block\":\"peon:car_terre\",\"height\":4},{\"block\":\"peon:car_sable\",\"height\":1}]}"))
                            .getOrThrow()))
                    .setDifficulty(class_1267.field_5801)
                    .setGameRule(class_1928.field_19396, false)
                    .setGameRule(class_1928.field_19406, false)
                    .setGameRule(class_1928.field_19390, false)
                    .setTimeOfDay(6000L)
                    .setSeed(20260912L);
            // The world is opened or reused under the PeonWorlds.CARRIERES key, so repeated calls
            // do not create a second world.
            handle = Fantasy.get(server).getOrOpenPersistentWorld(PeonWorlds.CARRIERES, config);
        }
        // Refreshed on every call so that ouvert() returns the world of the server last asked for.
        monde = handle.asWorld();
        return monde;
    }

    /** Ouvre le monde des carrières (une fois par démarrage). */
    public static void ouvre(MinecraftServer server) { monde(server); }

    /** Le monde des carrières s'il est ouvert, sinon null. */
    public static class_3218 ouvert() { return monde; }

    // ─── la géométrie d'un site ───

    public static class_2338 centre(int site) { return site < 0 ? null : new class_2338(site * PAS, Y, 0); }

    /**
     * Every site-relative position is x = site × 192 + dx, y = 64 + dy, z = dz, and a negative
     * site yields null for every helper built on it. Example: site 2 with dx 24, dz 12 gives (408,
     * 64, 12).
     */
    private static class_2338 rel(int site, int dx, int dy, int dz) {
        return site < 0 ? null : new class_2338(site * PAS + dx, Y + dy, dz);
    }

    /** L'arrivée du portail, au sud du carreau. */
    public static class_2338 entree(int site) { return rel(site, 0, 0, 38); }

    /** Le coin de la trémie, à l'est. */
    public static class_2338 tremie(int site) { return rel(site, 24, 0, 12); }

    /** La place de l'engin i (0 à 4), en rang au sud du carreau ; null hors rang. */
    public static class_2338 emplacement(int site, int engin) {
        // Engines 0 to 4 stand 10 blocks apart at dz 24, at dx −24, −14, −4, 6 and 16.
        return engin < 0 || engin >= 5 ? null : rel(site, -24 + 10 * engin, 0, 24);
    }

    public static boolean dansLeChantier(int site, double x, double z) {
        class_2338 c = centre(site);
        // Tests a square on the horizontal plane: both |x − cx| and |z − cz| must be at most 44. A
        // negative site gives false.
        return c != null && Math.abs(x - c.method_10263()) <= CHANTIER && Math.abs(z - c.method_10260()) <= CHANTIER;
    }

    /** Vrai près de la trémie du site (la coque et un pas autour). */
    public static boolean estTremie(class_2338 pos, int site) {
        class_2338 t = tremie(site);
        if (t == null) return false;
        int dx = pos.method_10263() - t.method_10263(), dy = pos.method_10264() - t.method_10264(), dz = pos.method_10260() - t.method_10260();
        // A box measured from the hopper corner, −3 to 8 in x and z and −1 to 8 in height,
        // covering the model plus one block around it.
        return dx >= -3 && dx <= 8 && dz >= -3 && dz <= 8 && dy >= -1 && dy <= 8;
    }

    /** Le cartel du chantier (nom du clan), près de l'entrée. */
    public static class_2338 panneauCoin(int site) { return rel(site, -6, 0, 34); }

    /**
     * The same orientation for every site; the argument is not used.
     */
    public static int panneauQuart(int site) { return 2; }

    /** La pancarte d'une baie, posée sur le massif au-dessus d'elle. */
    public static class_2338 baiePancarte(int site, int baie) {
        // One block west of the bay's x, on top of the six-block massif (dy 6), three blocks
        // behind the untouched face at z −27.
        return rel(site, baieX(baie) - 1, MASSIF_H, FACE - 3);
    }

    public static int baiePancarteQuart() { return 0; }

    // ─── les baies ───

    private static int baieX(int baie) { return BAIE_X0 + BAIE_PAS * baie; }

    /** Profondeur creusée (en rangées) pour un nombre de blocs creusés ; 16 = épuisée. */
    public static int profondeurDe(int creuses) { return Math.max(0, Math.min(RANGEES, creuses / PAR_RANGEE)); }

    /** La baie d'un membre : son rang dans le clan, -1 au-delà de huit ou hors du clan. */
    public static int baieDe(PeonState.Clan k, UUID joueur) {
        // indexOf returns −1 for a non-member, and that value passes through the check unchanged;
        // members ranked ninth or later also get −1.
        int i = k.membres.indexOf(joueur);
        return i < NB_BAIES ? i : -1;
    }

    /** La baie dont l'allée (devant le front, jusqu'au fond creusé) contient pos ; -1 sinon. */
    public static int baieEn(int site, class_2338 pos) {
        class_2338 c = centre(site);
        if (c == null) return -1;
        int dx = pos.method_10263() - c.method_10263(), dz = pos.method_10260() - c.method_10260();
        // The alley spans dz −40 (all 16 rows dug) to −10, and dx −32 to 31. Excluding dx 32 keeps
        // the division below from giving 8.
        if (dz < FACE - RANGEES || dz > FACE + 14 || Math.abs(dx) > MASSIF_X || dx == MASSIF_X) return -1;
        // Shifting by 32 and dividing by 8 maps dx −32…−25 to bay 0 and 24…31 to bay 7; for
        // example, dx −4 gives 28 / 8 = 3.
        return Math.floorDiv(dx + MASSIF_X, BAIE_PAS);
    }

    /** La baie à qui appartient ce bloc de roche du front ; -1 sinon. */
    public static int baieDuBloc(PeonState.Clan k, class_2338 pos) {
        class_2338 c = centre(k.site);
        if (c == null) return -1;
        // rang counts rows back from the face: z −25 is row 0 and z −40 is row 15. dy counts
        // layers up from the quarry floor.
        int dx = pos.method_10263() - c.method_10263(), dy = pos.method_10264() - Y, rang = FACE - 1 - (pos.method_10260() - c.method_10260());
        if (rang < 0 || rang >= RANGEES || dy < 0 || dy >= BAIE_H) return -1;
        // A bay's rock runs from two columns left of its x to three columns right of it, 6 wide.
        // Bay 0 (x −28) covers dx −30…−25 and bay 1 starts at −22, so the two columns between bays
        // belong to no bay.
        for (int r = 0; r < NB_BAIES; r++) if (dx - baieX(r) >= -BAIE_DEMI && dx - baieX(r) < BAIE_L - BAIE_DEMI) return r;
        return -1;
    }

    private static boolean valide(PeonState.Clan k, int baie) {
        // Checks both the eight-bay limit and the length of the clan's creuse array, so a shorter
        // array only exposes the bays it holds.
        return k.site >= 0 && baie >= 0 && baie < NB_BAIES && baie < k.creuse.length;
    }

    public static boolean epuisee(PeonState.Clan k, int baie) {
        // An invalid bay counts as exhausted, so callers stop instead of digging.
        return !valide(k, baie) || profondeurDe(k.creuse[baie]) >= RANGEES;
    }

    /** La case d'air devant la roche de la baie (la roche est en z - 1) ; null hors baie. */
    public static class_2338 front(PeonState.Clan k, int baie) {
        if (!valide(k, baie)) return null;
        // The front moves north one block per finished row, and a partly dug row does not move it:
        // 0 rows gives z −24, 50 blocks (2 rows) gives z −26.
        return rel(k.site, baieX(baie), 0, FACE - profondeurDe(k.creuse[baie]));
    }

    /** Le n-ième bloc de la baie, dans l'ordre du creusement : rangée, puis couche (du bas), puis colonne. */
    private static class_2338 bloc(int site, int baie, int n) {
        // Within a row, the six columns of the bottom layer come first, then the next layer up.
        // For example, n = 30 is row 1, j = 6, which is column 0 of layer 1 at z −26.
        int j = n % PAR_RANGEE;
        return rel(site, baieX(baie) - BAIE_DEMI + j % BAIE_L, j / BAIE_L, FACE - 1 - n / PAR_RANGEE);
    }

    /** Creuse au plus {@code max} blocs de la baie ; rend le nombre creusé (0 = épuisée). */
    public static int creuse(class_3218 w, PeonState.Clan k, int baie, int max) {
        if (!valide(k, baie) || max <= 0) return 0;
        // A negative stored count is treated as zero.
        int fait = Math.max(0, k.creuse[baie]);
        // Capped at the blocks left in the bay: with 380 done and max 10, only 4 are dug.
        int n = Math.min(max, RANGEES * PAR_RANGEE - fait);
        if (n <= 0) return 0;
        // Clearing in bloc() order matches profondeurDe(), so each row is emptied bottom-up before
        // the front moves on.
        for (int i = fait; i < fait + n; i++) w.method_8501(bloc(k.site, baie, i), class_2246.field_10124.method_9564());
        // The counter is the only record of progress, and front(), epuisee() and later calls read
        // it back.
        k.creuse[baie] = fait + n;
        return n;
    }

    // ─── bâtir et raser ───

    /** Bâtit le site s'il ne l'est pas (la borne sous le centre le dit). */
    public static void batir(class_3218 w, int site) {
        class_2338 c = centre(site);
        // The marker that construit places last, two blocks below the centre, is the only sign a
        // site is built; any other block there triggers a full build.
        if (c == null || w.method_8320(c.method_10069(0, -2, 0)).method_27852(BORNE)) return;
        construit(w, site);
    }

    /** Rase le site d'un clan dissous : tout est remis à neuf (front intact) pour le prochain clan. */
    public static void rase(MinecraftServer server, int site) {
        class_3218 w = monde(server);
        // Rebuilds without checking the marker, so the front is restored intact; the clan's creuse
        // counters are not reset here.
        if (w != null && site >= 0) construit(w, site);
    }

    private static void construit(class_3218 w, int site) {
        class_2338 c = centre(site);
        int cx = c.method_10263(), cz = c.method_10260();
        // Covers the 89 × 89 square from −44 to 44 around the centre.
        for (int dx = -CHANTIER; dx <= CHANTIER; dx++) for (int dz = -CHANTIER; dz <= CHANTIER; dz++) {
            // The floor at y 63 comes from sol(); every block from 64 to 72 is then overwritten,
            // which erases earlier digging.
            w.method_8652(new class_2338(cx + dx, Y - 1, cz + dz), sol(dx, dz).method_9564(), 18);
            // Rock fills |dx| ≤ 32 from z −25 back to the edge at −44. That is 20 rows deep,
            // though only 16 per bay can be dug.
            boolean massif = Math.abs(dx) <= MASSIF_X && dz <= FACE - 1;
            for (int y = 0; y < CIEL; y++) {
                // The top massif layer (y 69) is GRES, the five below it ROCHE, and everything
                // else up to nine blocks high is air.
                class_2248 b = massif && y < MASSIF_H ? (y == MASSIF_H - 1 ? PeonCarriereSols.GRES : PeonCarriereSols.ROCHE)
                        : class_2246.field_10124;
                w.method_8652(new class_2338(cx + dx, Y + y, cz + dz), b.method_9564(), 18);
            }
        }
        // Models are placed after the air pass, which would otherwise overwrite them.
        PeonGeants.pose(w, tremie(site), "car_tremie", 0);
        PeonGeants.pose(w, panneauCoin(site), "car_panneau", panneauQuart(site));
        for (int r = 0; r < NB_BAIES; r++) PeonGeants.pose(w, baiePancarte(site, r), "car_panneau", baiePancarteQuart());
        for (int i = 0; i < TAS.length; i++) PeonGeants.pose(w, rel(site, TAS[i][0], 0, TAS[i][1]), TAS_MODELES[i], TAS[i][2]);
        // The marker goes last, so batir only sees a site as built once all of it has been
        // written.
        w.method_8501(c.method_10069(0, -2, 0), BORNE.method_9564());
    }

    /** Le sol du carreau : pistes, gravier au pied du front, sable clair ou terre par taches. */
    private static class_2248 sol(int dx, int dz) {
        // Tracks are the east–west row at dz −16, the lane at dx 0 south of it, and a lane at dx
        // 24 from −15 to 12 that leads to the hopper corner.
        if (dz == FACE + 8 || dx == 0 && dz > FACE + 8 || dx == 24 && dz > FACE + 8 && dz <= 12) return PeonCarriereSols.PISTE;
        // Gravel fills dz ≤ −20: the strip in front of the face and the ground under the massif.
        if (dz <= FACE + 4) return PeonCarriereSols.GRAVIER;
        // Hashing 3-block cells gives patches: 0 gives earth, 1 to 2 pale sand, the rest sand.
        // Integer division truncates toward zero, so the cell around dx 0 spans five columns
        // (−2…2).
        int h = PeonBois.hash(dx / 3, dz / 3, 41) % 7;
        return h == 0 ? PeonCarriereSols.TERRE : h <= 2 ? PeonCarriereSols.SABLE_CLAIR : PeonCarriereSols.SABLE;
    }
}
