// Stand-in for Minecraft's UserCache (class_3312), 1.21.1: profiles seen on this server, by UUID and by name.
package net.minecraft;

import com.mojang.authlib.GameProfile;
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
        byUuid.put(profile.getId(), profile);
        byName.put(profile.getName().toLowerCase(Locale.ROOT), profile);
    }

    /** getByUuid */
    public Optional<GameProfile> method_14512(UUID uuid) {
        return Optional.ofNullable(byUuid.get(uuid));
    }

    /** findByName */
    public Optional<GameProfile> method_14515(String name) {
        return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT)));
    }
}
