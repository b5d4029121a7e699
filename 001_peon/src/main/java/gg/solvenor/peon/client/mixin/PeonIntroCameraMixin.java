package gg.solvenor.peon.client.mixin;

import gg.solvenor.peon.client.PeonIntro;
import gg.solvenor.peon.client.PeonSecousse;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * La caméra de l'intro. Branchée en RETURN : la position et l'orientation de l'intro
 * remplacent celles que le vanilla vient de calculer.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_4184.class)
public abstract class PeonIntroCameraMixin {

    @Shadow protected abstract void method_19325(float lacet, float tangage);
    @Shadow protected abstract void method_19327(double x, double y, double z);

    @Inject(method = "method_19321", at = @At("RETURN"), require = 0)
    private void peon$intro(class_1922 zone, class_1297 cible, boolean troisiemePersonne,
                            boolean inverse, float delta, CallbackInfo ci) {
        // Outside the intro, the camera vanilla computed is kept, give or take the shake.
        class_4184 cam = (class_4184) (Object) this;
        if (!PeonIntro.actif()) {
            method_19325(cam.method_19330() + PeonSecousse.lacet(), cam.method_19329() + PeonSecousse.tangage());
            return;
        }
        // pose runs first with this frame's delta, before the position and angles are read.
        PeonIntro.pose(delta);
        // This runs at RETURN, so position and angles overwrite what vanilla has just set.
        method_19327(PeonIntro.camX(), PeonIntro.camY(), PeonIntro.camZ());
        method_19325(PeonIntro.camLacet() + PeonSecousse.lacet(), PeonIntro.camTangage() + PeonSecousse.tangage());
    }
}
