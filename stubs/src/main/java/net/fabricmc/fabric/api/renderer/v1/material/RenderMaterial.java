// Stand-in for Fabric API's RenderMaterial (fabric-renderer-api-v1).
package net.fabricmc.fabric.api.renderer.v1.material;

public interface RenderMaterial {
}
