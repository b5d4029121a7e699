// Stand-in for Minecraft's ServerCommandSource (class_2168), 1.21.1: only what the mod calls. Feedback and errors go
// to the player's messages, or to MinecraftServer.console for a source without a player.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_8839 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final String name;
    private final int level;

    /** Stand-in constructor: the server, the player (null for the console), the name, the permission level. */
    public class_2168(MinecraftServer server, class_3222 player, String name, int level) {
        this.server = server;
        this.player = player;
        this.name = name;
        this.level = level;
    }

    @Override
    public boolean method_9259(int level) {
        return this.level >= level;
    }

    /** getPlayerOrThrow */
    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /** getPlayer */
    public class_3222 method_44023() { return player; }

    /** getServer */
    public MinecraftServer method_9211() { return server; }

    /** getName */
    public String method_9214() { return name; }

    /** sendFeedback: the ops broadcast is not modelled */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        // Feedback is always sent here; vanilla drops it when the source is silent or its output
        // does not accept feedback.
        envoie(feedback.get());
    }

    /** sendError: the text as given (vanilla also colours it red) */
    public void method_9213(class_2561 message) {
        envoie(message);
    }

    private void envoie(class_2561 t) {
        if (player != null) player.method_7353(t, false);
        else if (server != null) server.console.add(t);
    }
}
