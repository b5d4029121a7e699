/*
 * Draws the tutorial posters in the world around the mine whose packed position is in
 * PeonClientState.minePos. rendre runs with a world render context. It culls by distance to the
 * mine and then to each poster, and turns each entry of AFFICHES to face its (vx, vz) point.
 * Posters that are not wall posters get a wooden easel built by boite and quad from block atlas
 * sprites, then every poster gets one textured quad from sommet. The poster whose step equals
 * PeonTutoHud.etape bobs, and only while PeonTutoHud.actif() is true.
 */
package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonMineBuilder;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_638;
import net.minecraft.class_761;
import net.minecraft.class_7833;

import org.joml.Matrix4f;

/**
 * Les affiches du tuto : des panneaux plantés autour de la mine, chacun
 * portant un dessin qui explique une étape. Les panneaux dehors sont posés
 * sur un chevalet de bois ; les affiches murales sont accrochées sans.
 * L'affiche de l'étape en cours sautille doucement.
 */
@Environment(EnvType.CLIENT)
public final class PeonAffiches {

    private PeonAffiches() {}

/**
 * The x, y, z offsets and the facing point vx, vz share one origin, the mine anchor block. The
 * facing point therefore moves with the mine and is not a world coordinate.
 */
@Environment(EnvType.CLIENT)
        record Affiche(String dessin, double x, double y, double z, double vx, double vz, int etape, boolean mur) {}

    // Position relative à la mine, point (vx, vz) vers lequel le panneau se
    // tourne, étape du tuto, et si l'affiche est accrochée à un mur.
    private static final int NIVEAU_0 = PeonMineBuilder.galleryY(0);
    /**
     * The wall posters add 1.1 to these gallery levels. The renderer then adds the result to the
     * anchor's y, like every other y offset.
     */
    private static final int NIVEAU_1 = PeonMineBuilder.galleryY(1);

    /**
     * Example: "frappe" sits at (-2.9, -11.4) and faces (0.5, -7.5), so it looks along (3.4, 3.9),
     * towards +X and +Z.
     */
    static final Affiche[] AFFICHES = {
            new Affiche("frappe",   -2.9, 0, -11.4, 0.5, -7.5, 0, false),
            new Affiche("faille",    3.9, 0, -11.4, 0.5, -7.5, 1, false),
            new Affiche("descends",  3.4, 0,   3.6, 3.4, 12.0, 2, false),
            new Affiche("vends",    -6.0, 0,   3.2, -6.0, 12.0, 6, false),
            new Affiche("embauche", 16.5, 0,   2.6, 12.0, 8.0, 4, false),
            new Affiche("creuse", 8.5, NIVEAU_0 + 1.1, -0.96, 8.5, 5.0, 3, true),
            new Affiche("niveau", 8.5, NIVEAU_1 + 1.1, -0.96, 8.5, 5.0, 5, true),
    };

    /** Largeur et hauteur du dessin. */
    private static final float LARGEUR = 1.36f, HAUTEUR = 1.02f;

    private static final class_2960 ATLAS = class_1059.field_5275;

