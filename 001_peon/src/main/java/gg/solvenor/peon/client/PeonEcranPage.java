package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonEconomy;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;

/**
 * Mise en page de l'écran-usine, en pixels d'écran (y vers le bas) : bandeau, machines (ascenseur,
 * entrepôt), galeries et bouton de nouveau puits. Trois dispositions : bannière (W ≥ 2 × H),
 * large (W ≥ 110 px) ou compacte.
 *
 * <p>Tout est rangé par population (plaques → cadres → jauges → textes → zones) ; le renderer les
 * dessine dans cet ordre.
 */
@Environment(EnvType.CLIENT)
public final class PeonEcranPage {

    private PeonEcranPage() {}

    /** Un rectangle PLAT de la page, dans l'espace-écran (pixels, y vers le bas). */
    @Environment(EnvType.CLIENT)
    public record Plaque(int x, int y, int w, int h, int couleur) {}

    /** Un rectangle en RELIEF : face, biseau haut et biseau bas. */
    @Environment(EnvType.CLIENT)
    public record Cadre(int x, int y, int w, int h, int face, int haut, int bas) {}

    /** Une barre de progression : piste sombre + REMPLISSAGE coloré de {@code part} (0-1). */
    @Environment(EnvType.CLIENT)
    public record Jauge(int x, int y, int w, int h, double part, int couleur) {}

    /** Un texte à ({@code x},{@code y}) couleur {@code couleur}, à l'échelle {@code ech} × la microfonte. */
    @Environment(EnvType.CLIENT)
    public record Texte(int x, int y, String s, int ech, int couleur) {}

    /**
     * Un bouton cliquable (pixels de la page).
     *
     * <p>{@code op} : <b>1 = MONTER</b> la galerie {@code arg}, <b>2 = NOUVEAU PUITS</b>,
     * <b>3 = ascenseur</b>, <b>4 = entrepôt</b>.
     */
    @Environment(EnvType.CLIENT)
    public record Zone(int x, int y, int w, int h, int op, int arg) {}

    /**
     * @param w        largeur de la fenêtre où la page est dessinée ;
     * @param h        sa hauteur ;
     * @param hContenu bas du contenu dessiné ;
     * @param yFixe    bas du bandeau de tête.
     */
    @Environment(EnvType.CLIENT)
    public record Page(int w, int h, int hContenu, int yFixe,
            List<Plaque> plaques, List<Cadre> cadres, List<Jauge> jauges, List<Texte> textes,
            List<Zone> zones) {}

    // ---------- palette -----------------------------------
    public static final int NOIR       = 0xFF101010;
    public static final int FACE       = 0xFF242424;
    public static final int CREUX      = 0xFF171717; // face des cadres
    public static final int HAUT       = 0xFF343434; // biseau clair
    public static final int BAS        = 0xFF141414; // biseau sombre
    public static final int OR         = 0xFFD9A12A; // débits / bouton payable
    public static final int OR_CLAIR  = 0xFFF7BD57; // le titre / biseau clair du bouton payable
    public static final int OR_SOMBRE  = 0xFF8A6415; // biseau sombre du bouton payable
    public static final int OR_ENCRE   = 0xFF2A1E06; // texte sombre sur bouton payable
    public static final int GRIS       = 0xFF8D8D8D; // libellés secondaires
    public static final int BLANC      = 0xFFFFFFFF;
    public static final int ETEINT     = 0xFF5A5A5A; // le coût INATTEIGNABLE
    public static final int ROUGE      = 0xFFE77E66; // le goulot / galerie pleine
    public static final int ROUGE_SOMBRE = 0xFFB05A48; // biseau sombre du goulot
    public static final int VERT       = 0xFF7FB069; // jauge peu remplie

    // ---------- libellés ----
    /** Libellé en capitales pour la microfonte. */
    private static String caps(String s) {
        return MicroFonte.capitales(s);
    }

