// Stand-in for Fabric API's BlendMode (fabric-renderer-api-v1): only the modes the mod names.
package net.fabricmc.fabric.api.renderer.v1.material;

public enum BlendMode {
    CUTOUT_MIPPED,
    CUTOUT
}