    /**
     * Each poster is translated by its position minus the camera position, so the context's matrix
     * stack must be camera-relative.
     */
    public static void rendre(WorldRenderContext ctx) {
        class_310 mc = class_310.method_1551();
        class_638 monde = mc.field_1687;
        class_4597 provider = ctx.consumers();
        class_4587 stack = ctx.matrixStack();
        if (monde == null || provider == null || stack == null) return;
        // The packed position is decoded below. Zero is treated as no mine.
        if (PeonClientState.minePos == 0) return; // pas de mine : pas d'affiches

        class_2338 ancre = class_2338.method_10092(PeonClientState.minePos);
        class_243 camera = ctx.camera().method_19326();
        // Au-delà de 90 blocs de la mine, on ne dessine rien.
        if (camera.method_1028(ancre.method_10263(), ancre.method_10264(), ancre.method_10260()) > 90 * 90) return;
        // Time in seconds, counting partial ticks. Example: 400 ticks plus 0.5 partial gives
        // 20.025 s.
        double t = (monde.method_8510() + ctx.tickCounter().method_60637(true)) / 20.0;
        // The easel reuses the block atlas sprites of spruce planks and stripped spruce log, so it
        // needs no texture of its own.
        class_1058 planche = mc.method_1549(ATLAS)
                .apply(class_2960.method_60656("block/spruce_planks"));
        class_1058 poteau = mc.method_1549(ATLAS)
                .apply(class_2960.method_60656("block/stripped_spruce_log"));
        boolean leTexte = PeonTutoHud.actif();
        // -1 matches no step in AFFICHES, so while the HUD is off no poster bobs.
        int etapeActive = leTexte ? PeonTutoHud.etape : -1;

        class_4587 pile = ctx.matrixStack();
        for (int i = 0; i < AFFICHES.length; i++) {
            Affiche affiche = AFFICHES[i];
            double x = ancre.method_10263() + affiche.x(), y = ancre.method_10264() + affiche.y(), z = ancre.method_10260() + affiche.z();
            double dx = x - camera.field_1352, dy = y - camera.field_1351, dz = z - camera.field_1350;
            // A second cull per poster, at 48 blocks, is tighter than the 90-block test around the
            // mine.
            if (dx * dx + dy * dy + dz * dz > 48 * 48) continue;
            if (!monde.method_22340(class_2338.method_49637(x, y, z))) continue; // chunk pas chargé

            // The yaw comes from atan2(-tx, tz), where t runs from the poster to its facing point.
            // For "frappe", t = (3.4, 3.9) gives about -41°.
            float lacet = (float) Math.toDegrees(Math.atan2(-(ancre.method_10263() + affiche.vx() - x), ancre.method_10260() + affiche.vz() - z));
            // Light is sampled 0.6 blocks towards the facing point and 1.2 up. That is in front of
            // the face, not at the foot of the poster.
            int lum = class_761.method_23794(monde,
                    class_2338.method_49637(x - Math.sin(Math.toRadians(lacet)) * 0.6, y + 1.2, z + Math.cos(Math.toRadians(lacet)) * 0.6));
            boolean active = affiche.etape() == etapeActive;
            // The bob runs from 0 to 0.07 blocks and repeats about every 0.98 s (π / 3.2).
            float souffle = active ? (float) (Math.abs(Math.sin(t * 3.2)) * 0.07) : 0;

            // Pushed here and popped after the drawing, so translations and rotations never carry
            // over to the next poster.
            pile.method_22903();
            pile.method_22904(dx, dy, dz);
            pile.method_22907(class_7833.field_40716.rotationDegrees(-lacet));

            // Le chevalet : deux pieds et une traverse. Une affiche murale n'en a pas.
            float base = affiche.mur() ? 0 : 0.95f;
            // Legs go from the ground to base + HAUTEUR + 0.12 = 2.09. The plank board spans 1.5
            // wide and 0.88 to 2.04 high, at z from -0.03 to 0.02, just behind the drawing.
            if (!affiche.mur()) {
            class_4588 usine = provider.getBuffer(class_1921.method_23576(ATLAS));
            org.joml.Matrix4f enPixels = pile.method_23760().method_23761();
            class_4587.class_4665 entree = pile.method_23760();
            boite(usine, enPixels, entree, poteau, -0.56f, 0, -0.13f, -0.44f, base + HAUTEUR + 0.12f, -0.03f, lum);
            boite(usine, enPixels, entree, poteau, 0.44f, 0, -0.13f, 0.56f, base + HAUTEUR + 0.12f, -0.03f, lum);
            boite(usine, enPixels, entree, planche, -0.75f, base - 0.07f, -0.03f, 0.75f, base + HAUTEUR + 0.07f, 0.02f, lum);
            } // fin du « si pas un mur » — le chevalet n'existe que dehors

            // Le dessin, dont le bas ondule légèrement comme au vent.
            pile.method_22904(0, base + souffle, affiche.mur() ? 0 : 0.03);
            // Only the bottom edge moves, between 0.005 and 0.045 in front. The phase i * 1.7
            // keeps neighbouring posters out of step.
            float au = (float) (0.025 + 0.02 * Math.sin(t * 2.3 + i * 1.7));
            // The drawing spans 1.36 wide, from its base up to HAUTEUR.
            float dx0 = -0.68f, dx1 = 0.68f, dy0 = 0f, dy1 = HAUTEUR;
            String nomDessin = affiche.dessin();
            // Each drawing is loaded as peon:textures/gui/dessin/<name>.png, so adding a poster
            // needs a matching image.
            class_4588 encre = provider.getBuffer(class_1921.method_23576(class_2960.method_60655("peon", "textures/gui/dessin/" + nomDessin + ".png")));
            class_4587.class_4665 vue = pile.method_23760();
            org.joml.Matrix4f mat = vue.method_23761();
            // v = 1 at the bottom corners and 0 at the top, so the image shows upright.
            sommet(encre, mat, vue, dx0, dy0, au, 0, 1, lum);
            sommet(encre, mat, vue, dx1, dy0, au, 1, 1, lum);
            sommet(encre, mat, vue, dx1, dy1, 0.004f, 1, 0, lum);
            sommet(encre, mat, vue, dx0, dy1, 0.004f, 0, 0, lum);
            pile.method_22909();
        }
    }

