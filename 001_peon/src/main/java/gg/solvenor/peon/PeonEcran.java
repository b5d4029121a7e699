/*
 * Registers an unbreakable, orientable screen block with its block entity type. It also supplies
 * the geometry that treats adjacent screen blocks with the same facing as one pixel grid. grille
 * walks from any screen block to the top-left origin and measures the rectangle. facteur gives the
 * page scale for that grid, and origine with uvGrille turn a world hit point into a grid pixel.
 * pose builds the mine's fixed 4 × 2 screen and its anchored frame, skipping parts already in
 * place.
 */
package gg.solvenor.peon;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_2383;
import net.minecraft.class_243;
import net.minecraft.class_2464;
import net.minecraft.class_2498;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2753;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3619;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

/**
 * L'écran-usine : des blocs d'écran accolés, tournés du même côté, forment une grille que le
 * client remplit d'une page (64 pixels d'écran par bloc). Seul le bloc d'origine (en haut à
 * gauche, vu de face) dessine.
 */
public final class PeonEcran {
    private PeonEcran() {}

    /** Le côté vers lequel l'écran regarde. */
    public static final class_2753 FACING = class_2383.field_11177;
    /** Coin du portique « ecran_portique », relatif à l'origine de la mine (voir PeonSurface.EMPRISES[3]). */
    public static final class_2338 POSTE = new class_2338(4, 0, -13);
    /** Pixels d'écran par bloc. */
    private static final int PX = 64;
    /** Largeur de page visée : au-delà, la page grossit d'un facteur entier. */
    private static final int PAGE = 128;
    /** Au plus tant de blocs par côté quand on cherche les bords. */
    private static final int MAX = 16;
    /** L'écran de la mine : 4 × 2 blocs à l'ouest de la cour, tourné vers le sud ; coin haut-gauche. */
    private static final class_2338 ECRAN = new class_2338(-12, 1, -3);
    /**
     * At 64 pixels per block this screen is 256 × 128 pixels, so facteur gives it a page scale of
     * 2.
     */
    private static final int ECRAN_L = 4, ECRAN_H = 2;

    /**
     * A hardness of −1 keeps players from breaking the block, and the very large resistance keeps
     * explosions from destroying it.
     */
    public static final class_2248 BLOC = class_2378.method_10230(class_7923.field_41175,
            class_2960.method_60655("peon", "ecran"),
            new EcranBlock(class_4970.class_2251.method_9637().method_9629(-1.0f, 3_600_000.0f)
                    .method_9626(class_2498.field_11544).method_50012(class_3619.field_15972)));

    /**
     * The block entity type is bound to BLOC, so only screen blocks carry an EcranEntity; this
     * relies on BLOC being initialised first, which the field order ensures.
     */
    public static final class_2591<EcranEntity> TYPE = class_2378.method_10230(class_7923.field_41181,
            class_2960.method_60655("peon", "ecran"),
            class_2591.class_2592.method_20528(EcranEntity::new, BLOC).build());

    /** Une grille d'écran : son bloc d'origine et sa taille en pixels d'écran. */
    public record Grille(class_2338 origine, int largeur, int hauteur) {}

    /** Le bloc en q est-il un écran tourné vers {@code facing} ? */
    private static boolean ecran(class_1937 w, class_2338 q, class_2350 facing) {
        class_2680 s = w.method_8320(q);
        // Both the block and its facing must match, so a touching screen turned another way is not
        // part of the grid.
        return s.method_27852(BLOC) && s.method_28500(FACING).orElse(null) == facing;
    }

    /** La grille qui contient pos : bords gauche et haut d'abord (l'origine), puis largeur et hauteur. */
    public static Grille grille(class_1937 w, class_2338 pos, class_2350 facing) {
        class_2350 d = droite(facing);
        // gx and gz point to the viewer's left, the opposite of droite, so the first loop walks
        // left to the grid's edge.
        int gx = -d.method_10148(), gz = -d.method_10165();
        class_2338 o = pos;
        for (int i = 0; i < MAX && ecran(w, o.method_10069(gx, 0, gz), facing); i++) o = o.method_10069(gx, 0, gz);
        // Walking up from the leftmost block gives the top-left origin. Each walk stops after MAX
        // steps, so a run longer than 16 blocks is cut short.
        for (int i = 0; i < MAX && ecran(w, o.method_10084(), facing); i++) o = o.method_10084();
        // Width is counted rightwards along the origin's row only, and height downwards along its
        // column only. The grid is therefore taken as the rectangle these two edges span, each at
        // most MAX blocks.
        int l = 1, h = 1;
        while (l < MAX && ecran(w, o.method_10069(-gx * l, 0, -gz * l), facing)) l++;
        while (h < MAX && ecran(w, o.method_10069(0, -h, 0), facing)) h++;
        // Sizes are in screen pixels: a wall 3 blocks wide and 2 high gives 192 × 128.
        return new Grille(o, l * PX, h * PX);
    }

