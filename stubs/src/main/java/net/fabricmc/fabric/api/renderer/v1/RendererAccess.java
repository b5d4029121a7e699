// Stand-in for Fabric API's RendererAccess (fabric-renderer-api-v1): no renderer.
package net.fabricmc.fabric.api.renderer.v1;

public final class RendererAccess {
    public static final RendererAccess INSTANCE = new RendererAccess();

    private Renderer renderer;

    private RendererAccess() {}

    public Renderer getRenderer() { return renderer; }
}
