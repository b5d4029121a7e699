package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonBoutique;
import gg.solvenor.peon.PeonEconomy;
import gg.solvenor.peon.PeonNet;
import gg.solvenor.peon.PeonPioches;
import gg.solvenor.peon.PeonStyles;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5348;

/** Le marchand des mines. Achats branchés sur le serveur :
 *   • la pioche du joueur — palier suivant visible au clic,
 *   • le KIT MINEUR — à prendre quand il est prêt,
 *   • le BOOST — prix proportionnel à ta vraie puissance,
 *   • les CONSOMMABLES SPÉCIAUX — vendus par lots,
 *   • la FOREUSE — achat unique, puis suivi de sa trémie.
 *  Les prix se lisent dans le détail de chaque rangée. */
@Environment(EnvType.CLIENT)
public class PeonShopScreen extends class_437 {

    private int panelWidth = 276;

    private static final int PANEL_H = 276, H_LIGNE = 34;
    private int lineHeight = H_LIGNE;
    /** Le sou suffixé aux prix (comme les autres surfaces économiques). */
    private static final String SOU = " \ud83d\udcb0";
    private int x0, y0;
    /** Zones cliquables : x, y, w, h (w == 0 = ignorée). Pioche, kit, boost,
     *  puis les consommables spéciaux, puis la foreuse. */
    private final int[][] zones = new int[4 + PeonBoutique.CONSO.length][4];
    private static final int I_FOREUSE = 3 + PeonBoutique.CONSO.length;
    /**
     * Static fields outlive each screen instance; their defaults show until other code writes
     * them.
     */
    public static boolean foreusePosee = false;
    public static int foreuseTremie = 0;
    public static int foreusePlafond = 32;
    public static double foreusePrix = 0.0;

    public PeonShopScreen() { super(class_2561.method_43471("peon.shop.title")); }

