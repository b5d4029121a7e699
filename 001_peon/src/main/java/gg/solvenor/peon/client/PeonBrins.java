package gg.solvenor.peon.client;

import java.util.function.Function;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.renderer.v1.Renderer;
import net.fabricmc.fabric.api.renderer.v1.RendererAccess;
import net.fabricmc.fabric.api.renderer.v1.material.BlendMode;
import net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial;
import net.fabricmc.fabric.api.renderer.v1.mesh.QuadEmitter;
import net.fabricmc.fabric.api.renderer.v1.model.ForwardingBakedModel;
import net.fabricmc.fabric.api.renderer.v1.render.RenderContext;
import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1087;
import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_5819;
import net.minecraft.class_761;

/**
 * Touffes d'herbe 3D sur les blocs de terre herbue. Le modèle cuit est
 * enveloppé et les brins sont ajoutés au-dessus du bloc.
 *
 * Trois formes de touffe : on en choisit une parmi trois, tirée de la graine
 * du bloc, et rejouée à l'identique quel que soit l'ordre de rendu.
 */
@Environment(EnvType.CLIENT)
public final class PeonBrins {

    /** Les trois sprites de touffes. */
    private static net.minecraft.class_1058[] touffes;
    /** Découpe nette, sans diffuse ni occlusion ambiante. */
    private static RenderMaterial matiere;

    public static void init() {
        ModelLoadingPlugin.register(ctx -> ctx.modifyModelAfterBake().register((modele, contexte) -> {
            class_2960 id = contexte.resourceId();
            // Only models in the peon namespace are touched, and a null model or id is handed back
            // unchanged.
            if (modele == null || id == null || !"peon".equals(id.method_12836())) return modele;
            String p = id.method_12832();
            // L'herbe seulement, pentes exclues.
            if (!p.startsWith("block/sol_herbe_") || p.contains("pente")) return modele;
            // Les variantes numérotées et la variante fleurie.
            if (!p.matches("block/sol_herbe_[0-9]") && !p.equals("block/sol_herbe_fleurie")) return modele;
            // Grass tops with a plain number from 0 to 9, plus the flowered one, get wrapped. Any
            // other path falls through unchanged.
            return new Enveloppe(modele);
        }));
    }

    /** Matière préparée au premier passage, sprites relus à chaque passage (l'atlas se rebâtit à
     *  chaque rechargement) ; faux tant qu'aucun renderer n'est disponible. */
    private static boolean pret() {
        Renderer r = RendererAccess.INSTANCE.getRenderer();
        // With no renderer yet, nothing is cached and the next call tries again.
        if (r == null) return false;
        Function<class_2960, class_1058> atlas = class_310.method_1551().method_1549(class_1059.field_5275);
        var t = new net.minecraft.class_1058[3];
        for (int i = 0; i < 3; i++)
            t[i] = atlas.apply(class_2960.method_60655("peon", "block/brins_herbe_" + i));
        if (matiere == null) matiere = r.materialFinder()
                .blendMode(BlendMode.CUTOUT)
                .disableDiffuse(true)
                .ambientOcclusion(TriState.FALSE)
                .find();
        touffes = t;
        return true;
    }

    private static long graine(class_2338 p) {
        // * binds tighter than ^, so each coordinate is scaled before the xor. Products wrap
        // silently in long. The seed depends only on the position, so a rebuild redraws the same
        // tuft.
        long h = p.method_10263() * 3129871L ^ p.method_10260() * 116129781L ^ p.method_10264() * 12345L;
        h = h * h * 42317861L + h * 11L;
        return h;
    }

    /** Enveloppe : laisse tout passer au modèle enveloppé, ajoute les brins au-dessus. */
    @Environment(EnvType.CLIENT)
    static final class Enveloppe extends ForwardingBakedModel {

        Enveloppe(class_1087 model) {
            this.wrapped = model;
        }

        /** Ce modèle émet de la géométrie en plus : pas un adaptateur vanilla. */
        @Override
        public boolean isVanillaAdapter() {
            // False so the renderer calls emitBlockQuads below instead of taking the vanilla path.
            return false;
        }

