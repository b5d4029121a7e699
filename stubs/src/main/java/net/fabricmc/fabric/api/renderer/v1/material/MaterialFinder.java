// Stand-in for Fabric API's MaterialFinder (fabric-renderer-api-v1): only what the mod calls.
package net.fabricmc.fabric.api.renderer.v1.material;

import net.fabricmc.fabric.api.util.TriState;

public interface MaterialFinder {
    MaterialFinder blendMode(BlendMode mode);
    MaterialFinder disableDiffuse(boolean disable);
    MaterialFinder ambientOcclusion(TriState mode);
    RenderMaterial find();
}
