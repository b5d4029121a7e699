/*
 * Before the shader's draw method runs, copies the texture id RenderSystem holds for each of
 * twelve sampler slots into the shader's sampler map, calls method_1279 and sets a flag. A
 * constant hook on the same method reads that flag to turn a loop bound of 12 into 0. Both hooks
 * use require = 0, so a missing target is skipped without error.
 */
package gg.solvenor.peon.client.mixin;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1041;
import net.minecraft.class_293;
import net.minecraft.class_5944;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Réimpose sur les samplers du shader les textures posées dans le RenderSystem, juste avant
 * le dessin.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_5944.class)
public abstract class PeonEchantillonsMixin {

    /**
     * Index i names the sampler fed from RenderSystem texture slot i.
     */
    @Unique private static final String[] PEON$NOMS = {
            "Sampler0",  "Sampler1",  "Sampler2",  "Sampler3",
            "Sampler4",  "Sampler5",  "Sampler6",  "Sampler7",
            "Sampler8",  "Sampler9",  "Sampler10", "Sampler11"
    };

    @Shadow @Final private Map<String, Object> field_29487;
    @Shadow public abstract void method_1279();

    @Unique private boolean peon$fait;

    @Inject(method = "method_60897", at = @At("HEAD"), require = 0)
    private void peon$echantillons(class_293.class_5596 mode, Matrix4f vue, Matrix4f projection, class_1041 fenetre,
                                   CallbackInfo ci) {
        for (int i = 0; i < PEON$NOMS.length; i++) {
            int id = RenderSystem.getShaderTexture(i);
            Object avant = field_29487.get(PEON$NOMS[i]);
            // Writes only if the entry is absent, is not an Integer, or holds a different id. For
            // example, Sampler3 holding 7 while slot 3 is at 7 is left unchanged.
            if (!(avant instanceof Integer k) || k != id) {
                field_29487.put(PEON$NOMS[i], id);
            }
        }
        method_1279();
        peon$fait = true;
    }

    /**
     * Les textures viennent d'être réimposées ici : la boucle de liaison d'origine est
     * ramenée à zéro tour dès que ce passage a eu lieu.
     */
    @ModifyConstant(method = "method_60897", constant = @Constant(intValue = 12), require = 0)
    private int peon$bouclePassee(int douze) {
        // The HEAD hook sets the flag before the method body reads this constant, so once that
        // hook has run the bound is 0.
        return peon$fait ? 0 : douze;
    }
}