    /** Une clé de traduction → son libellé EN MAJUSCULES. */
    private static String cle(String k) {
        return caps(class_2561.method_43471(k).getString());
    }

    /** Construit toute la mise en page pour une fenêtre de W × H pixels. */
    public static Page construire(int W, int H) {
        List<Plaque> plaques = new ArrayList<>();
        List<Cadre> cadres = new ArrayList<>();
        List<Jauge> jauges = new ArrayList<>();
        List<Texte> textes = new ArrayList<>();
        List<Zone> zones = new ArrayList<>();
        // Computed once and shared by both layouts, so the banner and the tall page always agree
        // on which link is shown in red.
        double cps = PeonClientState.cashPerSec();
        double brute = PeonEconomy.prodBrute(PeonClientState.shafts, PeonClientState.pickTier,
                PeonClientState.speedLvl, PeonClientState.prestige);
        // Quel maillon (0 = galeries, 1 = ascenseur, 2 = entrepôt) étrangle la sortie : la page
        // le désigne en rouge quand l'étranglement dépasse 5 %.
        int maillon = PeonEconomy.maillon(PeonClientState.shafts, PeonClientState.pickTier,
                PeonClientState.speedLvl, PeonClientState.elevatorLvl,
                PeonClientState.warehouseLvl, PeonClientState.prestige);
        boolean bride = PeonEconomy.etranglement(PeonClientState.shafts, PeonClientState.pickTier,
                PeonClientState.speedLvl, PeonClientState.elevatorLvl,
                PeonClientState.warehouseLvl, PeonClientState.prestige) > 0.05;

        // écran au moins deux fois plus large que haut : disposition en bannière
        if (W >= 2 * H) {
            return banniere(W, H, plaques, cadres, jauges, textes, zones, cps, brute, maillon, bride);
        }

        // The wide layout gets a 20-px title bar with scale-2 text; below 110 px it shrinks to 13
        // px with scale-1 text.
        int hBandeau = W >= 110 ? 20 : 13;
        int eTitre = W >= 110 ? 2 : 1;

        // ---------- bandeau titre + débit global ----------
        cadres.add(new Cadre(4, 4, W - 8, hBandeau, CREUX, HAUT, BAS));
        // Centres the title vertically in the bar; integer division rounds any odd leftover down.
        int yb = 4 + (hBandeau - MicroFonte.hauteur(eTitre)) / 2;
        textes.add(new Texte(8, yb, cle("peon.ecran.titre"), eTitre, OR_CLAIR));
        String hs = "+" + PeonEconomy.fmt(cps) + "/S";
        // Right-aligned so the rate's last glyph ends 8 px from the right edge, mirroring the
        // title's 8-px left inset.
        textes.add(new Texte(W - 8 - MicroFonte.largeur(hs, eTitre), yb, hs, eTitre, BLANC));

        // Content starts 4 px below the bar; with the 20-px bar that is 4 + 20 + 4 = 28.
        int y = 4 + hBandeau + 4;

        if (W >= 110) {
            // ascenseur + entrepôt côte à côte
            int cw = (W - 12) / 2;
            machine(cadres, jauges, textes, zones, 4, y, cw, cle("peon.hud.maillon.ascenseur"),
                    PeonClientState.elevatorLvl,
                    PeonEconomy.elevatorSpeed(PeonClientState.elevatorLvl),
                    PeonEconomy.elevatorUpCost(PeonClientState.elevatorLvl), 3, bride && maillon == 1);
            machine(cadres, jauges, textes, zones, 8 + cw, y, cw, cle("peon.hud.maillon.entrepot"),
                    PeonClientState.warehouseLvl,
                    PeonEconomy.warehouseSpeed(PeonClientState.warehouseLvl),
                    PeonEconomy.warehouseUpCost(PeonClientState.warehouseLvl), 4, bride && maillon == 2);
            // Advances by 39 = 36 + 3, the step machine() returns for a 36-px card. At W = 110 or
            // 111, cw is 49, the cards are only 24 px tall, and the gap below them is wider.
            y += 12 + 4 + 11 + 12;
        } else {
            // compact : machines empilées
            y = machine(cadres, jauges, textes, zones, 4, y, W - 8, cle("peon.hud.maillon.ascenseur"),
                    PeonClientState.elevatorLvl,
                    PeonEconomy.elevatorSpeed(PeonClientState.elevatorLvl),
                    PeonEconomy.elevatorUpCost(PeonClientState.elevatorLvl), 3, bride && maillon == 1);
            y = machine(cadres, jauges, textes, zones, 4, y, W - 8, cle("peon.hud.maillon.entrepot"),
                    PeonClientState.warehouseLvl,
                    PeonEconomy.warehouseSpeed(PeonClientState.warehouseLvl),
                    PeonEconomy.warehouseUpCost(PeonClientState.warehouseLvl), 4, bride && maillon == 2);
        }

        // Rows are laid out 11 px apart but drawn 9 px tall, leaving a 2-px gap between rows.
        int hLigne = 11;
        // en-tête GALERIES + le débit brut des puits, en rouge si les galeries sont le goulot
        boolean ramasse = bride && maillon == 0;
        textes.add(new Texte(6, y, cle("peon.ecran.galeries"), 1,
                ramasse ? ROUGE : GRIS));
        String hb = "+" + PeonEconomy.fmt(brute) + "/S";
        textes.add(new Texte(W - 8 - MicroFonte.largeur(hb, 1), y, hb, 1,
                ramasse ? ROUGE : OR));
        // Room for the one-line GALLERIES header before the first row.
        y += 8;
        // galeries, puis un « CREUSER » s'il reste un puits à ouvrir
        int ouverts = 0;
        for (int i = 0; i < PeonClientState.shafts.length; i++) {
            // Shafts at level 0 or below are skipped, but labels keep the array index, so "P3" can
            // follow "P1".
            if (PeonClientState.shafts[i] <= 0) continue;
            galerie(cadres, jauges, textes, zones, 4, y, W - 8, hLigne - 2, i);
            y += hLigne;
            ouverts++;
        }
        // At most 8 open shafts get a dig button; the price is looked up by how many are already
        // open.
        if (ouverts < 8) {
            double c = PeonEconomy.newShaftCost(ouverts);
            bouton(cadres, textes, zones, 4, y, W - 8, hLigne - 2,
                    cle("peon.ecran.creuser") + "  " + PeonEconomy.fmt(c),
                    PeonClientState.cash >= c, 2, 0);
            y += hLigne;
        }

        // bas de la page = ICI (+ marge)
        return new Page(W, H, y + 4, 8 + hBandeau, plaques, cadres, jauges, textes, zones);
    }

