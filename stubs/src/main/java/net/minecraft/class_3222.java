// Stand-in for Minecraft's ServerPlayerEntity (class_3222), 1.21.1: only what the mod calls. Messages, action-bar
// texts and sounds sent to the player are recorded in public lists for harnesses and tests; teleport moves the
// player between worlds; the game mode is two plain flags.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    /** server */
    public final MinecraftServer field_13995;
    /** networkHandler: a handler without connection until PlayerManager.onPlayerConnect gives it one */
    public class_3244 field_13987;

    /** Chat messages received (sendMessage with overlay false), in order. */
    public final List<class_2561> messages = new ArrayList<>();
    /** Action-bar texts received (sendMessage with overlay true), in order. */
    public final List<class_2561> actionBar = new ArrayList<>();
    /** Sounds this player hears: played to it only, or in its world near it. */
    public final List<Son> sons = new ArrayList<>();
    /** Game mode: creative, spectator, else survival. */
    public boolean creative, spectator;

    public record Son(class_3414 son, class_3419 categorie, float volume, float hauteur) {}

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile, class_8791 clientOptions) {
        super(world, null, 0f, profile);
        this.field_13995 = server;
        // Vanilla leaves the network handler unset until the player connects; here a handler
        // without a connection exists from the start, and onPlayerConnect replaces it.
        this.field_13987 = new class_3244(server, null, this);
    }

    /**
     * Nothing reaches a client here, where vanilla sends the text to the player as a packet.
     */
    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        (overlay ? actionBar : messages).add(message);
    }

    @Override
    public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) {
        sons.add(new Son(sound, category, volume, pitch));
    }

    /** getServerWorld */
    public class_3218 method_51469() {
        return (class_3218) method_37908();
    }

    @Override public MinecraftServer method_5682() { return field_13995; }
    /**
     * Vanilla reads the game mode from the player's interaction manager; here these two flags are
     * set directly, and nothing keeps them from both being true.
     */
    @Override public boolean method_7337() { return creative; }
    @Override public boolean method_7325() { return spectator; }

    /** teleport(world, x, y, z, yaw, pitch): a new world takes the player into its entity list. */
    public void method_14251(class_3218 world, double x, double y, double z, float yaw, float pitch) {
        method_5848();   // as vanilla: a teleport dismounts, in the same world too
        if (world != method_37908()) {
            if (method_37908() != null) method_37908().peon$retire(this);
            setWorld(world);
            world.method_8649(this);
        }
        method_5808(x, y, z, yaw, pitch);
        method_5847(yaw);
    }

    /** teleport(world, x, y, z, flags, yaw, pitch): the relative-position flags are not used here */
    public boolean method_48105(class_3218 world, double x, double y, double z, Set<?> flags, float yaw, float pitch) {
        method_14251(world, x, y, z, yaw, pitch);
        return true;
    }

    /** getCommandSource: the player's name and operator level */
    public class_2168 method_5671() {
        return new class_2168(field_13995, this, method_7334().getName(), field_13995.method_3835(method_7334()));
    }
}
