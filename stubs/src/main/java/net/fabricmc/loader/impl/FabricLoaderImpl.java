// Stand-in for Fabric Loader's implementation: reads fabric.mod.json from the class path (gson).
// -Dfabric.stub.mods=a,b marks more mod ids as present; -Dfabric.stub.configDir sets the config folder (default ./config).
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private record Mod(String id, String name, JsonObject entrypoints) implements ModContainer, ModMetadata {
    }

    private Map<String, Mod> mods;

    private FabricLoaderImpl() {}

    private synchronized Map<String, Mod> mods() {
        if (mods != null) return mods;
        Map<String, Mod> m = new LinkedHashMap<>();
        for (String id : new String[]{"java", "minecraft", "fabricloader", "fabric-api"}) m.put(id, new Mod(id, id, new JsonObject()));
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl == null) cl = FabricLoaderImpl.class.getClassLoader();
            Enumeration<URL> urls = cl.getResources("fabric.mod.json");
            while (urls.hasMoreElements()) {
                try (Reader r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                    String id = o.get("id").getAsString();
                    String name = o.has("name") ? o.get("name").getAsString() : id;
                    m.putIfAbsent(id, new Mod(id, name, o.has("entrypoints") ? o.getAsJsonObject("entrypoints") : new JsonObject()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String id : System.getProperty("fabric.stub.mods", "").split(",")) {
            if (!id.isBlank()) m.putIfAbsent(id.trim(), new Mod(id.trim(), id.trim(), new JsonObject()));
        }
        return mods = m;
    }

    @Override
    public boolean isModLoaded(String id) {
        return mods().containsKey(id);
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods().get(id));
    }

    @Override
    public Path getConfigDir() {
        Path dir = Paths.get(System.getProperty("fabric.stub.configDir", "config")).toAbsolutePath();
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    @Override
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Mod mod : mods().values()) {
            if (!mod.entrypoints().has(key)) continue;
            for (JsonElement e : mod.entrypoints().getAsJsonArray(key)) {
                // An object entry's adapter field is ignored and every value goes through create
                // below, unlike Fabric Loader, which uses the language adapter that the entry
                // names.
                String value = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
                // Each call builds fresh instances, unlike Fabric Loader, which creates one
                // instance per entrypoint and returns that same instance on later calls.
                out.add(type.cast(create(value)));
            }
        }
        return out;
    }

    // "pkg.Class" makes a new instance; "pkg.Class::field" reads a static field, as Fabric's default adapter does.
    private static Object create(String value) {
        try {
            int sep = value.indexOf("::");
            Class<?> c = Class.forName(sep < 0 ? value : value.substring(0, sep));
            if (sep < 0) return c.getDeclaredConstructor().newInstance();
            // A name after :: is read only as a static field here; Fabric's default adapter also
            // accepts a method name and wraps it in a proxy of the entrypoint type.
            Field f = c.getDeclaredField(value.substring(sep + 2));
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            // Failures surface as IllegalStateException here, unlike Fabric Loader, which throws
            // its EntrypointException.
            throw new IllegalStateException("entrypoint " + value, e);
        }
    }
}
