// Stand-in for Minecraft's EntityArgumentType (class_2186), 1.21.1: player() parses a name (or @s, @p);
// getPlayer resolves it among the connected players.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2186 implements ArgumentType<String> {
    /** player */
    public static class_2186 method_9305() {
        return new class_2186();
    }

    /** getPlayer */
    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        String v = context.getArgument(name, String.class);
        class_2168 src = context.getSource();
        // @p gives the source's own player here, while vanilla picks the player nearest the source
        // position, so from the console @p always fails here.
        class_3222 p = v.equals("@s") || v.equals("@p") ? src.method_44023() : src.method_9211().method_3760().method_14566(v);
        if (p == null) throw new CommandSyntaxException("No player was found");
        return p;
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        return lire(reader);
    }

    static String lire(StringReader reader) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            return "@" + reader.readUnquotedString();
        }
        String s = reader.readUnquotedString();
        if (s.isEmpty()) throw reader.error("Expected a player name");
        return s;
    }
}
