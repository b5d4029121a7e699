/*
 * Mixin accessor interface that exposes two private WorldRenderer fields as getters: its frustum
 * and its section list.
 */
package gg.solvenor.peon.client.mixin;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4604;
import net.minecraft.class_761;
import net.minecraft.class_846;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Accès au frustum et à la liste des sections de WorldRenderer. */
@Environment(EnvType.CLIENT)
@Mixin(class_761.class)
public interface PeonWorldRendererAccessor {

    /**
     * Getter generated by Mixin for field_27740.
     */
    @Accessor("field_27740")
    class_4604 peon$frustum();

    /**
     * Returns the list object held in field_45616 itself, not a copy.
     */
    @Accessor("field_45616")
    ObjectArrayList<class_846.class_851> peon$sections();
}
