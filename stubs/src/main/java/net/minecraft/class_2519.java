// Stand-in for Minecraft's NbtString (class_2519), 1.21.1.
package net.minecraft;

public final class class_2519 implements class_2520 {
    private final String v;

    private class_2519(String v) { this.v = v; }

    public static class_2519 method_23256(String v) { return new class_2519(v); } // of
    public String method_10714() { return v; } // asString
    @Override public byte method_10711() { return STRING_TYPE; }
    @Override public class_2520 method_10707() { return this; }
    @Override public boolean equals(Object o) { return o instanceof class_2519 s && s.v.equals(v); }
    @Override public int hashCode() { return v.hashCode(); }
    /**
     * Always uses double quotes; Minecraft's SNBT escaping switches to single quotes when the
     * first quote in the text is a double quote.
     */
    @Override public String toString() { return '"' + v.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }
}
