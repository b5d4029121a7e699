package gg.solvenor.peon.client.mixin;

import com.mojang.blaze3d.platform.GlStateManager;

import gg.solvenor.peon.client.PeonBanc;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Compte les appels de dessin pour le banc de rendu. Optionnel :
 * {@code require = 0}, si la cible manque le reste du mod tient.
 */
@Environment(EnvType.CLIENT)
@Mixin(value = GlStateManager.class, remap = false)
public abstract class PeonBancGlMixin {

    /**
     * Runs before every indexed draw. With require = 0, a missing target means no calls are
     * counted and nothing else fails.
     */
    @Inject(method = "_drawElements", at = @At("HEAD"), require = 0, remap = false)
    private static void peon$bancAppel(int mode, int count, int type, long indices, CallbackInfo ci) {
        // ACTIF is checked first, so while the bench is off the hook costs only one field read.
        if (PeonBanc.ACTIF) PeonBanc.appel();
    }
}