        @Override
        public void emitBlockQuads(class_1920 vue, class_2680 etat, class_2338 pos,
                                   Supplier<class_5819> random, RenderContext ctx) {
            // The wrapped quads are always emitted, even with the option off.
            super.emitBlockQuads(vue, etat, pos, random, ctx);
            if (!PeonPrefs.reve || !PeonPrefs.herbe || !pret()) return;

            // Pas de brins sous un bloc qui n'est pas de l'air.
            class_2338 haut = pos.method_10084();
            if (!vue.method_8320(haut).method_26215()) return;

            // Every tuft parameter comes from this one stream. Adding, removing or reordering a
            // draw below reshapes every tuft in the world.
            class_5819 r = class_5819.method_43049(graine(pos));
            // Un quart des blocs reste nu.
            if (r.method_43057() < 0.25f) return;

            // La lumière du bloc au-dessus.
            int lumiere = class_761.method_23794(vue, haut);
            QuadEmitter e = ctx.getEmitter();

            // Among tufted blocks, 35% get two. That is about 0.75 × 0.35 ≈ 26% of all blocks.
            int n = r.method_43057() < 0.35f ? 2 : 1;
            for (int k = 0; k < n; k++) {
                // The centre is drawn in [0.25, 0.75). With a half-width up to 0.42, a blade can
                // reach x = 0.25 − 0.42 = −0.17, past the block edge.
                float cx = 0.25f + r.method_43057() * 0.5f;
                float cz = 0.25f + r.method_43057() * 0.5f;
                // Half a turn is enough: each plane looks the same after a π rotation, and the
                // second plane adds π/2.
                float a = r.method_43057() * (float) Math.PI;
                // Half-width 0.28–0.42, height 0.38–0.60, and a tip lean of ±0.05 on each axis.
                float w = 0.28f + r.method_43057() * 0.14f;
                float h = 0.38f + r.method_43057() * 0.22f;
                float px = (r.method_43057() - 0.5f) * 0.10f, pz = (r.method_43057() - 0.5f) * 0.10f;
                net.minecraft.class_1058 s = touffes[r.method_43048(3)];

                // Two crossed planes, each emitted front and back, give four quads per tuft.
                for (int plan = 0; plan < 2; plan++) {
                    float ang = a + plan * (float) (Math.PI / 2);
                    float dx = class_3532.method_15362(ang) * w, dz = class_3532.method_15374(ang) * w;
                    brin(e, s, lumiere, cx - dx, cz - dz, cx + dx, cz + dz, h, px, pz, false);
                    brin(e, s, lumiere, cx - dx, cz - dz, cx + dx, cz + dz, h, px, pz, true);
                }
            }
        }

        /** Un plan de brin posé sur le dessus du bloc, penché de (px, pz) au
         *  sommet. {@code dos} inverse l'ordre des sommets pour la face arrière,
         *  sans se fier au culling. */
        private static void brin(QuadEmitter e, net.minecraft.class_1058 s, int lumiere,
                                 float x0, float z0, float x1, float z1, float h, float px, float pz, boolean dos) {
            // y = 1 is the top face of the block in block-local coordinates.
            float y0 = 1.0f, y1 = 1.0f + h;
            if (!dos) {
                // Only the two top vertices take the lean; the base stays on the block.
                e.pos(0, x0 + px, y1, z0 + pz).uv(0, 0f, 0f);
                e.pos(1, x0, y0, z0).uv(1, 0f, 1f);
                e.pos(2, x1, y0, z1).uv(2, 1f, 1f);
                e.pos(3, x1 + px, y1, z1 + pz).uv(3, 1f, 0f);
            } else {
                e.pos(0, x1 + px, y1, z1 + pz).uv(0, 1f, 0f);
                e.pos(1, x1, y0, z1).uv(1, 1f, 1f);
                e.pos(2, x0, y0, z0).uv(2, 0f, 1f);
                e.pos(3, x0 + px, y1, z0 + pz).uv(3, 0f, 0f);
            }
            e.spriteBake(s, 32)
                    .material(matiere)
                    .color(-2, -2, -2, -2)
                    .lightmap(lumiere, lumiere, lumiere, lumiere)
                    .emit();
        }
    }

    private PeonBrins() {}
}
