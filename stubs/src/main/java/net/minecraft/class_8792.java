// Stand-in for Minecraft's ConnectedClientData (class_8792), 1.21.1: only what the mod calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_8792 {
    private class_8792(GameProfile profile) {
    }

    /** createDefault */
    public static class_8792 method_53824(GameProfile profile, boolean transferred) {
        // Keeps neither the profile nor the transferred flag, both of which Minecraft's record
        // holds.
        return new class_8792(profile);
    }
}
