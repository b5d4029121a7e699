package gg.solvenor.peon;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1311;
import net.minecraft.class_1313;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.minecraft.class_7923;

/**
 * Un engin de chantier pilotable, pose sur la carriere d'un clan. Cinq genres,
 * chacun avec ses dimensions, sa vitesse, son braquage et son siege. Un engin qui
 * roule sous un joueur donne une prime (voir {@link #prime(int, int)}).
 */
public class PeonEnginEntity extends class_1297 {
    /**
     * 4.0 by 3.8 is only the type's default size. The real box per genre comes from BOITES through
     * method_18377.
     */
    public static final class_1299<PeonEnginEntity> TYPE = class_2378.method_10230(class_7923.field_41177,
            class_2960.method_60655("peon", "engin"),
            class_1299.class_1300.method_5903(PeonEnginEntity::new, class_1311.field_17715)
                    .method_17687(4.0f, 3.8f)
                    .method_27299(10)
                    .method_27300(3)
                    .method_5901()
                    .method_5905("engin"));

    /** Force le chargement de la classe, donc l'enregistrement du type. */
    public static void init() {}

    /** Dimensions (largeur, hauteur) de la boite de collision par genre. */
    private static final float[] LARGEUR = { 3.5f, 3.5f, 3.1f, 3.1f, 4.0f };
    /**
     * Every per-genre array must hold five entries, since genre is clamped to 0..4 and indexes
     * them directly.
     */
    private static final float[] HAUTEUR = { 2.6f, 2.5f, 2.6f, 3.7f, 3.8f };
    /** Longueur (l'axe d'avance), pour borner l'engin sur le chantier. */
    private static final double[] LONGUEUR = { 5.0, 4.4, 5.0, 6.2, 8.5 };
    /** Vitesse maximale par genre (blocs par tick). */
    private static final double[] VITESSE = { 0.26, 0.22, 0.17, 0.14, 0.10 };
    /** Acceleration/deceleration par genre. */
    private static final double[] REPRISE = { 0.020, 0.014, 0.012, 0.010, 0.006 };
    /** Braquage par genre (degres par tick sous la touche laterale). */
    private static final float[] BRAQUAGE = { 3.8f, 2.8f, 2.4f, 3.2f, 1.1f };
    /** Genres qui tournent aussi a l'arret. */
    private static final boolean[] SUR_PLACE = { false, false, false, true, false };
    /** Position du siege par genre (x, y, z dans le repere de l'engin). */
    private static final double[][] SIEGE = {
            { 0.00, 1.31, -0.12 },
            { 0.00, 1.31, 1.06 },
            { 0.00, 1.31, -0.75 },
            { 0.00, 1.70, 0.00 },
            { 0.31, 2.31, -1.88 },
    };
    /** Part de la vitesse en marche arriere, et freinage sans commande. */
    private static final double RECUL = 0.45;
    /**
     * With no throttle, speed is multiplied by 0.8 each tick. From 0.26 it falls under SEUIL_ROULE
     * after 15 ticks and is then set to 0.
     */
    private static final double FREIN = 0.80;
    /**
     * Added to the previous vertical speed each tick while airborne. On the ground a fixed -0.04
     * is used instead.
     */
    private static final double GRAVITE = 0.08;

    /** Seuil de « avance » au-dessus duquel l'engin roule. */
    private static final double SEUIL_ROULE = 0.01;

    /**
     * Built once, so method_18377 returns the same dimensions object for a given genre.
     */
    private static final class_4048[] BOITES = new class_4048[5];
    static {
        for (int i = 0; i < 5; i++) {
            BOITES[i] = class_4048.method_18385(LARGEUR[i], HAUTEUR[i]);
        }
    }

    /**
     * The synced copy of genre. Clients update their local field from it in method_5674.
     */
    private static final class_2940<Integer> GENRE = class_2945.method_12791(PeonEnginEntity.class, class_2943.field_13327);
    /** Engin en travail, synchronise au client. */
    private static final class_2940<Boolean> TRAVAILLE = class_2945.method_12791(PeonEnginEntity.class, class_2943.field_13323);
    /** Site de la carriere, synchronise au client pour qu'il borne aussi l'engin. */
    private static final class_2940<Integer> SITE = class_2945.method_12791(PeonEnginEntity.class, class_2943.field_13327);

