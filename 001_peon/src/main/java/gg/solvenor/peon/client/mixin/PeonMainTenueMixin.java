/*
 * At the start of the held-item render, applies two transforms to the matrix stack, each through
 * PeonCompat.sur under its own key. The first is the pickaxe animation from PeonPioche. The second
 * is a hand tilt that follows camera motion, applied only when PeonToon.degradeActif() and
 * PeonPrefs.main are both true.
 */
package gg.solvenor.peon.client.mixin;

import gg.solvenor.peon.client.PeonCompat;
import gg.solvenor.peon.client.PeonPioche;
import gg.solvenor.peon.client.PeonPrefs;
import gg.solvenor.peon.client.PeonToon;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_746;
import net.minecraft.class_759;
import net.minecraft.class_7833;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * La pose de pioche, puis l'inclinaison de la main qui suit le mouvement de la caméra,
 * seulement si le rendu PeonToon est actif et que la préférence le permet.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_759.class)
public abstract class PeonMainTenueMixin {

    @Inject(method = "method_22976(FLnet/minecraft/class_4587;Lnet/minecraft/class_4597$class_4598;Lnet/minecraft/class_746;I)V",
            at = @At("HEAD"), require = 0)
    private void peon$mainCartoon(float dt, class_4587 ms, class_4597.class_4598 vcp,
                                  class_746 joueur, int lumiere, CallbackInfo ci) {
        PeonCompat.sur("pioche", () -> PeonPioche.anime(ms, dt));
        PeonCompat.sur("main", () -> {
            if (!PeonToon.degradeActif() || !PeonPrefs.main) return;
            // Each angle is the gap between method_5705 or method_5695 at dt and a value
            // interpolated at dt between two player fields. Both angles are clamped to ±40 degrees
            // below.
            float lacet = joueur.method_5705(dt) - class_3532.method_16439(dt, joueur.field_3931, joueur.field_3932);
            float tangage = joueur.method_5695(dt) - class_3532.method_16439(dt, joueur.field_3914, joueur.field_3916);
            lacet = class_3532.method_15363(lacet, -40f, 40f);
            tangage = class_3532.method_15363(tangage, -40f, 40f);
            // Example: a yaw gap of 60 is clamped to 40, which gives 4.8 degrees here and -4
            // degrees on the third axis.
            ms.method_22907(class_7833.field_40716.rotationDegrees(lacet * 0.12f));
            ms.method_22907(class_7833.field_40714.rotationDegrees(tangage * 0.1f));
            ms.method_22907(class_7833.field_40718.rotationDegrees(-lacet * 0.1f));
            // After the tilt, the hand drops 0.03 units and grows by 10 percent.
            ms.method_22904(0, -0.03, 0);
            ms.method_22905(1.1f, 1.1f, 1.1f);
        });
    }
}
