package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonEcran;
import gg.solvenor.peon.PeonGeants;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_7833;

import org.joml.Matrix4f;

/**
 * Panneau d'écran rendu dans le monde, au coin du modèle "ecran_portique"
 * (minePos décalé de POSTE). Côté client uniquement. Le contenu vient de
 * PeonEcranPage.construire(), comme pour le bloc d'écran.
 */
@Environment(EnvType.CLIENT)
public final class PeonEcranMonde {

    /** Taille du panneau monde, en pixels de grille (128x74). */
    public static final int FEN_L = 128;
    /**
     * 128 x ECH = 3.25 blocks wide and 74 x ECH is about 1.88 blocks high.
     */
    public static final int FEN_H = 74;

    /** Portée du raycast de viser, en blocs. */
    private static final double PORTEE = 26.0;

    private PeonEcranMonde() {}

    // Défilement du panneau, en rangées. vise() l'ajoute sous le bandeau figé.
    private static int defile = 0;

    /** Dernière page rendue. Le clic la regarde au lieu d'en reconstruire une. */
    private static PeonEcranPage.Page derniere;

    /** Échelle d'un pixel de grille, en blocs. */
    private static final float ECH = 0.025390625F;

    public static int defile() { return defile; }

    /** Page du panneau : la dernière rendue, sinon une page construite. */
    public static PeonEcranPage.Page page() {
        // Before the first render, derniere is null, so clicks are matched against a freshly built
        // page of the panel size.
        return derniere != null ? derniere : PeonEcranPage.construire(FEN_L, FEN_H);
    }

    /** Défile de N rangées. Borné au contenu réel de la page. */
    public static void defileDe(int cases) {
        PeonEcranPage.Page p = page();
        // With hContenu 120 and h 74, max is 46. Content shorter than the window gives 0, so
        // scrolling stays at 0.
        int max = Math.max(0, p.hContenu() - p.h());
        defile = Math.max(0, Math.min(max, defile + cases));
    }

    /** Coin du panneau (minePos décalé de POSTE), ou null sans mine. */
    public static class_2338 coin() {
        // minePos holds a packed position, and 0 stands for no mine.
        if (PeonClientState.minePos == 0) return null;
        return class_2338.method_10092(PeonClientState.minePos).method_10081(PeonEcran.POSTE);
    }

    /**
     * Centre monde du panneau à partir de son coin, ou null si le modèle
     * "ecran_portique" est absent. Le quart d'orientation est fixé à 2.
     */
    public static class_243 centre(class_2338 coin) {
        PeonGeants.Coque coque = PeonGeants.coque("ecran_portique");
        if (coque == null) return null;
        // Always 2, so only the case-2 branch runs. With sx 10 and sz 5 it gives wx 7.625 and wz
        // 4.875.
        final int quart = Math.floorMod(2, 4);
        double wx, wz;
        switch (quart) {
            case 1 -> { wx = coque.sz() - 0.125; wz = 2.375; }
            case 2 -> { wx = coque.sx() - 2.375; wz = coque.sz() - 0.125; }    // retourné 180°
            case 3 -> { wx = 0.125; wz = coque.sx() - 2.375; }
            default -> { wx = 2.375; wz = 0.125; }                             // orientation 0
        }
        return new class_243(coin.method_10263() + wx,
                coin.method_10264() + 2.3125,
                coin.method_10260() + wz);
    }

    /** Case de page visée par un rayon monde (défilement compris), ou null. */
    public static int[] vise(class_243 oeil, class_243 dir) {
        class_2338 coin = coin();
        if (coin == null) return null;
        class_243 c = centre(coin);
        if (c == null) return null;
        // Base du plan du panneau (rotation nulle, comme au rendu).
        double rad = Math.toRadians(0.0);
        double cos = Math.cos(rad), sin = Math.sin(rad);
        // With zero rotation, +u is +x and the normal is +z. The angle must match the rotation in
        // rendre().
        class_243 droite = new class_243(cos, 0, -sin);   // +u
        class_243 normale = new class_243(sin, 0, cos);
        double dn = dir.method_1026(normale);
        // Only rays heading against the normal reach the front face. The small margin also keeps
        // the division below away from zero.
        if (dn >= -1e-6) return null;             // regard vers le dos, ou de plat
        // Ray parameter where it crosses the plane through c. It is bounded by PORTEE below.
        double t = c.method_1020(oeil).method_1026(normale) / dn;
        if (t <= 0 || t > PORTEE) return null;    // derrière, ou trop loin
        class_243 p = oeil.method_1019(dir.method_1021(t)).method_1020(c);
        double u = p.method_1026(droite);
        // Rows grow downward, hence the sign. rendre() flips y with -ECH to match.
        double v = -p.field_1351;
        // The half width is 128 x ECH / 2 = 1.625 blocks, and the vertical limit is 0.9375 blocks.
        if (Math.abs(u) > FEN_L * PeonEcranMonde.ECH / 2
            || Math.abs(v) > 0.9375) return null;  // en dehors du cadre
        // u = 0 gives column 64. v = 0.9375 gives row 73 and v = -0.9375 gives row 0. The casts
        // truncate toward zero.
        int colonne = (int) (u / ECH + FEN_L / 2.0);
        int ligne = (int) (v / ECH + FEN_H / 2.0);
        // Dans le bandeau figé (au-dessus de yFixe) la ligne est fixe ;
        // en dessous, on ajoute le défilement.
        PeonEcranPage.Page pg = page();
        // Inverse of place(): rows below the banner are turned back into page rows.
        if (ligne >= pg.yFixe()) ligne += defile;
        // Only the column is clamped. The row is already bounded by the v check before scrolling
        // is added.
        return new int[] { Math.max(0, Math.min(FEN_L - 1, colonne)), ligne };
    }

