// Stand-in for Minecraft's GameProfileArgumentType (class_2191), 1.21.1: a name (or @s, @a) resolved among the
// connected players, then in the user cache (offline players).
package net.minecraft;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public class class_2191 implements ArgumentType<String> {
    /** gameProfile */
    public static class_2191 method_9329() {
        return new class_2191();
    }

    /** getProfileArgument */
    public static Collection<GameProfile> method_9330(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        String v = context.getArgument(name, String.class);
        class_2168 src = context.getSource();
        MinecraftServer server = src.method_9211();
        if (v.equals("@s")) return List.of(src.method_9207().method_7334());
        if (v.equals("@a")) {
            List<GameProfile> all = new ArrayList<>();
            for (class_3222 p : server.method_3760().method_14571()) all.add(p.method_7334());
            return all;
        }
        class_3222 p = server.method_3760().method_14566(v);
        if (p != null) return List.of(p.method_7334());
        // Only @s and @a are handled as selectors; any other @ form, such as @p, reaches these
        // name lookups and ends in Unknown player, unlike vanilla, which parses full selectors.
        GameProfile gp = server.method_3793().method_14515(v).orElse(null);
        if (gp == null) throw new CommandSyntaxException("Unknown player");
        return List.of(gp);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        return class_2186.lire(reader);
    }
}
