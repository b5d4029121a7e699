// Stand-in for Fabric API's TriState (fabric-api-base): only the value the mod names (for MaterialFinder.ambientOcclusion).
package net.fabricmc.fabric.api.util;

public enum TriState {
    FALSE
}
