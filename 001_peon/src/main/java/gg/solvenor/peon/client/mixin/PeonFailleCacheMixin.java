/*
 * Hides entities at the head of the renderer's visibility test. When PeonMarque or PeonIntro asks
 * to hide one, the method returns false before any vanilla check, the frustum check included.
 */
package gg.solvenor.peon.client.mixin;

import gg.solvenor.peon.client.PeonIntro;
import gg.solvenor.peon.client.PeonMarque;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_4604;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Les entités que PeonMarque ou PeonIntro veulent cacher ne sont pas dessinées ; le test est
 * fait avant celui du frustum.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_898.class)
public abstract class PeonFailleCacheMixin {

    @Inject(method = "method_3950", at = @At("HEAD"), cancellable = true, require = 0)
    private <E extends class_1297> void peon$cachePastille(E e, class_4604 f, double x, double y, double z,
                                                           CallbackInfoReturnable<Boolean> cir) {
        // Setting the return value cancels the call. PeonIntro.cache is asked only when
        // PeonMarque.cache is false, and when both are false the vanilla test runs unchanged.
        if (PeonMarque.cache(e) || PeonIntro.cache(e)) cir.setReturnValue(false);
    }
}