    @Override
    protected void method_25426() {
        x0 = (field_22789 - panelWidth) / 2;
        y0 = (field_22790 - PANEL_H) / 2;
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        int corps = PeonCadre.page(ctx, field_22793, field_22789, field_22790,
                class_2561.method_43471("peon.shop.title"),
                class_2561.method_43471("peon.shop.sous"),
                PeonClientState.cash, // portebourse : la monnaie sur sa carte
                class_2561.method_43471("peon.shop.aide"));
        panelWidth = PeonCadre.largeur(field_22789, 276, 520);
        // Recomputed every frame so that a resize or a new panel width recentres the panel.
        x0 = (field_22789 - panelWidth) / 2;
        y0 = corps;
        int hc = field_22790 - corps - 14 - 8 ; // marge bas réduite
        int y = PeonCadre.carte(ctx, field_22793, x0, y0, panelWidth, hc,
                class_2561.method_43471("peon.shop.section"));
        // hauteur de ligne compactée (26 à 34) pour loger toutes les rangées
        // dans la carte
        int nConso = PeonBoutique.CONSO.length;
        // Rounded-up division with the same column count as the loop below, so 7 items in 3
        // columns give (7 + 2) / 3 = 3 rows; both formulas must change together.
        int rangsConso = (nConso + (nConso > 6 ? 3 : nConso > 4 ? 2 : 1) - 1)
                / (nConso > 6 ? 3 : nConso > 4 ? 2 : 1);
        // The 10 covers the two 5-pixel separator steps added between sections.
        int dispo = (y0 + hc) - 4 - y - 10;
        // Four full rows (pick, kit, boost, drill) plus the consumable rows, each given back 2
        // pixels since column rows use lineHeight - 2; for example, dispo 200 and 3 rows give (200
        // + 6) / 7 = 29, then clamped to 26–34.
        lineHeight = Math.max(26, Math.min(H_LIGNE, (dispo + 2 * rangsConso)
                / (4 + rangsConso)));
        // — 1) LA PIOCHE DU JOUEUR (achat successif) —
        boolean max = PeonClientState.pioche >= PeonEconomy.MAX_PIOCHE_JOUEUR;
        double prixPioche = PeonEconomy.piocheJoueurCost(PeonClientState.pioche);
        ligne(ctx, y, class_2561.method_43471("peon.shop.pick"),
                max ? class_2561.method_43471("peon.shop.max")
                    : class_2561.method_43471(
                        PeonPioches.cle(PeonClientState.pioche + 1))
                        .method_27661().method_27693("  x"
                            + PeonEconomy.fmt(PeonEconomy.piocheJoueurMult(
                                PeonClientState.pioche + 1))
                            + "   " + PeonEconomy.fmt(prixPioche) + SOU),
                max ? class_2561.method_43471("peon.shop.max")
                    : class_2561.method_43471("peon.shop.voir"),
                0, mx, my,
                max ? PeonSobre.Genre.INACTIF
                    : PeonClientState.cash >= prixPioche
                        ? PeonSobre.Genre.PRIMAIRE : PeonSobre.Genre.INACTIF);
        y += lineHeight;
        // — 2) LE KIT MINEUR —
        boolean kit = PeonClientState.kitPret;
        ligne(ctx, y, class_2561.method_43471("peon.shop.kit"),
                class_2561.method_43471(kit ? "peon.shop.kit_ready" : "peon.shop.kit_taken"),
                class_2561.method_43471(kit ? "peon.shop.take" : "peon.shop.kit_taken"),
                1, mx, my,
                kit ? PeonSobre.Genre.SECONDAIRE : PeonSobre.Genre.INACTIF);
        y += lineHeight;
        // — 3) LE BOOST (minutes restantes s'il est actif, sinon son prix) —
        long reste = PeonClientState.boostFin - System.currentTimeMillis();
        double prixBoost = prixBoostClient();
        ligne(ctx, y, class_2561.method_43471("peon.shop.boost"),
                reste > 0
                    ? class_2561.method_43469("peon.shop.boost_left", reste / 60_000 + 1)
                    : class_2561.method_43470(PeonEconomy.fmt(prixBoost) + SOU),
                class_2561.method_43471("peon.shop.buy"), 2, mx, my,
                PeonClientState.cash >= prixBoost
                    ? PeonSobre.Genre.SECONDAIRE : PeonSobre.Genre.INACTIF);
        y += lineHeight;
        PeonSobre.separateur(ctx, x0 + 8, y + 1, panelWidth - 16);
        y += 5;
        // — 4) CONSOMMABLES SPÉCIAUX —
        int n = PeonBoutique.CONSO.length;
        int cols = n > 6 ? 3 : n > 4 ? 2 : 1;
        // With a width of 276 and 3 columns, each cell is (260 - 8) / 3 = 84, which is under 200,
        // so it takes the narrow layout.
        int cw = (panelWidth - 16 - (cols - 1) * 4) / cols;
        int hl = cols > 1 ? lineHeight - 2 : lineHeight; // en colonnes, rangées plus serrées
        for (int i = 0; i < n; i++) {
            PeonBoutique.Conso c = PeonBoutique.CONSO[i];
            double prix = prixConsoClient(i);
            int cx = x0 + 8 + (i % cols) * (cw + 4), cy = y + (i / cols) * hl;
            ligne(ctx, cx, cy, cw, class_2561.method_43471(c.item().method_7876()),
                    class_2561.method_43470("x" + c.lot() + "   " + PeonEconomy.fmt(prix) + SOU),
                    class_2561.method_43471("peon.shop.buy"), 3 + i, mx, my,
                    PeonClientState.cash >= prix
                        ? PeonSobre.Genre.SECONDAIRE : PeonSobre.Genre.INACTIF);
        }
        y += ((n + cols - 1) / cols) * hl;
        PeonSobre.separateur(ctx, x0 + 8, y + 1, panelWidth - 16);
        y += 5;
        // — 5) LA FOREUSE — posée : remplissage de sa trémie ; sinon son prix.
        ligne(ctx, y, class_2561.method_43471("peon.shop.foreuse"),
                foreusePosee
                    ? class_2561.method_43470(PeonEconomy.fmt(foreuseTremie) + " / "
                            + PeonEconomy.fmt(foreusePlafond))
                    : class_2561.method_43471("peon.shop.foreuse_sous").method_27661()
                        .method_27693("   "
                            + PeonEconomy.fmt(foreusePrix) + SOU),
                class_2561.method_43471(foreusePosee
                    ? "peon.shop.foreuse_max" : "peon.shop.buy"), I_FOREUSE, mx, my,
                foreusePosee || foreusePrix <= 0 || PeonClientState.cash < foreusePrix
                    ? PeonSobre.Genre.INACTIF : PeonSobre.Genre.PRIMAIRE);
        y += lineHeight;

        super.method_25394(ctx, mx, my, delta);
    }

    // — réplique client du calcul serveur (PeonEconomy) : le prix affiché
    //   suit les mêmes formules, à la mesure du joueur local —

    private static double cpsClient() {
        return PeonEconomy.cashPerSec(PeonClientState.shafts, PeonClientState.pickTier,
                PeonClientState.speedLvl, PeonClientState.elevatorLvl,
                PeonClientState.warehouseLvl, PeonClientState.prestige);
    }

    private static double prixBoostClient() {
        // At least 400, otherwise ten minutes of income rounded up; at 2.5 per second that is
        // 1500.
        return Math.ceil(Math.max(400.0, cpsClient() * 600.0));
    }

