// Stand-in for Fabric API's EntityRendererRegistry (fabric-rendering-v1): keeps each type's renderer factory,
// so a harness can build a renderer and call it.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_5617;

public final class EntityRendererRegistry {
    /** Stand-in: the factories registered so far, by entity type. */
    public static final Map<class_1299<?>, class_5617<?>> FABRIQUES = new LinkedHashMap<>();

    private EntityRendererRegistry() {}

    public static <E extends class_1297> void register(class_1299<? extends E> type, class_5617<E> fabrique) {
        FABRIQUES.put(type, fabrique);
    }
}