    /**
     * Kept within 0..4 wherever it is set: in regle, method_5674 and method_5749.
     */
    private int genre = 0;
    /** Site de la carriere du clan possesseur (-1 tant qu'il n'est pas regle). */
    private int site = -1;
    /**
     * Signed speed in blocks per tick, negative when reversing. It drops to 0 whenever aMoi is
     * false.
     */
    private double allure = 0.0;
    /**
     * Chemin parcouru (distance cumulee) pour la rotation des chenilles, et sa
     * valeur au tick precedent (pour interpoler entre deux ticks).
     */
    private float parcours = 0.0f;
    private float parcoursPrec = 0.0f;
    /** Derniere position, pour mesurer la distance parcourue dans le tick. */
    private double dernierX;
    /**
     * Both fields are 0 on a fresh engine. The first tick's step then usually exceeds 8 and is
     * discarded as a jump.
     */
    private double dernierZ;
    /** Dernier instant (temps monde) d'avertissement de bord de site, pour anti-spam. */
    private long ditBord = -100L;

    /** Multiplicateur applique quand l'engin a roule recemment sous un joueur. */
    public static final double PRIME_CONDUITE = 2.0;
    /** Duree (ms) pendant laquelle la prime tient apres le dernier deplacement conduit. */
    private static final long FENETRE_MS = 1500L;
    /** Dernier deplacement conduit par (site, genre) → instant de fin de la prime. */
    private static final Map<Long, Long> CONDUITS = new ConcurrentHashMap<>();

    public PeonEnginEntity(class_1299<? extends PeonEnginEntity> type, class_1937 monde) {
        super(type, monde);
    }

    @Override
    protected void method_5693(class_2945.class_9222 b) {
        b.method_56912(GENRE, 0);
        b.method_56912(TRAVAILLE, false);
        b.method_56912(SITE, -1);
    }

    public int genre() {
        return genre;
    }

    /** Site de la carriere du clan, ou -1. */
    public int site() {
        return site;
    }

    /** Engin en travail. */
    public boolean travaille() {
        return method_5841().method_12789(TRAVAILLE);
    }

    /** Pose l'etat de travail, cote serveur et seulement s'il change. */
    public void travaille(boolean actif) {
        if (!method_37908().field_9236 && travaille() != actif) {
            method_5841().method_12778(TRAVAILLE, actif);
        }
    }

    /**
     * Distance cumulee parcourue (interpolee avec {@code delta}), pour la
     * rotation des chenilles.
     */
    public float parcours(float delta) {
        return class_3532.method_16439(delta, parcoursPrec, parcours);
    }

    /**
     * Pose (ou retrouve) l'engin du genre {@code index} du clan sur sa carriere,
     * tourne vers la tremie. Retourne null si le clan ne possede pas ce genre ou
     * si la zone n'est pas eveillee.
     */
    public static PeonEnginEntity pose(class_3218 w, PeonState.Clan k, int index) {
        // Checks run cheapest first. Only an owned genre with an awake emplacement goes on to the
        // search and spawn.
        if (w == null || k == null || k.site < 0 || index < 0 || index >= 5) {
            return null;
        }
        if (index >= k.engins.length || k.engins[index] <= 0) {
            return null;
        }
        class_2338 e = PeonCarrieres.emplacement(k.site, index);
        if (e == null) {
            return null;
        }
        if (!PeonGeants.zoneEveillee(w, e.method_10263(), e.method_10260())) {
            return null;
        }
        // An engine already present is returned even if the carreau corners are not all awake.
        PeonEnginEntity deja = trouve(w, k.site, index);
        if (deja != null) {
            return deja;
        }
        if (!carreauEveille(w, k.site)) {
            return null;
        }
        // The block model is cleared before spawning. If method_8649 refuses the entity, the model
        // is already gone and null is returned.
        retireLeModelePose(w, e);
        PeonEnginEntity m = new PeonEnginEntity(TYPE, w);
        m.regle(index, k.site);
        class_2338 t = PeonCarrieres.tremie(k.site);
        // Example: a hopper one block toward +x gives atan2(-1, 0), that is -90 degrees.
        float lacet = versLacet(t.method_10263() - e.method_10263(), t.method_10260() - e.method_10260());
        m.method_5808(e.method_10263() + 0.5, e.method_10264(), e.method_10260() + 0.5, lacet, 0f);
        return w.method_8649(m) ? m : null;
    }

