// Stand-in for Fabric Loader's FabricLoader: mods read from the fabric.mod.json files on the class path.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    boolean isModLoaded(String id);

    Optional<ModContainer> getModContainer(String id);

    Path getConfigDir();

    /** New instances of the classes named under {@code key} in every fabric.mod.json, in class-path order. */
    <T> List<T> getEntrypoints(String key, Class<T> type);

    default <T> void invokeEntrypoints(String key, Class<T> type, Consumer<? super T> invoker) {
        getEntrypoints(key, type).forEach(invoker);
    }
}