    /**
     * Variante PAYSAGE du même écran : bandeau fin, les deux machines empilées à gauche, les galeries
     * à droite tant qu'elles tiennent en hauteur, puis le bouton de nouveau puits.
     */
    private static Page banniere(int W, int H, List<Plaque> plaques, List<Cadre> cadres, List<Jauge> jauges,
                                 List<Texte> textes, List<Zone> zones, double cps, double brute,
                                 int maillon, boolean bride) {
        // The banner's title bar is a fixed 12 px at y = 2, whatever the height.
        cadres.add(new Cadre(3, 2, W - 6, 12, CREUX, HAUT, BAS));
        textes.add(new Texte(6, 6, cle("peon.ecran.titre"), 1, OR_CLAIR));
        String hs = "+" + PeonEconomy.fmt(cps) + "/S";
        // Unlike the title, the rate is drawn at scale 2, measured at scale 2, and right-aligned 6
        // px from the edge.
        textes.add(new Texte(W - 6 - MicroFonte.largeur(hs, 2), 4, hs, 2, BLANC));

        // colonne gauche (machines) et colonne droite (galeries)
        int cg = (W - 12) / 2;
        int xd = 9 + cg;
        int cd = W - xd - 3;
        // The two 17-px machine cards sit at y = 17 and y = 36, 2 px apart.
        rangMachine(cadres, textes, zones, 3, 17, cg, cle("peon.hud.maillon.ascenseur"),
                PeonClientState.elevatorLvl,
                PeonEconomy.elevatorSpeed(PeonClientState.elevatorLvl),
                PeonEconomy.elevatorUpCost(PeonClientState.elevatorLvl), 3, bride && maillon == 1);
        rangMachine(cadres, textes, zones, 3, 36, cg, cle("peon.hud.maillon.entrepot"),
                PeonClientState.warehouseLvl,
                PeonEconomy.warehouseSpeed(PeonClientState.warehouseLvl),
                PeonEconomy.warehouseUpCost(PeonClientState.warehouseLvl), 4, bride && maillon == 2);

        boolean goulotPuits = bride && maillon == 0;
        textes.add(new Texte(xd + 2, 17, cle("peon.ecran.galeries"), 1, goulotPuits ? ROUGE : GRIS));
        // The "/S" suffix is dropped here, unlike the tall layout's header.
        String hb = "+" + PeonEconomy.fmt(brute);
        textes.add(new Texte(xd + cd - 2 - MicroFonte.largeur(hb, 1), 17, hb, 1, goulotPuits ? ROUGE : OR));

        // les galeries s'arrêtent au bas de l'écran
        int ny = 25;
        int hRive = 8;
        int ouverts = 0;
        for (int i = 0; i < PeonClientState.shafts.length; i++) {
            if (PeonClientState.shafts[i] <= 0) continue;
            // Stops at the first row that would cross H − 3. Open shafts after that point are
            // neither drawn nor counted.
            if (ny + hRive > H - 3) break;
            rangGalerie(cadres, jauges, textes, zones, xd, ny, cd, hRive, i);
            ny += hRive + 1;
            ouverts++;
        }
        // The same bound hides the dig button whenever the loop broke early, so a price based on a
        // partial count of open shafts is never shown.
        if (ouverts < 8 && ny + hRive <= H - 3) {
            double c = PeonEconomy.newShaftCost(ouverts);
            bouton(cadres, textes, zones, xd, ny, cd, hRive, PeonEconomy.fmt(c), PeonClientState.cash >= c, 2, 0);
        }
        // The banner fills exactly the window height, and its fixed top ends at 16 px.
        return new Page(W, H, H, 16, plaques, cadres, jauges, textes, zones);
    }

