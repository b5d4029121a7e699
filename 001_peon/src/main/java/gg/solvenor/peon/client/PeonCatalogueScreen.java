package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonDomaine;
import gg.solvenor.peon.PeonEconomy;
import gg.solvenor.peon.PeonNet;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/** Le catalogue : des articles rangés par rayon ; un clic sur un article le commande. Le prix suit
 * le débit de la mine. */
@Environment(EnvType.CLIENT)
public class PeonCatalogueScreen extends class_437 {
    /**
     * Static, so the chosen aisle survives closing and reopening the screen and is shared by every
     * instance.
     */
    static int rayon = 0;
    private double defile = 0;
    private int maxDefile = 0;

    /**
     * Each entry is {x, y, w, h, catalogue index}. It is rebuilt on every frame, so clicks are
     * tested against the layout of the last frame drawn.
     */
    private final List<int[]> zonesArticles = new ArrayList<>();
    private final List<int[]> zonesOnglets = new ArrayList<>();
    private int zx, zy, zw, zh;

    private static final int CARTE_H = 46;
    private static final String SOU = " \ud83d\udcb0";

    /** Teintes des maisonnettes : toit, corps. */
    private static final int[][] MAISONS = { { -12619851, -1450816 }, { -4045252, -1450816 }, { -12678566, -1450816 } };

