// Stand-in for Fabric API's RenderContext (fabric-renderer-api-v1): only what the mod calls.
package net.fabricmc.fabric.api.renderer.v1.render;

import net.fabricmc.fabric.api.renderer.v1.mesh.QuadEmitter;

public interface RenderContext {
    QuadEmitter getEmitter();
}
