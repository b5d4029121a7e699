/*
 * Forces the item stack's glint check to answer true for any stack PeonPioche.brille selects.
 */
package gg.solvenor.peon.client.mixin;

import gg.solvenor.peon.client.PeonPioche;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Donne un faux éclat d'enchantement aux objets désignés par PeonPioche. */
@Environment(EnvType.CLIENT)
@Mixin(class_1799.class)
public abstract class PeonPiocheBrilleMixin {

    @Inject(method = "method_7958", at = @At("HEAD"), cancellable = true, require = 0)
    private void peon$chauffe(CallbackInfoReturnable<Boolean> cir) {
        // When brille is false, no value is set, so the vanilla check runs and decides as usual.
        if (PeonPioche.brille((class_1799) (Object) this)) cir.setReturnValue(true);
    }
}
