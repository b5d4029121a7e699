// Stand-in for Fabric API's BlockRenderLayerMap (fabric-blockrenderlayer-v1): keeps each block's layer for a harness.
package net.fabricmc.fabric.api.blockrenderlayer.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_1921;
import net.minecraft.class_2248;

public final class BlockRenderLayerMap {
    public static final BlockRenderLayerMap INSTANCE = new BlockRenderLayerMap();

    /** Stand-in: the layers put so far, by block. */
    public final Map<class_2248, class_1921> couches = new LinkedHashMap<>();

    private BlockRenderLayerMap() {}

    public void putBlock(class_2248 bloc, class_1921 couche) { couches.put(bloc, couche); }
}
