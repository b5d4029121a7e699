// Stand-in for Minecraft's TranslatableTextContent (class_2588), 1.21.1: key and arguments, rendered through Language.
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * No fallback string is kept here, so a missing translation always shows the key; vanilla's
 * content also holds an optional fallback shown in its place and compares it in equals.
 */
public final class class_2588 implements class_7417 {
    private final String key;
    private final Object[] args;

    public class_2588(String key, Object[] args) { this.key = key; this.args = args; }

    public String method_11022() { return key; }   // getKey
    public Object[] method_11023() { return args; } // getArgs

    /** Renders the translation (or the key) with %s, %n$s and %% substituted; a bad format, or a placeholder with no
     *  argument, shows the bare string alone (the parts are visited once the whole string has parsed). */
    @Override public <T> Optional<T> method_27660(class_5348.class_5246<T> visitor, class_2583 style) {
        String f = class_2477.method_10517().method_4679(key, key);
        StringBuilder lit = new StringBuilder();
        List<Object> parts = new ArrayList<>();
        int next = 0;
        try {
            for (int i = 0; i < f.length(); i++) {
                char c = f.charAt(i);
                if (c != '%') { lit.append(c); continue; }
                int j = i + 1;
                while (j < f.length() && Character.isDigit(f.charAt(j))) j++;
                if (j < f.length() && f.charAt(j) == '%' && j == i + 1) { lit.append('%'); i = j; continue; }
                int idx;
                if (j > i + 1) {
                    if (j + 1 >= f.length() || f.charAt(j) != '$' || f.charAt(j + 1) != 's') throw new IllegalArgumentException();
                    idx = Integer.parseInt(f.substring(i + 1, j)) - 1;
                    i = j + 1;
                } else {
                    if (j >= f.length() || f.charAt(j) != 's') throw new IllegalArgumentException();
                    idx = next++;
                    i = j;
                }
                if (lit.length() > 0) {
                    parts.add(lit.toString());
                    lit.setLength(0);
                }
                if (idx < 0 || idx >= args.length) throw new IllegalArgumentException();
                parts.add(args[idx]);
            }
        } catch (IllegalArgumentException e) {
            return visitor.accept(style, f);
        }
        if (lit.length() > 0) parts.add(lit.toString());
        for (Object a : parts) {
            Optional<T> r = a instanceof class_5348 t ? t.method_27658(visitor, style) : visitor.accept(style, String.valueOf(a));
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    @Override public boolean equals(Object o) {
        return o instanceof class_2588 t && t.key.equals(key) && Arrays.equals(t.args, args);
    }
    @Override public int hashCode() { return 31 * key.hashCode() + Arrays.hashCode(args); }
    @Override public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