    /** Pavé texturé d'un sprite : quatre côtés et le dessus. */
    private static void boite(class_4588 usine, org.joml.Matrix4f mat, class_4587.class_4665 entree, class_1058 s, float x0, float y0, float z0, float x1, float y1, float z1, int lum) {
        // Five faces are emitted, with no bottom face. Each passes its two extents as the texture
        // size on that face.
        quad(usine, mat, entree, s, lum, 0, 0, 1, x0, y0, z1,  x1, y0, z1,  x1, y1, z1,  x0, y1, z1,  x1 - x0, y1 - y0);
        quad(usine, mat, entree, s, lum, 0, 0, -1, x1, y0, z0,  x0, y0, z0,  x0, y1, z0,  x1, y1, z0,  x1 - x0, y1 - y0);
        quad(usine, mat, entree, s, lum, -1, 0, 0, x0, y0, z0,  x0, y0, z1,  x0, y1, z1,  x0, y1, z0,  z1 - z0, y1 - y0);
        quad(usine, mat, entree, s, lum, 1, 0, 0, x1, y0, z1,  x1, y0, z0,  x1, y1, z0,  x1, y1, z1,  z1 - z0, y1 - y0);
        quad(usine, mat, entree, s, lum, 0, 1, 0, x0, y1, z1,  x1, y1, z1,  x1, y1, z0,  x0, y1, z0,  x1 - x0, z1 - z0);
    }

    private static void quad(class_4588 usine, org.joml.Matrix4f mat, class_4587.class_4665 entree, class_1058 s, int lum, float nx, float ny, float nz, float ax, float ay, float az, float bx, float by, float bz, float cx, float cy, float cz, float dx, float dy, float dz, float tailleU, float tailleV) {
        float u0 = s.method_4594(), v0 = s.method_4593();
        // The UV span scales with the face size, capped at one whole sprite. A 0.12-wide leg uses
        // 12% of the sprite width, while the 1.5-wide board is stretched over the full sprite.
        float du = (s.method_4577() - u0) * Math.min(1f, tailleU), dv = (s.method_4575() - v0) * Math.min(1f, tailleV);
        // Corners go bottom-left, bottom-right, top-right, top-left. Their UVs follow that order,
        // so the texture is not flipped.
        usine.method_22918(mat, ax, ay, az).method_1336(255, 255, 255, 255).method_22913(u0, v0 + dv).method_22922(class_4608.field_21444).method_60803(lum).method_60831(entree, nx, ny, nz);
        usine.method_22918(mat, bx, by, bz).method_1336(255, 255, 255, 255).method_22913(u0 + du, v0 + dv).method_22922(class_4608.field_21444).method_60803(lum).method_60831(entree, nx, ny, nz);
        usine.method_22918(mat, cx, cy, cz).method_1336(255, 255, 255, 255).method_22913(u0 + du, v0).method_22922(class_4608.field_21444).method_60803(lum).method_60831(entree, nx, ny, nz);
        usine.method_22918(mat, dx, dy, dz).method_1336(255, 255, 255, 255).method_22913(u0, v0).method_22922(class_4608.field_21444).method_60803(lum).method_60831(entree, nx, ny, nz);
    }

    private static void sommet(class_4588 c, org.joml.Matrix4f mat, class_4587.class_4665 e, float x, float y, float z, float u, float v, int lum) {
        // The normal is fixed at +Z in the poster's local frame, which the pile's rotation then
        // turns to match the yaw.
        c.method_22918(mat, x, y, z).method_1336(255, 255, 255, 255).method_22913(u, v).method_22922(class_4608.field_21444).method_60803(lum).method_60831(e, 0, 0, 1);
    }
}
