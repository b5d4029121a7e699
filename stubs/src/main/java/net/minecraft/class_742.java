// Stand-in for Minecraft's AbstractClientPlayerEntity (class_742), 1.21.1: a player of the client world.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_742 extends class_1657 {
    /**
     * Passes a null position and angle 0, where Minecraft passes the world's spawn position and
     * angle.
     */
    protected class_742(class_638 world, GameProfile profile) { super(world, null, 0f, profile); }
}
