package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonSols;

import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier;
import net.fabricmc.fabric.api.renderer.v1.RendererAccess;
import net.fabricmc.fabric.api.renderer.v1.material.BlendMode;
import net.fabricmc.fabric.api.renderer.v1.material.RenderMaterial;
import net.fabricmc.fabric.api.renderer.v1.mesh.QuadEmitter;
import net.fabricmc.fabric.api.renderer.v1.model.ForwardingBakedModel;
import net.fabricmc.fabric.api.renderer.v1.render.RenderContext;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1087;
import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5819;

/**
 * La jonction herbe↔sol en couche de modèle, côté client : les modèles des sols
 * {@code peon:block/sol_*} (hors herbe, ciment, trottoir et bordure) sont enveloppés, et
 * une frange d'herbe (bords et coins) s'émet par-dessus leurs quads là où l'herbe les
 * jouxte. Passe par l'API fabric-renderer, sans mixin.
 */
@Environment(EnvType.CLIENT)
public final class PeonJonction {

    /**
     * Shared by every wrapped model and read again by pret() at each emission.
     */
    private static class_1058 bord, coin;
    private static RenderMaterial matiere;

    public static void init() {
        ModelLoadingPlugin.register(ctx -> ctx.modifyModelAfterBake().register(
                (ModelModifier.AfterBake) (modele, contexte) -> {
                    class_2960 id = contexte.resourceId();
                    // Models outside the peon namespace are returned untouched.
                    if (modele == null || id == null || !"peon".equals(id.method_12836()))
                        return modele;
                    String p = id.method_12832();
                    // Every grass and cement variant is excluded by prefix, while trottoir and
                    // bordure are excluded by exact name.
                    if (!p.startsWith("block/sol_") || p.startsWith("block/sol_herbe")) return modele;
                    if (p.startsWith("block/sol_ciment") || p.equals("block/sol_trottoir")
                            || p.equals("block/sol_bordure")) return modele;
                    return new Enveloppe(modele);
                }));
    }

    /** Les sprites de frange, relus à chaque émission (l'atlas se rebâtit à chaque rechargement). */
    private static boolean pret() {
        var r = RendererAccess.INSTANCE.getRenderer();
        // With no renderer yet, no fringe is drawn and the next emission tries again.
        if (r == null) return false;
        var atlas = class_310.method_1551().method_1549(class_1059.field_5275);
        bord = atlas.apply(class_2960.method_60655("peon", "block/jonction_bord"));
        coin = atlas.apply(class_2960.method_60655("peon", "block/jonction_coin"));
        // Cutout drops the transparent texels of the fringe sprites.
        if (matiere == null) matiere = r.materialFinder().blendMode(BlendMode.CUTOUT_MIPPED).find();
        return true;
    }

    /** Le bloc à {@code p} est-il de l'herbe ? */
    private static boolean herbe(class_1920 vue, class_2338 p) {
        return PeonSols.estHerbe(vue.method_8320(p));
    }

    // rotation d'UV par côté (nord, sud, ouest, est)
    private static final int[] ROT = {0, 2, 3, 1};
    private static final class_2350[] COTES = {class_2350.field_11043, class_2350.field_11035,
            class_2350.field_11039, class_2350.field_11034};

    /** L'enveloppe posée sur le modèle du sol : les quads du sol, PUIS notre frange. */
    @Environment(EnvType.CLIENT)
    static final class Enveloppe extends ForwardingBakedModel {
        Enveloppe(class_1087 m) { this.wrapped = m; }

        /** Faux : le renderer passe par {@link #emitBlockQuads}. */
        @Override public boolean isVanillaAdapter() { return false; }

        @Override
        public void emitBlockQuads(class_1920 vue, class_2680 etat, class_2338 pos,
                                   Supplier<class_5819> random, RenderContext ctx) {
            // Floor quads come first so the fringe lands on top of them.
            super.emitBlockQuads(vue, etat, pos, random, ctx); // les quads du sol, d'abord

            if (!pret()) return;
            // recouvert d'un bloc opaque : rien à montrer sur le dessus
            if (!vue.method_8320(pos.method_10084()).method_26215()
                    && vue.method_8320(pos.method_10084()).method_26225()) return;

            boolean[] h = new boolean[4];
            // Indices follow COTES: 0 north, 1 south, 2 west, 3 east.
            for (int i = 0; i < 4; i++) h[i] = herbe(vue, pos.method_10093(COTES[i]));

            QuadEmitter e = ctx.getEmitter();
            for (int i = 0; i < 4; i++) {
                if (!h[i]) continue;
                // le bord côté i, sur la face du dessus ; 4 = UV verrouillés, tournés vers ce côté
                e.square(class_2350.field_11036, 0f, 0f, 1f, 1f, 0f)
                        .material(matiere)
                        .spriteBake(bord, 4 | ROT[i])
                        .color(-1, -1, -1, -1)
                        .emit();
            }
            // For example, the north-west corner pairs sides 0 and 2 with the diagonal at dx -1,
            // dz -1.
            coin(e, h, 0, 2, pos, vue, 0, -1, -1); // côtés voisins, rotation, diagonale (dx, dz)
            coin(e, h, 0, 3, pos, vue, 1, +1, -1);
            coin(e, h, 1, 3, pos, vue, 2, +1, +1);
            coin(e, h, 1, 2, pos, vue, 3, -1, +1);
        }

        /** Coin : aucun des deux côtés en herbe, mais le bloc en diagonale l'est (l'herbe qui pince par la pointe). */
        private void coin(QuadEmitter e, boolean[] h, int a, int b, class_2338 pos, class_1920 vue,
                          int rot, int dx, int dz) {
            // When either side is grass, that side's edge strip already covers the corner.
            if (h[a] || h[b]) return;
            if (!herbe(vue, pos.method_10069(dx, 0, dz))) return;
            e.square(class_2350.field_11036, 0f, 0f, 1f, 1f, 0f)
                    .material(matiere)
                    .spriteBake(coin, 4 | rot)
                    .color(-1, -1, -1, -1)
                    .emit();
        }
    }

    private PeonJonction() {}
}
