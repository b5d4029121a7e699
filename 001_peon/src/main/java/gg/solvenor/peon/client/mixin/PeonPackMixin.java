package gg.solvenor.peon.client.mixin;

import gg.solvenor.peon.client.PeonPrefs;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_315;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Remet le pack de rendu dans la liste des packs de ressources actifs, une fois les options
 * chargées, si les préférences de Peon le demandent.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_315.class)
public abstract class PeonPackMixin {

    @Shadow public List<String> field_1887;

    @Inject(method = "method_1636", at = @At("RETURN"), require = 0)
    private void peon$remetLePack(CallbackInfo ci) {
        // Preferences load here, right after the options, so packRendu is current when it is read.
        PeonPrefs.charge();
        if (!PeonPrefs.packRendu || field_1887.contains("peon:peon_rendu")) return;
        // Copied into a new ArrayList so the add works whatever list was loaded. The contains
        // check above keeps the pack from being added twice.
        field_1887 = new ArrayList<>(field_1887);
        field_1887.add("peon:peon_rendu");
    }
}
