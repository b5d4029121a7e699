// Stand-in for brigadier's ParseResults: where the parse stopped, the last node reached, the error if any.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.Map;

/**
 * Holds one exception and a built context; brigadier's keeps a context builder, a reader and
 * per-node exceptions.
 */
public class ParseResults<S> {
    private final CommandContext<S> context;
    private final CommandNode<S> node;
    private final int cursor;
    private final CommandSyntaxException exception;

    ParseResults(S source, String input, Map<String, Object> arguments, CommandNode<S> node, int cursor, CommandSyntaxException exception) {
        this.context = new CommandContext<>(source, input, arguments);
        this.node = node;
        this.cursor = cursor;
        this.exception = exception;
    }

    public CommandContext<S> getContext() { return context; }
    public CommandNode<S> getNode() { return node; }
    public CommandSyntaxException getException() { return exception; }

    int getCursor() { return cursor; }
}
