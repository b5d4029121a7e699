// Stand-in for Minecraft's UserCache (class_3312), 1.21.1: profiles seen on this server, by UUID and by name;
// kept in a file between runs, as vanilla's usercache.json ([{"name":…,"uuid":…}]).
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class class_3312 {
    private final Map<UUID, GameProfile> byUuid = new LinkedHashMap<>();
    private final Map<String, GameProfile> byName = new LinkedHashMap<>();

    /** add */
    public void method_14508(GameProfile profile) {
        // Vanilla also writes the cache to its file on each add; here only sauve writes.
        byUuid.put(profile.getId(), profile);
        byName.put(profile.getName().toLowerCase(Locale.ROOT), profile);
    }

    /** getByUuid */
    public Optional<GameProfile> method_14512(UUID uuid) {
        return Optional.ofNullable(byUuid.get(uuid));
    }

    /** findByName */
    public Optional<GameProfile> method_14515(String name) {
        // A name not seen gives empty here, where vanilla may also look it up through the profile
        // repository.
        return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT)));
    }

    /** Stand-in: reads the profiles saved in this file, when there is one. */
    public void charge(Path f) {
        if (!Files.exists(f)) return;
        try {
            for (JsonElement e : JsonParser.parseString(Files.readString(f)).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                method_14508(new GameProfile(UUID.fromString(o.get("uuid").getAsString()), o.get("name").getAsString()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Stand-in: writes the profiles to this file. */
    public void sauve(Path f) {
        JsonArray a = new JsonArray();
        for (GameProfile p : byUuid.values()) {
            JsonObject o = new JsonObject();
            // Vanilla's entries also carry an expiresOn time, which is neither written nor read
            // here.
            o.addProperty("name", p.getName());
            o.addProperty("uuid", p.getId().toString());
            a.add(o);
        }
        try {
            Files.writeString(f, a.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