    /** Le centre et les quatre coins du carreau du site sont eveilles. */
    private static boolean carreauEveille(class_3218 w, int site) {
        class_2338 c = PeonCarrieres.centre(site);
        // Checks points 48 blocks out. trouve and retire search ±96 horizontally and ±64
        // vertically around the same centre.
        int r = 48;
        return PeonGeants.zoneEveillee(w, c.method_10263(), c.method_10260())
                && PeonGeants.zoneEveillee(w, c.method_10263() - r, c.method_10260() - r)
                && PeonGeants.zoneEveillee(w, c.method_10263() + r, c.method_10260() - r)
                && PeonGeants.zoneEveillee(w, c.method_10263() - r, c.method_10260() + r)
                && PeonGeants.zoneEveillee(w, c.method_10263() + r, c.method_10260() + r);
    }

    /** Enleve le modele d'engin pose en bloc a cet emplacement. */
    private static void retireLeModelePose(class_3218 w, class_2338 e) {
        if (!w.method_8320(e).method_27852(PeonPersonnages.BLOC)) {
            return;
        }
        if (!(w.method_8321(e) instanceof PeonPersonnages.PersonnageEntity perso)) {
            return;
        }
        String modele = perso.modele();
        boolean engin = false;
        for (String m : PeonEngins.MODELES) {
            if (m.equals(modele)) {
                engin = true;
                break;
            }
        }
        if (!engin) {
            return;
        }
        // Retire aussi la coque posee juste au-dessus du modele.
        class_2338 haut = e.method_10084();
        if (w.method_8320(haut).method_27852(PeonGeants.COQUE)) {
            w.method_8501(haut, class_2246.field_10124.method_9564());
        }
        w.method_8501(e, class_2246.field_10124.method_9564());
    }

    /** L'engin de ce genre deja pose sur un site, ou null. */
    public static PeonEnginEntity trouve(class_3218 w, int site, int index) {
        if (w == null || site < 0) {
            return null;
        }
        class_2338 c = PeonCarrieres.centre(site);
        // An engine that drifted outside this box is not found, and pose would then spawn a second
        // one.
        class_238 zone = new class_238(c.method_10263() - 96, c.method_10264() - 64, c.method_10260() - 96,
                c.method_10263() + 96, c.method_10264() + 64, c.method_10260() + 96);
        List<PeonEnginEntity> l = w.method_8390(PeonEnginEntity.class, zone,
                m -> m.site == site && m.genre == index);
        // If several match, the first in the list returned by method_8390 is used.
        return l.isEmpty() ? null : l.get(0);
    }

    /** Retire tous les engins d'un site. Retourne le nombre retire. */
    public static int retire(class_3218 w, int site) {
        if (w == null || site < 0) {
            return 0;
        }
        class_2338 c = PeonCarrieres.centre(site);
        class_238 zone = new class_238(c.method_10263() - 96, c.method_10264() - 64, c.method_10260() - 96,
                c.method_10263() + 96, c.method_10264() + 64, c.method_10260() + 96);
        List<PeonEnginEntity> l = w.method_8390(PeonEnginEntity.class, zone, m -> m.site == site);
        for (PeonEnginEntity m : l) {
            // Descend le pilote avant de retirer l'engin.
            m.method_5772();
            m.method_31472();
        }
        return l.size();
    }

    private void regle(int index, int siteDuClan) {
        // pose already rejects indexes outside 0..4. The clamp also guards any other caller.
        genre = class_3532.method_15340(index, 0, 4);
        site = siteDuClan;
        method_5841().method_12778(GENRE, genre);
        method_5841().method_12778(SITE, site);
        method_18382();
    }

    @Override
    public void method_5674(class_2940<?> donnee) {
        super.method_5674(donnee);
        // The client follows genre changes and recomputes its box to match the server.
        if (GENRE.equals(donnee)) {
            genre = class_3532.method_15340(method_5841().method_12789(GENRE), 0, 4);
            method_18382();
        } else if (SITE.equals(donnee)) {
            site = method_5841().method_12789(SITE);
        }
    }

