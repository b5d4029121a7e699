// Stand-in for Fabric Loader's ModMetadata: id and name read from fabric.mod.json.
package net.fabricmc.loader.api.metadata;

public interface ModMetadata {
    String getId();

    String getName();
}
