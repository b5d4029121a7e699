package gg.solvenor.peon.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_279;
import net.minecraft.class_2960;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Accès à la passe d'image de GameRenderer : la passe, son chargement et son interrupteur. */
@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public interface PeonGameRendererAccessor {

    /** postProcessor : null tant qu'aucune passe n'est chargée. */
    @Accessor("field_4024")
    class_279 peon$post();

    /** loadPostProcessor(Identifier). */
    @Invoker("method_3168")
    void peon$charge(class_2960 id);

    /** postProcessorEnabled (écriture seule). */
    @Accessor("field_4013")
    void peon$active(boolean actif);
}
