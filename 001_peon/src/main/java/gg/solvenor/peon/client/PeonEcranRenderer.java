package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonEcran;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_827;

import org.joml.Matrix4f;

/**
 * Le rendu de l'écran-usine : déroule une {@link PeonEcranPage} dans l'espace-écran de la
 * {@link PeonEcran#grille grille}. Les visuels passent par {@link PeonPanneau#rect}/{@link PeonPanneau#piece},
 * le texte par la {@link MicroFonte}. Seul le bloc d'origine de la grille dessine.
 */
@Environment(EnvType.CLIENT)
public class PeonEcranRenderer implements class_827<PeonEcran.EcranEntity> {
    /** Taille d'un pixel d'écran, en blocs (1/64). */
    private static final float E = 0.015625F;
    /** Au-delà de cette distance (blocs), rien n'est dessiné. */
    private static final int PORTEE = 28;
    /** Au-delà de cette distance (blocs), seule une version réduite est dessinée. */
    private static final int PRES = 10;

    /**
     * The renderer keeps no state; each frame rebuilds the page from PeonClientState.
     */
    public PeonEcranRenderer(class_5614.class_5615 ctx) {}

    @Override
    public int method_33893() { return 448; }

    @Override
    public void method_3569(PeonEcran.EcranEntity be, float tick, class_4587 pile,
                            class_4597 conso, int lumiere, int overlay) {
        // Without a world there is no grid to resolve.
        if (be.method_10997() == null) return;

        class_2338 pos = be.method_11016();
        // Falls back to a fixed direction when the block state has no facing property.
        class_2350 sol = be.method_11010().method_28500(PeonEcran.FACING)
                .orElse(class_2350.field_11043);
        PeonEcran.Grille g = PeonEcran.grille(be.method_10997(), pos, sol);
        // seul le bloc d'origine de la grille dessine l'écran entier
        if (!g.origine().equals(pos)) return;

        class_310 mc = class_310.method_1551();
        class_243 oeil = mc.field_1773.method_19418().method_19326();
        // Distance from the eye to the centre of the origin block, not to the nearest point of the
        // screen.
        double d = Math.sqrt(oeil.method_1028(g.origine().method_10263() + 0.5,
                g.origine().method_10264() + 0.5, g.origine().method_10260() + 0.5));
        if (d > PORTEE) return;

        class_2350 droite = PeonEcran.droite(sol);
        class_243 o = PeonEcran.origine(g.origine(), sol);

        pile.method_22903();
        // origine sur le coin de l'écran, légèrement décollée du mur
        pile.method_22904(o.field_1352 - g.origine().method_10263() + sol.method_10148() * 0.01,
                o.field_1351 - g.origine().method_10264(),
                o.field_1350 - g.origine().method_10260() + sol.method_10165() * 0.01);

        // base : la droite de l'écran en +X, le haut en +Y, la normale en +Z
        Matrix4f base = new Matrix4f();
        // JOML reads this array column by column: page x goes along droite, page y straight up,
        // and page z along sol.
        base.set(new float[] {
                droite.method_10148(), 0, droite.method_10165(), 0,
                0, 1, 0, 0,
                sol.method_10148(), 0, sol.method_10165(), 0,
                0, 0, 0, 1
        });
        pile.method_34425(base);

        // pixels de page → pixels d'écran, y vers le bas
        int facteur = PeonEcran.facteur(g);
        // Y is negated so page y grows downward. One page pixel is facteur/64 of a block, while
        // depth stays at 1/64 per unit.
        pile.method_22905(E * facteur, -E * facteur, E);

        Matrix4f m = pile.method_23760().method_23761();
        class_4588 tampon = conso.getBuffer(class_1921.method_49045());
        // The page is built in page pixels, so the grid size is divided by the same factor used in
        // the scale.
        PeonEcranPage.Page pg = PeonEcranPage.construire(g.largeur() / facteur, g.hauteur() / facteur);
        // de loin : plaques, premier cadre et trois premiers textes seulement
        if (d > PRES) {
            for (PeonEcranPage.Plaque p : pg.plaques())
                PeonPanneau.rect(m, tampon, p.x(), p.y(), p.w(), p.h(), 0f, p.couleur());
            if (!pg.cadres().isEmpty()) {
                PeonEcranPage.Cadre c = pg.cadres().get(0);
                PeonPanneau.piece(m, tampon, c.x(), c.y(), c.w(), c.h(), 0.2f, c.face(), c.haut(), c.bas());
            }
            for (int i = 0; i < Math.min(3, pg.textes().size()); i++) {
                PeonEcranPage.Texte t = pg.textes().get(i);
                MicroFonte.ecrit(m, tampon, t.s(), t.x(), t.y(), 0.6f, t.ech(), t.couleur());
            }
            pile.method_22909();
            return;
        }

        // Hover is only looked up within PRES, where buttons are drawn.
        int survol = zoneSurvolee(mc, g, sol, pg);

        // dans l'ordre, le plus en dessous d'abord : plaques → cadres → jauges → survol → textes
        for (PeonEcranPage.Plaque p : pg.plaques())
            PeonPanneau.rect(m, tampon, p.x(), p.y(), p.w(), p.h(), 0f, p.couleur());
        for (PeonEcranPage.Cadre c : pg.cadres())
            PeonPanneau.piece(m, tampon, c.x(), c.y(), c.w(), c.h(), 0.2f, c.face(), c.haut(), c.bas());
        for (PeonEcranPage.Jauge j : pg.jauges()) {
            // Depths 0, 0.2, 0.5, 0.6, 0.7 and 0.9 put layers in front of one another: plates,
            // frames, gauge track, fill, hover outline, text.
            PeonPanneau.rect(m, tampon, j.x(), j.y(), j.w(), j.h(), 0.5f, 0xFF0C0C0C);
            // Fill sits inside a 1-px border: w = 20 at part 0.5 gives 9 px.
            int rempli = (int) Math.round(j.part() * (j.w() - 2));
            if (rempli > 0)
                PeonPanneau.rect(m, tampon, j.x() + 1, j.y() + 1, rempli, j.h() - 2, 0.6f, j.couleur());
        }
        if (survol >= 0) {
            // The index is only valid because zoneA received this same page instance.
            PeonEcranPage.Zone s = pg.zones().get(survol);
            // liseré blanc d'un pixel autour du bouton survolé
            PeonPanneau.rect(m, tampon, s.x() - 1, s.y() - 1, s.w() + 2, 1, 0.7f, 0xFFFFFFFF);
            PeonPanneau.rect(m, tampon, s.x() - 1, s.y() + s.h(), s.w() + 2, 1, 0.7f, 0xFFFFFFFF);
            PeonPanneau.rect(m, tampon, s.x() - 1, s.y(), 1, s.h(), 0.7f, 0xFFFFFFFF);
            PeonPanneau.rect(m, tampon, s.x() + s.w(), s.y(), 1, s.h(), 0.7f, 0xFFFFFFFF);
        }
        for (PeonEcranPage.Texte t : pg.textes())
            MicroFonte.ecrit(m, tampon, t.s(), t.x(), t.y(), 0.9f, t.ech(), t.couleur());

        pile.method_22909();
    }

    /**
     * La zone SOUS le viseur (-1 = aucune) : seulement si le bloc visé appartient à cette même grille.
     */
    private static int zoneSurvolee(class_310 mc, PeonEcran.Grille g, class_2350 facing, PeonEcranPage.Page pg) {
        int survol = -1;
        if (mc.field_1765 instanceof class_3965 bh
                && mc.field_1765.method_17783() == class_239.class_240.field_1332) {
            // The targeted block must be a screen block whose grid, resolved with this screen's
            // facing, has the same origin.
            if (mc.field_1687 != null && mc.field_1687.method_8320(bh.method_17777()).method_27852(PeonEcran.BLOC)
                    && PeonEcran.grille(mc.field_1687, bh.method_17777(), facing).origine().equals(g.origine()))
                survol = PeonEcranClic.zoneA(g, facing, bh.method_17784(), pg);
        }
        return survol;
    }
}