    @Override
    public class_4048 method_18377(class_4050 pose) {
        return BOITES[class_3532.method_15340(genre, 0, 4)];
    }

    /**
     * Seul un membre du clan qui possede ce genre d'engin sur ce site peut y
     * monter, et seulement si l'engin n'a pas deja de pilote.
     */
    @Override
    public class_1269 method_5688(class_1657 joueur, class_1268 main) {
        if (joueur.method_21823()) {
            return class_1269.field_5811;
        }
        // The client only consumes the click. Mounting is decided on the server.
        if (method_37908().field_9236) {
            return class_1269.field_5812; // consomme cote client
        }
        if (method_5782()) {
            return class_1269.field_5811; // deja pilote
        }
        if (!(joueur instanceof class_3222 owner)) {
            return class_1269.field_5811;
        }
        PeonState.Clan k = PeonClans.clanDe(owner);
        // Refused when there is no clan or site, the site differs, or the clan owns no engin of
        // this genre.
        if (k == null || k.site < 0 || k.site != site || genre >= k.engins.length || k.engins[genre] <= 0) {
            PeonSons.refus(owner);
            Peon.avis(owner, 3, "peon.engin.pas_membre", "", "peon.engin.pas_membre_sous", "");
            return class_1269.field_5814;
        }
        if (!owner.method_5804(this)) {
            return class_1269.field_5811;
        }
        Peon.avis(owner, 0, "peon.engin.conduis", "", "peon.engin.conduis_sous", "");
        return class_1269.field_21466;
    }

    @Override
    protected boolean method_5818(class_1297 passager) {
        return method_5685().isEmpty(); // un seul siege : le pilote
    }

    @Override
    public class_1309 method_5642() {
        return method_31483() instanceof class_1657 joueur ? joueur : null;
    }

    /** Place le pilote au siege du genre (cf. {@link #SIEGE}), tourne avec l'engin. */
    @Override
    protected class_243 method_52533(class_1297 passager, class_4048 taille, float echelle) {
        double[] s = SIEGE[class_3532.method_15340(genre, 0, 4)];
        // The seat offset turns with the engine's yaw. At yaw 0 the SIEGE values apply unchanged.
        return new class_243(s[0], s[1], s[2]).method_1024(-method_36454() * (float) (Math.PI / 180.0));
    }

    /** Fait descendre le pilote sur le cote de l'engin, a demi-largeur + 0,9. */
    @Override
    public class_243 method_24829(class_1309 passager) {
        // Example: genre 4, width 4.0, puts the rider 2.9 blocks sideways from the centre.
        double demi = LARGEUR[class_3532.method_15340(genre, 0, 4)] / 2.0 + 0.9;
        class_243 cote = new class_243(demi, 0, 0).method_1024(-method_36454() * (float) (Math.PI / 180.0));
        return new class_243(method_23317() + cote.field_1352, method_23318(), method_23321() + cote.field_1350);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        boolean aMoi = method_5787();
        // 1) Conduite par le pilote.
        if (aMoi) {
            roule();
        } else {
            allure = 0.0;
        }
        // 2) L'engin reste sur son site.
        if (aMoi || !method_37908().field_9236) {
            borne();
        }
        // 3) Distance parcourue dans ce tick, pour la rotation des chenilles.
        double dx = method_23317() - dernierX;
        double dz = method_23321() - dernierZ;
        double pas = Math.sqrt(dx * dx + dz * dz);
        // Un saut de plus de 8 blocs est un deplacement force, pas une avance.
        if (pas > 8.0) {
            pas = 0.0;
        }
        dernierX = method_23317();
        dernierZ = method_23321();
        parcoursPrec = parcours;
        parcours += (float) pas;
        // Both values drop by the same 1024, so the interpolated difference in parcours(delta) is
        // unchanged.
        if (parcours > 1024f) { // garde la valeur petite (précision du lissage)
            parcours -= 1024f;
            parcoursPrec -= 1024f;
        }
        // Cote serveur : prime de conduite et filet sous le monde.
        if (!method_37908().field_9236) {
            // Uses the filtered step, so a teleport over 8 blocks never opens the prime window.
            primeDeConduite(pas);
            rattrapeLeVide();
        }
    }

