package gg.solvenor.peon.client.mixin;

import gg.solvenor.peon.client.PeonEcranMonde;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Molette de souris sur le monde ouvert = défilement du PeonEcranMonde. */
@Environment(EnvType.CLIENT)
@Mixin(class_312.class)
public class PeonMoletteMixin {

    @Inject(method = "method_1598", at = @At("HEAD"), cancellable = true)
    private void peon$molette(long fenetre, double dx, double dy, CallbackInfo ci) {
        // Horizontal-only scrolling passes through untouched.
        if (dy == 0) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1755 != null) return; // hors jeu ou écran ouvert : vanilla
        if (!PeonEcranMonde.regarde()) return;
        // Scrolling up (dy > 0) moves by −4 and scrolling down by +4, whatever the size of dy.
        PeonEcranMonde.defileDe(dy > 0 ? -4 : 4);
        ci.cancel(); // la molette ne passe pas au vanilla
    }
}
