package gg.solvenor.peon.client.mixin;

import gg.solvenor.peon.client.PeonPrefs;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * On survit à un pack qui ne se lit pas : si le chargement des ressources échoue alors que le
 * pack de rendu est actif, il est désactivé dans les préférences pour les prochains lancements.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public abstract class PeonReloadEchecMixin {

    @Inject(method = "method_31186", at = @At("HEAD"), require = 0)
    private void peon$echec(CallbackInfo ci) {
        class_310 mc = (class_310) (Object) this;
        // Does nothing unless the render pack is among the enabled packs. Other failed loads leave
        // the preferences untouched.
        if (!mc.method_1520().method_29210().contains("peon:peon_rendu")) return;
        PeonPrefs.packRendu = false;
        // Saved at once, so the change outlasts this session.
        PeonPrefs.sauve();
        LoggerFactory.getLogger("peon/cartoon").warn(
                "chargement des ressources en echec avec le pack {} actif : il est coupe pour les prochains lancements",
                "peon:peon_rendu");
    }
}