    /** Une machine de la bannière, en ROUGE si c'est elle qui étrangle la chaîne : bordure, nom et débit. */
    private static void rangMachine(List<Cadre> cadres, List<Texte> textes, List<Zone> zones,
                                    int x, int y, int w, String nom, int niv,
                                    double outLvl, double cout, int op, boolean goulot) {
        // Only the bevels and texts turn red for the bottleneck; the face stays CREUX.
        int bd = goulot ? ROUGE : HAUT, bl = goulot ? ROUGE_SOMBRE : BAS;
        cadres.add(new Cadre(x, y, w, 17, CREUX, bd, bl));
        textes.add(new Texte(x + 3, y + 2, nom, 1, goulot ? ROUGE : BLANC));
        String d = PeonEconomy.fmt(outLvl) + "/S";
        textes.add(new Texte(x + w - 3 - MicroFonte.largeur(d, 1), y + 2, d, 1, goulot ? ROUGE : OR));
        boolean ok = PeonClientState.cash >= cout;
        // The upgrade button fills the lower part of the 17-px card; its label shows the next
        // level, not the current one.
        bouton(cadres, textes, zones, x + 2, y + 9, w - 4, 7, "N" + (niv + 1) + "  " + PeonEconomy.fmt(cout),
                ok, op, 0);
    }