    /**
     * Conduite : avance ou recule selon la touche du pilote, braque avec la touche
     * laterale, et tombe sous la gravite.
     */
    private void roule() {
        double vMax = VITESSE[genre];
        double cible = 0.0;
        class_1309 pilote = method_5642();
        if (pilote instanceof class_1657 joueur) {
            float avant = joueur.field_6250;
            float cote = joueur.field_6212;
            // Only the sign of the input counts. Reverse target for genre 0: -0.26 × 0.45 =
            // -0.117.
            if (avant > 0) {
                cible = vMax;
            } else if (avant < 0) {
                cible = -vMax * RECUL;
            }
            // Braquage : a l'arret seulement pour les genres SUR_PLACE, inverse en marche arriere.
            boolean tourne = SUR_PLACE[genre] || Math.abs(allure) > SEUIL_ROULE;
            if (cote != 0 && tourne) {
                // The turn is inverted only while reversing faster than SEUIL_ROULE.
                float sens = allure < -SEUIL_ROULE ? -1f : 1f;
                method_36456(class_3532.method_15393(method_36454() - cote * BRAQUAGE[genre] * sens));
            }
        }
        // Accélération vers la cible, frottement sinon.
        double pas = REPRISE[genre];
        if (cible == 0.0) {
            allure *= FREIN;
        } else {
            // Speed changes by at most REPRISE per tick. Genre 0 needs 13 ticks to reach 0.26 from
            // rest.
            allure += class_3532.method_15350(cible - allure, -pas, pas);
        }
        // Snapping to zero stops the engine exactly and, outside SUR_PLACE genres, disables
        // steering.
        if (Math.abs(allure) < SEUIL_ROULE) {
            allure = 0.0;
        }
        // Avance selon le cap (l'avant), en conservant la gravité verticale.
        float rad = method_36454() * (float) (Math.PI / 180.0);
        // Yaw 0 moves toward +z. At yaw 90, sin is 1, so movement is along -x.
        double ax = -class_3532.method_15374(rad) * allure;
        double az = class_3532.method_15362(rad) * allure;
        boolean auSol = method_24828();
        double ay = auSol ? -0.04 : method_18798().field_1351 - GRAVITE;
        method_18800(ax, ay, az);
        method_5784(class_1313.field_6308, method_18798());
        if (field_5976) {
            allure *= 0.4;
        }
        if (field_5992) {
            method_18800(method_18798().field_1352, 0.0, method_18798().field_1350);
        }
    }

    /** Hauteur de marche franchie sans sauter. */
    @Override
    public float method_49476() {
        // Just over one block, so a full one-block rise is climbed.
        return 1.05f;
    }

    /** Les engins ne prennent pas de degats. */
    @Override
    public boolean method_5643(class_1282 source, float degats) {
        return false;
    }

    @Override
    public boolean method_5810() {
        return false;
    }

    @Override
    public boolean method_30948() {
        return true;
    }

    @Override
    public boolean method_5863() {
        return true;
    }

    @Override
    protected class_1297.class_5799 method_33570() {
        return class_1297.class_5799.field_28632;
    }

    @Override
    public boolean method_5753() {
        return true;
    }

    @Override
    public boolean method_5822(boolean avecVehicule) {
        return false;
    }

