// Stand-in for Minecraft's CommandManager (class_2170), 1.21.1: the brigadier dispatcher of the server.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    /** literal */
    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    /** argument */
    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** getDispatcher */
    public CommandDispatcher<class_2168> method_9235() {
        return dispatcher;
    }

    /** executeWithPrefix: a leading slash is dropped; a syntax error is sent to the source as an error. */
    public void method_44252(class_2168 source, String command) {
        String c = command.startsWith("/") ? command.substring(1) : command;
        try {
            // Only syntax errors are caught here; other exceptions thrown by a command propagate
            // to the caller, while vanilla catches them and reports a failure message to the
            // source.
            dispatcher.execute(c, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        }
    }

    /** RegistrationEnvironment */
    public enum class_5364 {
        /** DEDICATED */
        field_25421
    }
}