    /** Une galerie EN RANGÉE de {@code h} px : numéro, débit, jauge de remplissage, bouton MONTER au coût. */
    private static void rangGalerie(List<Cadre> cadres, List<Jauge> jauges, List<Texte> textes, List<Zone> zones,
                                    int x, int y, int w, int h, int i) {
        int lv = PeonClientState.shafts[i];
        double prod = PeonEconomy.fullProd(i, lv, PeonClientState.pickTier[i],
                PeonClientState.speedLvl[i]) * PeonEconomy.prestigeMult(PeonClientState.prestige);
        double cap = PeonEconomy.shaftCap(i, lv);
        // shaftOre may be shorter than shafts; a missing entry shows an empty gauge.
        double bal = i < PeonClientState.shaftOre.length ? PeonClientState.shaftOre[i] : 0;
        // A zero cap yields an empty gauge instead of a division by zero; overfill is clamped to
        // 1.
        double part = cap > 0 ? Math.min(1, bal / cap) : 0;
        cadres.add(new Cadre(x, y, w, h, CREUX, HAUT, BAS));
        int yt = y + (h - MicroFonte.hauteur(1)) / 2;
        textes.add(new Texte(x + 3, yt, "P" + (i + 1), 1, i == 0 ? OR : BLANC));

        // MONTER au PRIX, à DROITE
        double upc = PeonEconomy.shaftUpCost(i, lv);
        String lib = PeonEconomy.fmt(upc);
        // Button width is the label width plus 6 px of padding.
        int uw = MicroFonte.largeur(lib, 1) + 6;
        // débit le long du nom
        String p = "+" + PeonEconomy.fmt(prod);
        textes.add(new Texte(x + 14, yt, p, 1, GRIS));
        // jauge entre le débit et le bouton
        int jx = x + 14 + MicroFonte.largeur(p, 1) + 4;
        // The gauge keeps at least 4 px even if that makes it overlap the button on narrow rows.
        int jw = Math.max(4, w - (jx - x) - uw - 4);
        // Colour by fill: above 95 % red, above 60 % gold, otherwise green.
        jauges.add(new Jauge(jx, y + (h - 3) / 2, jw, 3, part, part > 0.95 ? ROUGE : part > 0.6 ? OR : VERT));
        bouton(cadres, textes, zones, x + w - uw - 1, y + 1, uw, h - 2, lib, PeonClientState.cash >= upc, 1, i);
    }

    // =====================================================================
    // Une machine de la chaîne, en rouge si c'est elle qui étrangle la sortie
    // =====================================================================
    /** Sur deux lignes si la largeur le permet (nom, débit en gros), sinon sur une ; coût en bouton dessous. */
    private static int machine(List<Cadre> cadres, List<Jauge> jauges, List<Texte> textes, List<Zone> zones,
                               int x, int y, int w, String nom, int niv,
                               double outLvl, double cout, int op, boolean goulot) {
        int mach = CREUX, bd = goulot ? ROUGE : HAUT, bl = goulot ? ROUGE_SOMBRE : BAS;
        // Cards at least 50 px wide use the 36-px two-line form, narrower ones the 24-px one-line
        // form.
        int h = w >= 50 ? 36 : 24;
        cadres.add(new Cadre(x, y, w, h, mach, bd, bl));
        String d = PeonEconomy.fmt(outLvl) + "/S";
        boolean ok = PeonClientState.cash >= cout;
        if (w >= 50) {
            // DEUX LIGNES : nom en petit, débit en OR à l'échelle 2, bouton de coût dessous
            textes.add(new Texte(x + 5, y + 4, nom, 1, goulot ? ROUGE : GRIS));
            textes.add(new Texte(x + 5, y + 12, d, 2, goulot ? ROUGE : OR));
            bouton(cadres, textes, zones, x + 3, y + 25, w - 6, 9, "N" + (niv + 1) + "  " + PeonEconomy.fmt(cout),
                    ok, op, 0);
        } else {
            // une ligne : nom à gauche, débit en OR à droite, bouton de coût dessous
            textes.add(new Texte(x + 4, y + 4, nom, 1, goulot ? ROUGE : BLANC));
            textes.add(new Texte(x + w - 4 - MicroFonte.largeur(d, 1), y + 4, d, 1, OR));
            bouton(cadres, textes, zones, x + 3, y + 12, w - 6, 9, "N" + (niv + 1) + "  " + PeonEconomy.fmt(cout),
                    ok, op, 0);
        }
        // Returns the y for the next element, leaving a 3-px gap below this card.
        return y + h + 3;
    }

