// Stand-in for Minecraft's MutableText (class_5250), 1.21.1: only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

/**
 * Setters change this text in place and return it, so calls can be chained; method_27693 appends a
 * literal sibling, and method_27692 merges a formatting into the current style.
 */
public class class_5250 implements class_2561 {
    private final class_7417 content;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(class_7417 content) { this.content = content; }

    public static class_5250 method_43477(class_7417 content) { return new class_5250(content); } // of

    @Override public class_7417 method_10851() { return content; }
    @Override public List<class_2561> method_10855() { return siblings; }
    @Override public class_2583 method_10866() { return style; }

    public class_5250 method_10862(class_2583 s) { style = s; return this; }
    public class_5250 method_27694(UnaryOperator<class_2583> f) { return method_10862(f.apply(style)); }
    public class_5250 method_27692(class_124 f) { return method_10862(style.method_27706(f)); }
    public class_5250 method_10852(class_2561 t) { siblings.add(t); return this; }
    public class_5250 method_27693(String s) { return method_10852(class_2561.method_43470(s)); }

    @Override public boolean equals(Object o) {
        return this == o || o instanceof class_5250 t && content.equals(t.content) && style.equals(t.style) && siblings.equals(t.siblings);
    }
    @Override public int hashCode() { return Objects.hash(content, style, siblings); }
    @Override public String toString() { return content + (style.equals(class_2583.field_24360) ? "" : " " + style) + (siblings.isEmpty() ? "" : " " + siblings); }
}
