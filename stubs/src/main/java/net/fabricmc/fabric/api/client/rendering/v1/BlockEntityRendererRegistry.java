// Stand-in for Fabric API's BlockEntityRendererRegistry (fabric-rendering-v1): keeps each type's renderer factory,
// so a harness can build a renderer and call it.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_5614;

public final class BlockEntityRendererRegistry {
    /** Stand-in: the factories registered so far, by block-entity type. */
    public static final Map<class_2591<?>, class_5614<?>> FABRIQUES = new LinkedHashMap<>();

    private BlockEntityRendererRegistry() {}

    public static <E extends class_2586> void register(class_2591<E> type, class_5614<? super E> fabrique) {
        FABRIQUES.put(type, fabrique);
    }
}