    /** Pixels d'écran par pixel de page : la page garde environ 128 pixels de large. */
    public static int facteur(Grille g) { return Math.max(1, g.largeur() / PAGE); }

    /** La droite de l'écran pour qui le regarde en face. */
    public static class_2350 droite(class_2350 facing) {
        // This is the right hand of a viewer who looks against facing; vertical facings fall
        // through to the last return.
        if (facing == class_2350.field_11043) return class_2350.field_11039;
        if (facing == class_2350.field_11035) return class_2350.field_11034;
        if (facing == class_2350.field_11034) return class_2350.field_11043;
        if (facing == class_2350.field_11039) return class_2350.field_11035;
        return class_2350.field_11034;
    }

    /** Coin haut-gauche (monde) de la face avant du bloc pos. */
    public static class_243 origine(class_2338 pos, class_2350 facing) {
        class_2350 d = droite(facing);
        // From the block centre, the corner moves half a block towards facing to reach the front
        // face, half a block against the right to reach its left edge, and up to the block's top
        // edge.
        return new class_243(pos.method_10263() + 0.5 + 0.5 * facing.method_10148() - 0.5 * d.method_10148(),
                pos.method_10264() + 1.0,
                pos.method_10260() + 0.5 + 0.5 * facing.method_10165() - 0.5 * d.method_10165());
    }

    /** Le pixel de grille {x, y} sous le point touché, ou null s'il tombe hors de la grille. */
    public static int[] uvGrille(Grille g, class_2350 facing, class_243 impact) {
        class_243 o = origine(g.origine(), facing);
        class_2350 d = droite(facing);
        // The offset is projected onto the right-hand axis; droite is horizontal, so one of its
        // two components is zero and the other ±1.
        double u = (impact.field_1352 - o.field_1352) * d.method_10148() + (impact.field_1350 - o.field_1350) * d.method_10165();
        // y grows downwards from the top edge. A hit 1.5 blocks right of the corner and 0.25 below
        // it gives pixel {96, 16}.
        int x = (int) Math.floor(u * PX), y = (int) Math.floor((o.field_1351 - impact.field_1351) * PX);
        // Hits left of or above the corner, or past the measured size, return null.
        if (x < 0 || y < 0 || x >= g.largeur() || y >= g.hauteur()) return null;
        return new int[] { x, y };
    }

    /** Pose l'écran de la mine et son portique. */
    public static void pose(class_3218 w, class_2338 o) {
        class_2680 s = BLOC.method_9564().method_11657(FACING, class_2350.field_11035);
        class_2338 coin = o.method_10081(ECRAN);
        for (int x = 0; x < ECRAN_L; x++) for (int y = 0; y < ECRAN_H; y++) {
            // The loop fills ECRAN_L columns along x and ECRAN_H rows downwards from the top-left
            // corner.
            class_2338 p = coin.method_10069(x, -y, 0);
            // Cells that already hold the right state are left alone, so calling pose on a
            // finished mine writes no screen blocks.
            if (!w.method_8320(p).equals(s)) w.method_8501(p, s);
        }
        class_2338 portique = o.method_10081(POSTE);
        // The frame is placed only when the block entity at POSTE is not already an anchor of
        // model "ecran_portique", so repeated calls do not place it again.
        if (!(w.method_8321(portique) instanceof PeonGeants.AncreEntity a && "ecran_portique".equals(a.modele())))
            PeonGeants.pose(w, portique, "ecran_portique", 2);
    }

    /** Force le chargement de la classe, donc l'enregistrement du bloc et du type. */
    public static void init() {}

    public static class EcranBlock extends class_2237 {
        public EcranBlock(class_4970.class_2251 s) {
            super(s);
            // The default state can set FACING only because method_9515 adds that property to the
            // state definition.
            method_9590(method_9595().method_11664().method_11657(FACING, class_2350.field_11043));
        }
        @Override protected MapCodec<? extends class_2237> method_53969() { return method_54094(EcranBlock::new); }
        @Override protected void method_9515(class_2689.class_2690<class_2248, class_2680> b) { b.method_11667(FACING); }
        @Override public class_2586 method_10123(class_2338 pos, class_2680 state) { return new EcranEntity(pos, state); }
        /** Le bloc se voit (cadre sombre) ; la page est dessinée par-dessus. */
        @Override public class_2464 method_9604(class_2680 s) { return class_2464.field_11458; }
    }

    /** Sans état : elle ne sert qu'à porter le rendu de la page. */
    public static class EcranEntity extends class_2586 {
        public EcranEntity(class_2338 pos, class_2680 state) { super(PeonEcran.TYPE, pos, state); }
    }
}
