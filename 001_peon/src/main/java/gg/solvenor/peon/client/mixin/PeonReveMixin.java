/*
 * Relays game-renderer events to PeonReve. Each frame start passes the renderer to image, the
 * return of method_3172 calls entites(0f), and the end of either method_3167 or method_3207 calls
 * oublie.
 */
package gg.solvenor.peon.client.mixin;

import gg.solvenor.peon.client.PeonReve;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Signale à PeonReve le début de l'image, la fin du dessin de la main et les changements de caméra. */
@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public abstract class PeonReveMixin {

    /**
     * Runs at the head, before any of the frame is rendered.
     */
    @Inject(method = "method_3192(Lnet/minecraft/class_9779;Z)V", at = @At("HEAD"), require = 0)
    private void peon$avantImage(class_9779 compteur, boolean tick, CallbackInfo ci) {
        PeonReve.image((class_757) (Object) this);
    }

    @Inject(method = "method_3172", at = @At("RETURN"), require = 0)
    private void peon$apresMain(CallbackInfo ci) {
        // Runs on each return of method_3172, always with a fixed argument of 0.
        PeonReve.entites(0f);
    }

    @Inject(method = "method_3167", at = @At("TAIL"), require = 0)
    private void peon$cameraChangee(class_1297 e, CallbackInfo ci) {
        // The new camera entity is not passed on; PeonReve only receives the reset.
        PeonReve.oublie();
    }

    @Inject(method = "method_3207", at = @At("TAIL"), require = 0)
    private void peon$coupee(CallbackInfo ci) {
        PeonReve.oublie();
    }
}
