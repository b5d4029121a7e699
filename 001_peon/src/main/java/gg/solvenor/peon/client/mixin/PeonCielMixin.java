/*
 * Hooks the start of class_761.method_3257 and hands its view matrix and camera to
 * PeonCiel.rendre. When that call returns true, the original method is cancelled; otherwise it
 * runs unchanged.
 */
package gg.solvenor.peon.client.mixin;

import gg.solvenor.peon.client.PeonCiel;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4184;
import net.minecraft.class_761;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Remplace le ciel vanilla par celui de PeonCiel quand celui-ci l'a dessiné. */
@Environment(EnvType.CLIENT)
@Mixin(class_761.class)
public abstract class PeonCielMixin {

    /**
     * require = 0 lets the mixin load even if this target is not found, in which case the hook
     * simply never runs. cancellable = true is what allows ci.cancel.
     */
    @Inject(method = "method_3257(Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;FLnet/minecraft/class_4184;ZLjava/lang/Runnable;)V",
            at = @At("HEAD"), cancellable = true, require = 0)
    private void peon$ciel(Matrix4f vue, Matrix4f projection, float delta, class_4184 cam, boolean brume,
                           Runnable brouillard, CallbackInfo ci) {
        // Without a world PeonCiel draws nothing and the vanilla sky stays.
        if (PeonCiel.rendre(vue, cam)) ci.cancel();
    }
}