    /**
     * Hors du chantier, ramene l'engin dans le carre du site et previent le
     * pilote.
     */
    private void borne() {
        if (site < 0) {
            return;
        }
        if (PeonCarrieres.dansLeChantier(site, method_23317(), method_23321())) {
            return;
        }
        class_2338 c = PeonCarrieres.centre(site);
        // Keeps the length inside 44 blocks of the centre. Genre 4 (8.5) gets 39.75, genre 0 gets
        // 41.5.
        double marge = 44.0 - LONGUEUR[genre] / 2.0;
        double x = class_3532.method_15350(method_23317(), c.method_10263() - marge, c.method_10263() + marge);
        double z = class_3532.method_15350(method_23321(), c.method_10260() - marge, c.method_10260() + marge);
        // dansLeChantier can be false while the clamp changes nothing. In that case there is no
        // move and no warning.
        if (x == method_23317() && z == method_23321()) {
            return;
        }
        method_5814(x, method_23318(), z);
        allure = 0.0;
        method_18800(0, method_18798().field_1351, 0); // annule aussi la vitesse acquise vers la borne
        // Avertissement au plus une fois toutes les 60 ticks.
        long t = method_37908().method_8510();
        // ditBord starts at -100, so the first warning at world time 0 or later goes through.
        if (t - ditBord < 60) {
            return;
        }
        ditBord = t;
        if (method_5642() instanceof class_3222 owner) {
            PeonSons.refus(owner);
            Peon.avis(owner, 3, "peon.engin.bord_site", "", "peon.engin.bord_site_sous", "");
        }
    }

    /**
     * Si l'engin tombe sous le bas du monde, on descend le pilote et on le remet
     * a son emplacement sur la carriere.
     */
    private void rattrapeLeVide() {
        if (site < 0) {
            return;
        }
        // Triggers only once the engine is 8 or more blocks below the world bottom.
        if (method_23318() > method_37908().method_31607() - 8) {
            return;
        }
        class_2338 e = PeonCarrieres.emplacement(site, genre);
        if (e == null) {
            return;
        }
        method_5772(); // descend le pilote d'abord
        allure = 0.0;
        method_18799(class_243.field_1353);
        // Put back one block above its emplacement, keeping its yaw, with speed zeroed.
        method_5808(e.method_10263() + 0.5, e.method_10264() + 1.0, e.method_10260() + 0.5, method_36454(), 0f);
    }

    /** Un deplacement sous un joueur ouvre (ou prolonge) la fenetre de prime. */
    private void primeDeConduite(double pas) {
        if (site < 0) {
            return;
        }
        if (!(method_5642() instanceof class_3222)) {
            return;
        }
        // Tiny steps, such as settling while stopped, do not count as driving.
        if (pas <= 0.01) {
            return;
        }
        // Each moving tick pushes the end of the window to now + 1500 ms. The check uses
        // wall-clock time.
        CONDUITS.put(cle(site, genre), System.currentTimeMillis() + FENETRE_MS);
    }

    /** Prime du genre {@code index} pour ce clan (1.0 sans clan). */
    public static double prime(PeonState.Clan k, int index) {
        return k == null ? 1.0 : prime(k.site, index);
    }

    /** {@link #PRIME_CONDUITE} si l'engin a roule sous un joueur recemment, sinon 1.0. */
    public static double prime(int site, int index) {
        if (site < 0 || index < 0 || index >= 5) {
            return 1.0;
        }
        Long fin = CONDUITS.get(cle(site, index));
        // Expired entries are never removed. They simply read as 1.0.
        return fin != null && System.currentTimeMillis() < fin ? PRIME_CONDUITE : 1.0;
    }

    /** Vrai si la prime de conduite est active pour cet engin. */
    public static boolean conduit(int site, int index) {
        return prime(site, index) > 1.0;
    }

    private static long cle(int site, int index) {
        // Unique while index stays in 0..4. Site 3, genre 2 gives 17. long multiplication avoids
        // int overflow.
        return site * 5L + index;
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        genre = class_3532.method_15340(nbt.method_10550("genre"), 0, 4);
        // Without a site the engine belongs to no quarry. borne, rattrapeLeVide and the prime all
        // skip it.
        site = nbt.method_10545("site") ? nbt.method_10550("site") : -1;
        method_5841().method_12778(GENRE, genre);
        method_5841().method_12778(SITE, site);
        method_18382();
        // Starting from the loaded position means the first tick after a load counts no distance.
        dernierX = method_23317();
        dernierZ = method_23321();
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        nbt.method_10569("genre", genre);
        nbt.method_10569("site", site);
    }

    /** Lacet (yaw) pour qu'une entité regarde le vecteur (dx, dz) horizontal. */
    private static float versLacet(double dx, double dz) {
        // A zero vector would give no direction, so yaw 0 is used.
        if (dx == 0.0 && dz == 0.0) {
            return 0f;
        }
        return (float) Math.toDegrees(Math.atan2(-dx, dz));
    }
}
