/*
 * Draws the main screen each frame and turns clicks into server actions. Drawing builds a
 * PeonEcranPage page at the largest scale that fits and draws it on the left with the hovered zone
 * outlined. It then draws the totals and the prestige button on the right. The page, its origin,
 * its scale and the prestige rectangle are kept, so the next click is tested against exactly what
 * was drawn. A page zone sends its own op and arg, and the prestige button sends op 5. The static
 * helpers for closing keys, row drawing, rectangles and sending serve the neighbouring screens
 * too.
 */
package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonEconomy;
import gg.solvenor.peon.PeonNet;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * L'écran principal (touche M) : la page de l'écran-usine ({@link PeonEcranPage}, la même que sur le mur)
 * à gauche, le bilan et le prestige à droite. Les zones de la page envoient leur op (1 à 4), le prestige
 * l'op 5. Porte aussi les petits outils que partagent les écrans voisins (fermeture, zones, envoi).
 */
@Environment(EnvType.CLIENT)
public class PeonScreen extends class_437 {
    /** La page telle que dessinée à la dernière image, son origine et son échelle (pixels d'écran par pixel de page). */
    private PeonEcranPage.Page page;
    private int px, py, k = 1;
    /**
     * Rectangle x, y, w, h of the prestige button, filled while drawing. Before the first frame
     * its width is 0, so dans() rejects every click.
     */
    private final int[] zonePrestige = new int[4];
    /**
     * True from a left press until its release. It only changes how the prestige button face is
     * drawn.
     */
    private boolean presse;

    public PeonScreen() { super(class_2561.method_43471("peon.ecran.titre")); }

    @Override public boolean method_25421() { return false; }
    @Override public void method_25420(class_332 ctx, int mx, int my, float delta) {}

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        // Called first so every figure read below comes after the update.
        PeonClientState.predict();
        int corps = PeonCadre.page(ctx, field_22793, field_22789, field_22790, class_2561.method_43471("peon.ecran.titre"),
                class_2561.method_43469("peon.ecran.sous", PeonEconomy.fmt(PeonClientState.totalEarned)),
                PeonClientState.cash, class_2561.method_43471("peon.ecran.aide"));
        // The left card takes three fifths and the right card the rest less a 4 px gap. Example: w
        // = 640 gives gw = 384 and dw = 640 − 384 − 4 = 252.
        int w = PeonCadre.largeur(field_22789, 300, 640), x0 = (field_22789 - w) / 2;
        int h = field_22790 - corps - 14 - 8;
        int gw = w * 3 / 5, dw = w - gw - 4;

        // --- La page de l'usine : la plus grande échelle (3 à 1) où tout le contenu tient. ---
        int cy = PeonCadre.carte(ctx, field_22793, x0, corps, gw, h, null) - 10;
        px = x0 + 6; py = cy;
        // ph runs from cy down to 6 px above the card's bottom edge, which is corps + h.
        int pw = gw - 12, ph = corps + h - 6 - cy;
        // The page is built in page pixels (pw / k by ph / k) and kept as soon as its content
        // height fits; at k = 1 it is kept regardless. Example: pw = 360, ph = 210 tries 120×70 at
        // k = 3, then 180×105 at k = 2. The loop leaves page and k set for zoneSous.
        for (k = 3; k >= 1; k--) {
            page = PeonEcranPage.construire(pw / k, ph / k);
            if (k == 1 || page.hContenu() <= ph / k) break;
        }
        // The hovered zone is computed from the page just built, so the outline matches this
        // frame's layout.
        dessine(ctx, field_22793, page, px, py, k, zoneSous(mx, my));