    /** Indice de la zone visée par un rayon monde, ou -1. Même projection que
     * vise(), contre les zones de la page dessinée. */
    public static int zoneVisee(class_243 oeil, class_243 dir) {
        int[] c = vise(oeil, dir);
        if (c == null) return -1;
        PeonEcranPage.Page pg = page();
        // Same half-open test as zoneA, and the first matching zone wins.
        for (int i = 0; i < pg.zones().size(); i++) {
            PeonEcranPage.Zone z = pg.zones().get(i);
            if (c[0] >= z.x() && c[0] < z.x() + z.w()
                && c[1] >= z.y() && c[1] < z.y() + z.h()) return i;
        }
        return -1;
    }

    /** Vrai si le joueur vise le panneau. */
    public static boolean regarde() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return false;
        return vise(mc.field_1724.method_33571(), mc.field_1724.method_5828(1f)) != null;
    }

    /**
     * Dessine le panneau dans le monde, centré sur centre(coin), avec la page
     * de PeonEcranPage.construire().
     */
    public static void rendre(WorldRenderContext ctx) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || ctx.world() == null) return;
        class_2338 coin = coin();
        if (coin == null) return;
        if (!ctx.world().method_8320(coin).method_27852(PeonGeants.ANCRE)) return;
        class_243 centre = centre(coin);
        if (centre == null) return;
        // The check below compares squared distances, and 676 = 26², the same range as PORTEE.
        class_243 cam = ctx.camera().method_19326();
        // Rien au-delà de la portée (26 blocs).
        if (centre.method_1025(cam) > 676) return;

        PeonEcranPage.Page page = PeonEcranPage.construire(FEN_L, FEN_H);
        derniere = page; // c'est celle-ci que le clic doit regarder
        // Le contenu peut avoir rétréci : on ne reste pas défilé sur du vide.
        int max = Math.max(0, page.hContenu() - page.h());
        if (defile > max) defile = max;
        class_4587 pile = ctx.matrixStack();
        pile.method_22903();
        pile.method_22904(centre.field_1352 - cam.field_1352, centre.field_1351 - cam.field_1351, centre.field_1350 - cam.field_1350);
        // Zero rotation, as vise() assumes. Changing one requires changing the other.
        pile.method_22907(class_7833.field_40716.rotationDegrees(0));
        // The negative y scale makes page rows go downward in the world.
        pile.method_22905(ECH, -ECH, ECH);
        Matrix4f m = pile.method_23760().method_23761();
        class_4588 tf = ctx.consumers().getBuffer(class_1921.method_49045());

        // Origine au centre du panneau.
        float ox = -FEN_L / 2f, oy = -FEN_H / 2f;
        // Ce qui est dans le bandeau figé (au-dessus de yFixe) reste à sa place ;
        // le reste remonte de `defile` rangées, et ce qui sort du cadre n'est
        // pas dessiné.
        // Fond.
        for (PeonEcranPage.Plaque p : page.plaques()) {
            int y = place(page, p.y());
            if (cache(page, p.y(), p.h())) continue;
            // Depths 0.1, 0.3, 0.5, 0.6 and 0.8 stack backgrounds, frames, gauge track, fill and
            // text in that order.
            PeonPanneau.rect(m, tf, ox + p.x(), oy + y, p.w(), p.h(), 0.1f, p.couleur());
        }
        // Cadres des sections.
        for (PeonEcranPage.Cadre cadre : page.cadres()) {
            int y = place(page, cadre.y());
            if (cache(page, cadre.y(), cadre.h())) continue;
            PeonPanneau.piece(m, tf, (int) ox + cadre.x(), (int) oy + y, cadre.w(), cadre.h(),
                    0.3f, cadre.face(), cadre.haut(), cadre.bas());
        }
        // Jauges : piste + remplissage.
        for (PeonEcranPage.Jauge j : page.jauges()) {
            int y = place(page, j.y());
            if (cache(page, j.y(), j.h())) continue;
            PeonPanneau.rect(m, tf, ox + j.x(), oy + y, j.w(), j.h(), 0.5f, -15987700);
            // The fill leaves a one-pixel border: part 0.5 on w 42 gives 20 pixels, starting at x
            // + 1.
            int rempli = (int) Math.round(j.part() * (j.w() - 2));
            if (rempli > 0) PeonPanneau.rect(m, tf, ox + j.x() + 1, oy + y + 1, rempli, j.h() - 2, 0.6f, j.couleur());
        }
        // Texte par-dessus les jauges : z à 0.8, contre 0.5 et 0.6 pour la jauge.
        for (PeonEcranPage.Texte t : page.textes()) {
            int y = place(page, t.y());
            // Text stores no height, so the font height at its scale is used.
            if (cache(page, t.y(), MicroFonte.hauteur(t.ech()))) continue;
            MicroFonte.ecrit(m, tf, t.s(), ox + t.x(), oy + y, 0.8f, t.ech(), t.couleur());
        }
        pile.method_22909();
    }

    /** Y écran d'une couche : fixe dans le bandeau, décalé de defile ailleurs. */
    private static int place(PeonEcranPage.Page p, int y) {
        return y < p.yFixe() ? y : y - defile;
    }

    /** Vrai si la couche défilée sort du cadre (remonte dans le bandeau figé
     * ou dépasse le bas de la page). */
    private static boolean cache(PeonEcranPage.Page p, int y, int h) {
        if (y < p.yFixe()) return false;                              // bandeau : toujours là
        int y2 = y - defile;
        // With yFixe 12 and defile 5, a layer at y 14 lands at 9, inside the banner, and is
        // skipped.
        return y2 < p.yFixe() || y2 + h > p.h();                      // passe dans le bandeau, ou sort par le bas
    }
}