    // =====================================================================
    // Une GALERIE: P N, débit, jauge de remplissage, bouton MONTER
    // =====================================================================
    private static void galerie(List<Cadre> cadres, List<Jauge> jauges, List<Texte> textes, List<Zone> zones,
                                int x, int y, int w, int h, int i) {
        int lv = PeonClientState.shafts[i];
        double prod = PeonEconomy.fullProd(i, lv, PeonClientState.pickTier[i],
                PeonClientState.speedLvl[i]) * PeonEconomy.prestigeMult(PeonClientState.prestige);
        double cap = PeonEconomy.shaftCap(i, lv);
        double bal = i < PeonClientState.shaftOre.length ? PeonClientState.shaftOre[i] : 0;
        double part = cap > 0 ? Math.min(1, bal / cap) : 0;
        cadres.add(new Cadre(x, y, w, h, CREUX, HAUT, BAS));
        int yt = y + (h - MicroFonte.hauteur(1)) / 2;
        textes.add(new Texte(x + 3, yt, "P" + (i + 1), 1, i == 0 ? OR : BLANC));
        String p = "+" + PeonEconomy.fmt(prod);
        textes.add(new Texte(x + 16, yt, p, 1, GRIS));

        double upc = PeonEconomy.shaftUpCost(i, lv);
        // The label includes the next level, so the button is wider than in the banner row.
        String lib = "N" + (lv + 1) + " " + PeonEconomy.fmt(upc);
        int uw = MicroFonte.largeur(lib, 1) + 8;                // bouton à droite
        // jauge entre le débit et le bouton
        int jx = x + 16 + MicroFonte.largeur(p, 1) + 5;
        // The gauge keeps at least 6 px, even if that means overlapping the button.
        int jw = Math.max(6, w - (jx - x) - uw - 6);
        // With the usual 9-px row, the gauge is 3 px tall and vertically centred.
        int jhh = Math.max(3, h - 6);
        jauges.add(new Jauge(jx, y + (h - jhh) / 2, jw, jhh, part, part > 0.95 ? ROUGE : part > 0.6 ? OR : VERT));
        boolean ok = PeonClientState.cash >= upc;
        bouton(cadres, textes, zones, x + w - uw - 2, y + 1, uw, h - 2, lib, ok, 1, i);
    }

    // ---------- primitifs ----------------------------------------------------
    /**
     * Un bouton cliquable en RELIEF : doré si {@code actif}, éteint sinon, libellé centré. Enregistre la zone
     * de CLIC avec son op + arg.
     */
    private static void bouton(List<Cadre> cadres, List<Texte> textes, List<Zone> zones,
                               int x, int y, int w, int h, String libelle, boolean actif, int op, int arg) {
        cadres.add(new Cadre(x, y, w, h,
                actif ? OR : ETEINT, actif ? OR_CLAIR : 0xFF6E6E6E, actif ? OR_SOMBRE : 0xFF3F3F3F));
        int tw = MicroFonte.largeur(libelle, 1), th = MicroFonte.hauteur(1);
        // Centred, but never closer than 2 px to the left edge, so an over-wide label overflows to
        // the right.
        textes.add(new Texte(x + Math.max(2, (w - tw) / 2), y + (h - th) / 2, libelle, 1,
                actif ? OR_ENCRE : 0xFF2E2E2E));
        // A zone's index in the list is what hover and click lookups return, so zones must stay in
        // the same order as they are built.
        zones.add(new Zone(x, y, w, h, op, arg));
    }
}
