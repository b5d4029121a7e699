// Stand-in for Fabric API's ColorProviderRegistry (fabric-rendering-v1): only BLOCK; keeps each block's provider.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_2248;
import net.minecraft.class_322;

public interface ColorProviderRegistry<T, P> {
    ColorProviderRegistry<class_2248, class_322> BLOCK = new Table<>();

    @SuppressWarnings("unchecked")
    void register(P provider, T... objets);

    /** Stand-in: a plain map of providers. */
    final class Table<T, P> implements ColorProviderRegistry<T, P> {
        private final Map<T, P> fournisseurs = new LinkedHashMap<>();

        @SafeVarargs
        @Override
        public final void register(P provider, T... objets) {
            for (T o : objets) fournisseurs.put(o, provider);
        }
    }
}
