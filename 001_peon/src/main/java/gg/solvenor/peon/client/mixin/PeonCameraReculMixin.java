package gg.solvenor.peon.client.mixin;

import gg.solvenor.peon.client.PeonEnginVue;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Ajuste la distance de recul de la caméra selon le facteur de
 * {@link PeonEnginVue#recul()}.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_4184.class)
public abstract class PeonCameraReculMixin {

    /** {@code require = 0} : si la cible manque, la distance vanilla reste. */
    @ModifyVariable(method = "method_19318", at = @At("HEAD"), argsOnly = true, ordinal = 0, require = 0)
    private float peon$recul(float distance) {
        // Scales the first float argument before vanilla uses it. A factor of 1 keeps the vanilla
        // distance; 4 with a factor of 1.5 gives 6.
        return distance * PeonEnginVue.recul();
    }
}
