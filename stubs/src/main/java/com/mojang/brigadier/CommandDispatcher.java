// Stand-in for brigadier's CommandDispatcher: parses with backtracking over the children (a matching literal
// hides the argument siblings, as in brigadier), and runs the command of the last node.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /**
     * Runs just the final node's command, without brigadier's redirect forking or result consumer.
     */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getException() != null) throw parse.getException();
        CommandContext<S> ctx = parse.getContext();
        Command<S> command = parse.getNode().getCommand();
        if (command == null) throw new CommandSyntaxException("Unknown or incomplete command", ctx.getInput(), parse.getCursor());
        return command.run(ctx);
    }

    public ParseResults<S> parse(String input, S source) {
        return descend(root, input, 0, source, new LinkedHashMap<>());
    }

    private ParseResults<S> descend(CommandNode<S> node, String input, int start, S source, Map<String, Object> args) {
        if (start >= input.length()) return new ParseResults<>(source, input, args, node, start, null);
        int childStart = start;
        if (node != root) {
            if (input.charAt(start) != ' ') return new ParseResults<>(source, input, args, node, start,
                    new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", input, start));
            childStart++;
        }
        // Arguments after a redirect go into the same map here; brigadier parses them into a child
        // context.
        CommandNode<S> from = node.getRedirect() != null ? node.getRedirect() : node;
        ParseResults<S> best = null;
        CommandSyntaxException error = null;
        for (CommandNode<S> child : relevant(from, input, childStart)) {
            if (!child.canUse(source)) continue;
            StringReader r = new StringReader(input);
            r.setCursor(childStart);
            Map<String, Object> a = new LinkedHashMap<>(args);
            try {
                child.parse(r, a);
                if (r.canRead() && r.peek() != ' ') throw r.error("Expected whitespace to end one argument, but found trailing data");
            } catch (CommandSyntaxException e) {
                error = e;
                continue;
            }
            ParseResults<S> res = descend(child, input, r.getCursor(), source, a);
            if (best == null || better(res, best)) best = res;
        }
        if (best != null) return best;
        CommandSyntaxException e = error != null ? error
                : new CommandSyntaxException(from.getChildren().isEmpty() ? "Incorrect argument for command" : "Unknown or incomplete command", input, childStart);
        return new ParseResults<>(source, input, args, node, start, e);
    }

    private static boolean better(ParseResults<?> a, ParseResults<?> b) {
        if ((a.getException() == null) != (b.getException() == null)) return a.getException() == null;
        return a.getCursor() > b.getCursor();
    }

    private List<CommandNode<S>> relevant(CommandNode<S> node, String input, int start) {
        int end = input.indexOf(' ', start);
        String word = input.substring(start, end < 0 ? input.length() : end);
        CommandNode<S> literal = node.getChild(word);
        if (literal instanceof LiteralCommandNode) return List.of(literal);
        List<CommandNode<S>> out = new ArrayList<>();
        for (CommandNode<S> c : node.getChildren()) if (c instanceof ArgumentCommandNode) out.add(c);
        return out;
    }
}