        // --- Le bilan : total gagné, débit, clics, série, puis le prestige. ---
        int bx = x0 + gw + 4, sx = bx + 10, sw = dw - 20;
        int y = PeonCadre.carte(ctx, field_22793, bx, corps, dw, h, class_2561.method_43471("peon.ecran.bilan")) + 2;
        // cles and vals are parallel arrays: label i goes with value i. The flag passed to stat is
        // true for the first two rows only.
        String[] cles = {"peon.ecran.total", "peon.pause.debit", "peon.ecran.clics", "peon.ecran.serie", "peon.pause.prestige"};
        String[] vals = {PeonEconomy.fmt(PeonClientState.totalEarned), "+" + PeonEconomy.fmt(PeonClientState.cashPerSec()) + "/s",
                String.valueOf(PeonClientState.clicks), String.valueOf(PeonClientState.streak), String.valueOf(PeonClientState.prestige)};
        for (int i = 0; i < cles.length; i++, y += 12)
            PeonCadre.stat(ctx, field_22793, sx, y, sw, class_2561.method_43471(cles[i]), class_2561.method_43470(vals[i]), i < 2);
        // y already points past the last row, so the rule sits under it.
        PeonCadre.regle(ctx, sx, y + 2, sw);
        y += 10;
        // Le seuil affiché est le plein ; le sceau le divise par deux côté serveur, qui seul tranche.
        double seuil = PeonEconomy.prestigeGate(PeonClientState.prestige);
        // Fill ratio is earned over the full threshold. jauge clamps it to 0..1, so a ratio above
        // 1 shows a full bar.
        PeonSobre.jauge(ctx, sx, y, sw, 6, PeonClientState.totalEarned / seuil);
        y += 10;
        // The button turns primary only at the full threshold, while the click handler already
        // sends from half of it.
        boolean pret = PeonClientState.totalEarned >= seuil;
        PeonSobre.bouton(ctx, field_22793, sx, y, sw, 22, class_2561.method_43469("peon.ecran.prestige", PeonEconomy.fmt(seuil)),
                pret ? PeonSobre.Genre.PRIMAIRE : PeonSobre.Genre.SECONDAIRE, PeonSobre.etat(mx, my, sx, y, sw, 22, presse));
        // Recorded after drawing, so the click test uses this frame's rectangle.
        zone(zonePrestige, sx, y, sw, 22);
        super.method_25394(ctx, mx, my, delta);
    }

    /** Indice de la zone de page sous la souris, -1 sinon (bornes semi-ouvertes, la première l'emporte). */
    private int zoneSous(double mx, double my) {
        // With no page yet, every click misses. Points left of or above the origin are rejected
        // here; points past the right or bottom edge simply match no zone.
        if (page == null || mx < px || my < py) return -1;
        // Example: k = 2, px = 100 and mouse x = 151 give page x = 25 after truncation.
        int x = (int) ((mx - px) / k), y = (int) ((my - py) / k);
        for (int i = 0; i < page.zones().size(); i++) {
            PeonEcranPage.Zone z = page.zones().get(i);
            if (x >= z.x() && x < z.x() + z.w() && y >= z.y() && y < z.y() + z.h()) return i;
        }
        return -1;
    }

    /**
     * Déroule une page d'écran-usine dans l'interface, dans l'ordre du rendu du mur : plaques, cadres, jauges,
     * liseré de survol, textes. Le texte prend la police du jeu, réduite à la place que la microfonte aurait prise.
     */
    static void dessine(class_332 ctx, class_327 tr, PeonEcranPage.Page pg, int x, int y, int k, int survol) {
        // Everything below is drawn in page pixels. The outer push, translate and scale map them
        // to the screen, and the matching pop at the end restores the matrix.
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x, y, 0);
        ctx.method_51448().method_22905(k, k, 1f);
        for (PeonEcranPage.Plaque p : pg.plaques()) ctx.method_25294(p.x(), p.y(), p.x() + p.w(), p.y() + p.h(), p.couleur());
        for (PeonEcranPage.Cadre c : pg.cadres()) PeonSobre.relief(ctx, c.x(), c.y(), c.w(), c.h(), c.face(), c.haut(), c.bas());
        for (PeonEcranPage.Jauge j : pg.jauges()) {
            // A dark track covers the whole rectangle, then the fill is inset by 1 px and is at
            // most w − 2 wide. Example: w = 42 and part 0.5 fill 20 px. A NaN part rounds to 0 and
            // draws no fill.
            ctx.method_25294(j.x(), j.y(), j.x() + j.w(), j.y() + j.h(), 0xFF0C0C0C);
            int plein = (int) Math.round(Math.max(0, Math.min(1, j.part())) * (j.w() - 2));
            if (plein > 0) ctx.method_25294(j.x() + 1, j.y() + 1, j.x() + 1 + plein, j.y() + j.h() - 1, j.couleur());
        }
        // The outline is four 1 px bars just outside the zone. It is drawn before the texts, so
        // labels stay on top.
        if (survol >= 0) {
            PeonEcranPage.Zone s = pg.zones().get(survol);
            ctx.method_25294(s.x() - 1, s.y() - 1, s.x() + s.w() + 1, s.y(), 0xFFFFFFFF);
            ctx.method_25294(s.x() - 1, s.y() + s.h(), s.x() + s.w() + 1, s.y() + s.h() + 1, 0xFFFFFFFF);
            ctx.method_25294(s.x() - 1, s.y(), s.x(), s.y() + s.h(), 0xFFFFFFFF);
            ctx.method_25294(s.x() + s.w(), s.y(), s.x() + s.w() + 1, s.y() + s.h(), 0xFFFFFFFF);
        }
        for (PeonEcranPage.Texte t : pg.textes()) {
            // Width is at least 1, so an empty string can't divide by zero.
            int lw = Math.max(1, tr.method_1727(t.s()));
            // Hauteur de capitale de la police du jeu : 7 px, celle de la microfonte : 5 × ech.
            float f = Math.min(t.ech() * 5f / 7f, MicroFonte.largeur(t.s(), t.ech()) / (float) lw);
            // Each text gets its own push and pop, so its scale doesn't leak into the next.
            // Example: ech = 2 caps f at 10/7 ≈ 1.43. If the microfont width is 40 and the game
            // font measures 30, f = 1.33.
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(t.x(), t.y(), 0);
            ctx.method_51448().method_22905(f, f, 1f);
            ctx.method_51433(tr, t.s(), 0, 0, t.couleur(), false);
            ctx.method_51448().method_22909();
        }
        ctx.method_51448().method_22909();
    }

    @Override
    public boolean method_25402(double mx, double my, int bouton) {
        // Only the left button is handled here; the others get the default handling.
        if (bouton != 0) return super.method_25402(mx, my, bouton);
        // Set on any left press, even one that lands on nothing.
        presse = true;
        int i = zoneSous(mx, my);
        // Page zones are tested first, so a zone wins if it overlaps the prestige rectangle.
        if (i >= 0) {
            PeonEcranPage.Zone z = page.zones().get(i);
            PeonSonsUi.clicPrincipal();
            envoie(z.op(), z.arg());
            return true;
        }
        if (dans(zonePrestige, mx, my)) {
            // Accepts at half the displayed threshold; below that only the dull sound plays and
            // nothing is sent. Example: a gate of 1,000,000 accepts from 500,000.
            if (PeonClientState.totalEarned >= PeonEconomy.prestigeGate(PeonClientState.prestige) * 0.5) {
                PeonSonsUi.clicPrincipal();
                envoie(5, 0);
            } else PeonSonsUi.inactif();
            return true;
        }
        return super.method_25402(mx, my, bouton);
    }

    @Override
    public boolean method_25406(double mx, double my, int bouton) {
        // Any button's release clears presse.
        presse = false;
        return super.method_25406(mx, my, bouton);
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        return ferme(this, key, scan, null) || super.method_25404(key, scan, mods);
    }

    // ─── outils partagés par les écrans voisins ───

    /** Échap, la touche de l'écran principal ou la touche propre à l'écran le ferment. */
    static boolean ferme(class_437 e, int key, int scan, class_304 propre) {
        // Returns false unless key is 256 (Escape), the main screen's open key or the screen's own
        // key. A null key binding is skipped, never matched.
        if (key != 256 && (PeonClient.openKey == null || !PeonClient.openKey.method_1417(key, scan))
                && (propre == null || !propre.method_1417(key, scan))) return false;
        e.method_25419();
        return true;
    }

    /** États d'un bouton de rangée : hors d'usage (pas de zone), trop cher (zone, sourd), payable. */
    static final int ETEINT = 0, CHER = 1, PAYABLE = 2;

    /**
     * Une rangée : titre en gras, détail dessous, bouton à droite. Enregistre la zone du bouton dans z
     * (x, y, w, h, payable) ; w = 0 s'il est ETEINT.
     */
    static void ligne(class_332 ctx, class_327 tr, int x, int y, int w, int h, boolean zebre, class_2561 titre,
            class_2561 detail, class_2561 action, int etat, int mx, int my, boolean presse, int[] z) {
        PeonSobre.rangee(ctx, x, y, w, h, zebre, false);
        // The button is at most 96 px and a third of the row wide; its height is clamped to 8..22
        // and centred. Example: w = 300, h = 30 gives bw = 96, bh = 22, by = y + 4.
        int bw = Math.min(96, w / 3), bh = Math.max(8, Math.min(22, h - 6)), bx = x + w - bw - 6, by = y + (h - bh) / 2;
        // Sous 22 px, la rangée n'a plus la place du détail : le titre seul, centré.
        ctx.method_51439(tr, PeonUi.bold(titre), x + 8, y + (h >= 30 ? 5 : h >= 22 ? 3 : (h - 8) / 2), 0xFFFFEDBD, false);
        if (detail != null && h >= 22) ctx.method_51439(tr, detail, x + 8, y + h - 11, 0xFFB7A7C8, false);
        // CHER and ETEINT both draw as INACTIF; only the recorded zone differs. ETEINT gets w = 0,
        // so dans() never hits it. CHER stays clickable, so sonne can play the dull sound.
        PeonSobre.bouton(ctx, tr, bx, by, bw, bh, action, etat == PAYABLE ? PeonSobre.Genre.PRIMAIRE : PeonSobre.Genre.INACTIF,
                PeonSobre.etat(mx, my, bx, by, bw, bh, presse));
        // z needs at least five slots: four for the rectangle and the fifth for the state.
        zone(z, bx, by, etat == ETEINT ? 0 : bw, bh);
        z[4] = etat;
    }

    /** L'état d'un bouton d'achat : éteint au maximum, sinon selon la caisse. */
    static int achat(boolean max, double prix) { return max ? ETEINT : PeonClientState.cash >= prix ? PAYABLE : CHER; }

    /** Le son d'un achat tenté : franc s'il est payable, sourd sinon (le serveur refuse et le dit). */
    static void sonne(int[] z) { if (z[4] == PAYABLE) PeonSonsUi.clicPrincipal(); else PeonSonsUi.inactif(); }

    /** Enregistre une zone cliquable (x, y, w, h) ; w = 0 l'éteint. */
    static void zone(int[] z, int x, int y, int w, int h) { z[0] = x; z[1] = y; z[2] = w; z[3] = h; }

    /** Bornes semi-ouvertes, comme {@link PeonSobre#etat}. */
    static boolean dans(int[] z, double mx, double my) {
        // A width of 0 or less disables the zone; the right and bottom edges are excluded.
        return z[2] > 0 && mx >= z[0] && mx < z[0] + z[2] && my >= z[1] && my < z[1] + z[3];
    }

    /** Une action au serveur. Jamais l'op 0, que le serveur punit. */
    static void envoie(int op, int arg) {
        if (op != 0) ClientPlayNetworking.send(new PeonNet.Action(op, arg));
    }
}
