// Stand-in for Minecraft's PlayerListEntry (class_640), 1.21.1: a profile and its skin.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private final GameProfile profile;

    public class_640(GameProfile profile) { this.profile = profile; }

    public GameProfile method_2966() { return profile; }  // getProfile
    /**
     * Always the same default skin here, while Minecraft fetches the profile's skin and falls back
     * to a UUID-based default.
     */
    public class_8685 method_52810() {                   // getSkinTextures: the default skin
        return new class_8685(class_2960.method_60656("textures/entity/player/wide/steve.png"));
    }
}
