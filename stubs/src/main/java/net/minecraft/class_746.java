// Stand-in for Minecraft's ClientPlayerEntity (class_746), 1.21.1: the client's player. In the shared process it follows
// its player on the stand-in server (position and angles copied at each client tick, its vehicle taken), the server being
// the authority.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    public float field_3931, field_3932;   // lastRenderYaw, renderYaw
    public float field_3914, field_3916;   // lastRenderPitch, renderPitch
    /** The same player on the stand-in server, or null. */
    public class_3222 serveur;

    public class_746(class_638 world, GameProfile profile, class_3222 serveur) {
        super(world, profile);
        this.serveur = serveur;
        suit();
    }

    /** Takes position and angles from the server player (render angles too, as a settled frame would). */
    public void suit() {
        if (serveur == null) return;
        method_5808(serveur.method_23317(), serveur.method_23318(), serveur.method_23321(), serveur.method_36454(), serveur.method_36455());
        field_3931 = field_3932 = method_36454();
        field_3914 = field_3916 = method_36455();
    }

    /** getVehicle: its own, else what the server player rides (an entity of the world the client world shows). */
    @Override public class_1297 method_5854() {
        return super.method_5854() == null && serveur != null ? serveur.method_5854() : super.method_5854();
    }

    /** getInventory, getMainHandStack: the server player's (the one inventory a synced client shows). */
    @Override public class_1661 method_31548() { return serveur != null ? serveur.method_31548() : super.method_31548(); }
    @Override public class_1799 method_6047() { return method_31548().method_7391(); }

    /** isOnGround: the block under its feet is not air (it never moves itself, so move() never sets it). */
    @Override public boolean method_24828() {
        // Any non-air block counts, so a player swimming with its feet at y 64.3 probes the water
        // at 64.29 and reads as grounded, unlike Minecraft, where only a blocked downward move
        // sets it.
        return !method_37908().method_8320(class_2338.method_49637(method_23317(), method_23318() - 0.01, method_23321())).method_26215();
    }
}
