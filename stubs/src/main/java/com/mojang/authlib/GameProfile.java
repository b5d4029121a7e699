// Stand-in for authlib's GameProfile: only what the mod calls.
package com.mojang.authlib;

import com.mojang.authlib.properties.PropertyMap;
import java.util.Objects;
import java.util.UUID;

public class GameProfile {
    private final UUID id;
    private final String name;
    private final PropertyMap properties = new PropertyMap();

    public GameProfile(UUID id, String name) {
        this.id = Objects.requireNonNull(id, "Profile ID must not be null");
        this.name = Objects.requireNonNull(name, "Profile name must not be null");
    }

    public UUID getId() { return id; }
    public String getName() { return name; }
    public PropertyMap getProperties() { return properties; }

    @Override public boolean equals(Object o) { return o instanceof GameProfile p && p.id.equals(id) && p.name.equals(name); }
    @Override public int hashCode() { return 31 * id.hashCode() + name.hashCode(); }
    @Override public String toString() { return "GameProfile{id=" + id + ", name=" + name + ", properties=" + properties + "}"; }
}