    public PeonCatalogueScreen() {
        super(class_2561.method_43471("peon.catalogue.titre"));
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25420(class_332 ctx, int mx, int my, float delta) {
        /* Aucun fond d'écran. */
    }

    private static double cps() {
        return PeonEconomy.cashPerSec(PeonClientState.shafts, PeonClientState.pickTier, PeonClientState.speedLvl,
                PeonClientState.elevatorLvl, PeonClientState.warehouseLvl, PeonClientState.prestige);
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        // Runs before cash and the income rate are read, so prices and affordability use this
        // frame's state.
        PeonClientState.predict();
        int corps = PeonCadre.page(ctx, this.field_22793, this.field_22789, this.field_22790,
                class_2561.method_43471("peon.catalogue.titre"), class_2561.method_43471("peon.catalogue.sous"),
                PeonClientState.cash, class_2561.method_43471("peon.catalogue.aide"));
        int L = PeonCadre.largeur(this.field_22789, 300, 560);
        int x0 = (this.field_22789 - L) / 2;
        int hc = this.field_22790 - corps - 14 - 8;
        int y = PeonCadre.carte(ctx, this.field_22793, x0, corps, L, hc,
                class_2561.method_43471("peon.catalogue.rayon." + PeonDomaine.RAYONS[rayon]));

        // Les onglets des rayons.
        zonesOnglets.clear();
        int n = PeonDomaine.RAYONS.length;
        // Tab width after an 8 px margin on each side and 4 px gaps, e.g. L = 300 with 3 aisles
        // gives (300 - 16 - 8) / 3 = 92.
        int ow = (L - 16 - (n - 1) * 4) / n;
        for (int i = 0; i < n; i++) {
            int ox = x0 + 8 + i * (ow + 4);
            PeonSobre.bouton(ctx, this.field_22793, ox, y, ow, 18,
                    class_2561.method_43471("peon.catalogue.rayon." + PeonDomaine.RAYONS[i]),
                    i == rayon ? PeonSobre.Genre.PRIMAIRE : PeonSobre.Genre.SECONDAIRE,
                    PeonSobre.etat(mx, my, ox, y, ow, 18, false));
            zonesOnglets.add(new int[] { ox, y, ow, 18 });
        }

        // La grille des articles, au moins deux colonnes.
        y += 24;
        zx = x0 + 8;
        zy = y;
        zw = L - 16;
        zh = corps + hc - y - 6;
        // One column per 128 px, but never fewer than two. L = 560 gives zw = 544, so 4 columns of
        // (544 - 12) / 4 = 133 px.
        int cols = Math.max(2, zw / 128);
        int cw = (zw - (cols - 1) * 4) / cols;
        List<Integer> articles = new ArrayList<>();
        for (int i = 0; i < PeonDomaine.CATALOGUE.length; i++)
            if (PeonDomaine.CATALOGUE[i].rayon() == rayon)
                articles.add(i);
        // Rounds up, so a partly filled last row still counts as a row.
        int lignes = (articles.size() + cols - 1) / cols;
        // Content height minus the trailing gap, minus the visible height. With 5 articles in 2
        // columns: 3 rows * 50 - 4 = 146, so zh = 100 gives 46.
        maxDefile = Math.max(0, lignes * (CARTE_H + 4) - 4 - zh);
        // Clamped again because maxDefile can shrink after a resize or an aisle change.
        defile = Math.max(0, Math.min(defile, maxDefile));

        zonesArticles.clear();
        double c = cps();
        // Hover is only honoured inside the clipped area, so a card sliding under the edge does
        // not light up where it cannot be seen.
        boolean dedans = mx >= zx && mx < zx + zw && my >= zy && my < zy + zh;
        ctx.method_44379(zx, zy, zx + zw, zy + zh);
        for (int k = 0; k < articles.size(); k++) {
            int i = articles.get(k);
            PeonDomaine.Article a = PeonDomaine.CATALOGUE[i];
            int cx = zx + (k % cols) * (cw + 4);
            int cy = zy + (k / cols) * (CARTE_H + 4) - (int) defile;
            // Cards entirely outside the area are neither drawn nor recorded, so they cannot be
            // clicked.
            if (cy + CARTE_H < zy || cy > zy + zh)
                continue;
            double prix = PeonDomaine.prix(a, c);
            boolean assez = PeonClientState.cash >= prix;
            boolean survol = dedans && mx >= cx && mx < cx + cw && my >= cy && my < cy + CARTE_H;
            vignette(ctx, a, cx, cy, cw, prix, assez, survol);
            zonesArticles.add(new int[] { cx, cy, cw, CARTE_H, i });
        }
        ctx.method_44380();

        // La barre de défilement.
        if (maxDefile > 0) {
            // Thumb length is proportional to the visible share, at least 16 px. With zh = 100 and
            // maxDefile = 46: 10000 / 146 = 68.
            int bh = Math.max(16, zh * zh / (zh + maxDefile));
            int by = zy + (int) ((zh - bh) * (defile / maxDefile));
            ctx.method_25294(zx + zw + 2, zy, zx + zw + 4, zy + zh, -13552320);
            ctx.method_25294(zx + zw + 2, by, zx + zw + 4, by + bh, -541353);
        }

        // Called last, so the screen's own widgets draw on top of the grid.
        super.method_25394(ctx, mx, my, delta);
    }

    /** Une vignette : l'objet (ou la maisonnette), le nom, le lot et le prix. Au survol la carte
     * s'éclaire. */
    private void vignette(class_332 ctx, PeonDomaine.Article a, int x, int y, int w, double prix, boolean assez,
            boolean survol) {
        PeonSobre.rangee(ctx, x, y, w, CARTE_H, false, survol);
        int s = 36; // l'écrin carré de l'objet
        ctx.method_25294(x + 5, y + 5, x + 5 + s, y + 5 + s, survol ? -12959924 : -13552320);
        class_2561 nom, detail;
        if (a.item() == null) {
            // teinte() must be 0 to 2 to index MAISONS.
            int[] t = MAISONS[a.teinte()];
            int bx = x + 10, bw = s - 10, by = y + 5 + s / 2;
            ctx.method_25294(bx + 2, by, bx + bw - 2, y + 5 + s - 4, t[1]); // le corps
            for (int r = 0; r < s / 2 - 3; r++) { // le toit, en triangle
                // Roof half-width grows row by row. With s = 36 and bw = 26 there are 15 rows, and
                // the last one is 14 * 13 / 15 = 12 px.
                int dx = r * (bw / 2) / (s / 2 - 3);
                ctx.method_25294(bx + bw / 2 - dx - 1, y + 8 + r, bx + bw / 2 + dx + 1, y + 9 + r, t[0]);
            }
            ctx.method_25294(bx + bw / 2 - 2, y + 5 + s - 11, bx + bw / 2 + 2, y + 5 + s - 4, -8762582); // la porte
            nom = class_2561.method_43471("peon.catalogue.maison." + a.teinte());
            detail = class_2561.method_43471("peon.catalogue.maison.sous");
        } else {
            class_1799 pile = new class_1799(a.item());
            ctx.method_51448().method_22903();
            // Drawn at double scale, the 16 px item fills 32 px. It is offset by (36 - 32) / 2 = 2
            // to centre it in the 36 px box.
            ctx.method_51448().method_46416(x + 5 + (s - 32) / 2f, y + 5 + (s - 32) / 2f, 0);
            ctx.method_51448().method_22905(2f, 2f, 1f);
            ctx.method_51427(pile, 0, 0);
            ctx.method_51448().method_22909();
            nom = pile.method_7964();
            detail = class_2561.method_43469("peon.catalogue.lot", a.lot());
        }
        int tx = x + 5 + s + 6;
        // Name and detail are cut to this width so they never run past the card.
        int place = x + w - tx - 4;
        ctx.method_51430(this.field_22793, class_2477.method_10517().method_30934(this.field_22793.method_1714(PeonUi.bold(nom), place)), tx, y + 6,
                -4675, false);
        ctx.method_51430(this.field_22793, class_2477.method_10517().method_30934(this.field_22793.method_1714(detail, place)), tx, y + 18,
                -4741176, false);
        ctx.method_51439(this.field_22793, class_2561.method_43470(PeonEconomy.fmt(prix) + SOU), tx, y + 31, assez ? -541353 : -6647888,
                false);
    }

    @Override
    public boolean method_25401(double mx, double my, double h, double v) {
        // 24 px per wheel notch, kept within 0..maxDefile. The event is always consumed.
        defile = Math.max(0, Math.min(maxDefile, defile - v * 24));
        return true;
    }

    @Override
    public boolean method_25402(double mx, double my, int bouton) {
        // Tabs are tested before articles. A click on the current tab is consumed without
        // resetting the scroll or playing a sound.
        for (int i = 0; i < zonesOnglets.size(); i++) {
            int[] z = zonesOnglets.get(i);
            if (mx >= z[0] && mx < z[0] + z[2] && my >= z[1] && my < z[1] + z[3]) {
                if (rayon != i) {
                    rayon = i;
                    defile = 0;
                    PeonSonsUi.clic();
                }
                return true;
            }
        }
        // Recorded rects of partly visible cards extend past the clip, so the click must also fall
        // inside the visible area.
        if (mx >= zx && mx < zx + zw && my >= zy && my < zy + zh)
            for (int[] z : zonesArticles)
                if (mx >= z[0] && mx < z[0] + z[2] && my >= z[1] && my < z[1] + z[3]) {
                    PeonSonsUi.clicPrincipal();
                    // Maj enfoncée : variante de commande, seulement pour un objet.
                    boolean cinq = method_25442() && PeonDomaine.CATALOGUE[z[4]].item() != null;
                    // Packs the catalogue index and the Shift flag into one value: article 7 with
                    // Shift sends 15, without it 14.
                    ClientPlayNetworking.send(new PeonNet.Action(39, z[4] * 2 + (cinq ? 1 : 0)));
                    return true;
                }
        return super.method_25402(mx, my, bouton);
    }
}
