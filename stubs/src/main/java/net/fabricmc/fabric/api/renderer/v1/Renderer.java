// Stand-in for Fabric API's Renderer (fabric-renderer-api-v1): only what the mod calls.
package net.fabricmc.fabric.api.renderer.v1;

import net.fabricmc.fabric.api.renderer.v1.material.MaterialFinder;

public interface Renderer {
    MaterialFinder materialFinder();
}