    private static double prixStyleClient() {
        int s = PeonClientState.style;
        // Returns -1 once the last style is owned, since there is no next one to price.
        if (s >= PeonStyles.DALLAGES.length - 1) return -1;
        PeonStyles.Dallage d = PeonStyles.DALLAGES[s + 1];
        // The floor grows with the target rank: going from style 0 to 1 costs at least 600.
        return Math.ceil(Math.max(600 * (s + 1), cpsClient() * d.secondes()));
    }

    private static double prixConsoClient(int i) {
        PeonBoutique.Conso c = PeonBoutique.CONSO[i];
        // Same rule as the boost: the item's base price or its seconds of income, whichever is
        // higher, rounded up.
        return Math.ceil(Math.max(c.base(), cpsClient() * c.secondes()));
    }

    private void ligne(class_332 ctx, int y, class_2561 titre, class_2561 detail,
                       class_2561 action, int index, int mx, int my, PeonSobre.Genre g) {
        ligne(ctx, x0 + 8, y, panelWidth - 16, titre, detail, action, index, mx, my, g);
    }

    /** Une rangée : titre en gras, détail dessous, bouton d'action à droite.
     *  Enregistre la zone cliquable du bouton sous son index. */
    private void ligne(class_332 ctx, int lx, int y, int lw, class_2561 titre,
                       class_2561 detail, class_2561 action, int index, int mx, int my,
                       PeonSobre.Genre g) {
        PeonSobre.rangee(ctx, lx, y, lw, lineHeight - 4, index % 2 == 1, false);
        boolean serre = lw < 200; // colonne étroite : bouton réduit, titre rétréci et coupé
        int bw = serre ? 40 : 76, bh = Math.min(22, lineHeight - 8);
        // Centres the button in the row body; at lineHeight 34, bh is 22 and by is y + 4.
        int bx = lx + lw - bw - 6, by = y + (lineHeight - 4 - bh) / 2;
        // à interligne compact, le détail rejoint le titre (l'alignement n'est
        // qu'un confort quand on a la place)
        int ty = lineHeight >= H_LIGNE ? 6 : 4;
        // At compact spacing the detail follows the title closely; at 28 it sits 14 pixels down.
        int dy = lineHeight >= H_LIGNE ? 18 : lineHeight - 14;
        // colonne du texte : du bord gauche jusqu'au bouton
        int place = (bx - (lx + 8)) - 2;
        if (serre) {
            // Every push here needs the pop below, or the scale and offset would leak into the
            // rest of the frame.
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(lx + 8, y + ty + 1, 0.0F);
            ctx.method_51448().method_22905(0.68F, 0.68F, 1.0F);
            // titre coupé à la largeur disponible, à l'échelle réduite
            class_5348 coupe = field_22793.method_1714(PeonUi.bold(titre),
                    (int) (place / 0.68F));
            ctx.method_51430(field_22793, class_2477.method_10517().method_30934(coupe),
                    0, 0, -4675, false);
            ctx.method_51448().method_22909();
        } else ctx.method_51439(field_22793, PeonUi.bold(titre), lx + 8, y + ty, -4675, false);
        ctx.method_51439(field_22793, detail, lx + 8, y + dy, -4741176, false);
        // Click zones are recorded while drawing, so a click always hits the layout of the last
        // rendered frame.
        zones[index] = new int[]{bx, by, bw, bh};
        PeonSobre.bouton(ctx, field_22793, bx, by, bw, bh, action,
                g, PeonSobre.etat(mx, my, bx, by, bw, bh, false));
    }

    private void sonneClic(boolean possible) {
        if (possible) PeonSonsUi.clicPrincipal(); else PeonSonsUi.inactif();
    }

    @Override
    public boolean method_25402(double mx, double my, int btn) {
        for (int i = 0; i < zones.length; i++) {
            int[] z = zones[i];
            // Hit test is half-open: the left and top edges count, the right and bottom edges do
            // not.
            if (z[2] == 0 || mx < z[0] || mx >= z[0] + z[2] || my < z[1] || my >= z[1] + z[3]) continue;
            sonneClic(true);
            // The drill index is also 3 or more, so it must be tested before the consumable branch
            // or its click would be sent as a consumable purchase.
            if (i == I_FOREUSE) ClientPlayNetworking.send(new PeonNet.Action(36, 0));
            else if (i == 6) ClientPlayNetworking.send(new PeonNet.Action(12, 0));
            else if (i >= 3) ClientPlayNetworking.send(new PeonNet.Action(11, i - 3));
            else if (i == 0) { // la pioche ouvre son propre écran
                // The pick row sends no packet; it only opens its own screen.
                field_22787.method_1507(new PeonPiocheScreen());
                return true;
            } else ClientPlayNetworking.send(new PeonNet.Action(
                    i == 1 ? 9 : 10, 0));
            return true;
        }
        return super.method_25402(mx, my, btn);
    }

    @Override
    public boolean method_25421() { return false; }

    @Override // pas de fond par défaut
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) { }

}
