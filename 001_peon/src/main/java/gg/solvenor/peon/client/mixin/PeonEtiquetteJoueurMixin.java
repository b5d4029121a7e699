/*
 * Rewrites the name text passed to the entity label renderer. For players,
 * PeonEquipeClient.etiquette builds a replacement from the player's profile id and the original
 * text.
 */
package gg.solvenor.peon.client.mixin;

import gg.solvenor.peon.client.PeonEquipeClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Enrichit l'étiquette affichée au-dessus des joueurs — voir PeonEquipeClient. */
@Environment(EnvType.CLIENT)
@Mixin(class_897.class)
public class PeonEtiquetteJoueurMixin {

    @ModifyVariable(method = "method_3926", at = @At("HEAD"), argsOnly = true, index = 2, require = 0)
    private class_2561 peon$titre(class_2561 original, class_1297 e) {
        if (e instanceof class_1657 p) {
            class_2561 enrichi = PeonEquipeClient.etiquette(p.method_7334().getId(), original);
            // A null result means no replacement, so the vanilla text is drawn. Non-player
            // entities also keep it.
            return enrichi != null ? enrichi : original;
        }
        return original;
    }
}
