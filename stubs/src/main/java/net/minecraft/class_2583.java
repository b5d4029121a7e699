// Stand-in for Minecraft's Style (class_2583), 1.21.1: only what the mod calls (colour, bold, italic, font).
package net.minecraft;

import java.util.Objects;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null, null, null); // EMPTY
    private final class_5251 color;
    private final Boolean bold, italic;
    private final class_2960 font;

    private class_2583(class_5251 color, Boolean bold, Boolean italic, class_2960 font) {
        this.color = color; this.bold = bold; this.italic = italic; this.font = font;
    }

    public class_5251 method_10973() { return color; }
    public boolean method_10966() { return italic == Boolean.TRUE; } // isItalic
    public class_2960 method_27708() { return font; }                 // getFont
    Boolean bold() { return bold; }
    Boolean italic() { return italic; }

    /**
     * This and the other with-methods always build a new style, even when the value is unchanged,
     * where vanilla returns the same instance; compare styles with equals, not identity.
     */
    public class_2583 method_27703(class_5251 c) { return new class_2583(c, bold, italic, font); }
    public class_2583 method_36139(int rgb) { return method_27703(class_5251.method_27717(rgb)); }
    public class_2583 method_10977(class_124 f) { return method_27703(class_5251.method_27718(f)); }
    public class_2583 method_10982(Boolean b) { return new class_2583(color, b, italic, font); }
    public class_2583 method_10978(Boolean i) { return new class_2583(color, bold, i, font); }
    public class_2583 method_27704(class_2960 f) { return new class_2583(color, bold, italic, f); }
    /** withFormatting: the colour constants only (the enum holds no others). */
    public class_2583 method_27706(class_124 f) { return method_10977(f); }
    /** withParent: unset fields taken from the parent. */
    public class_2583 method_27702(class_2583 p) {
        if (this == field_24360) return p;
        if (p == field_24360) return this;
        return new class_2583(color != null ? color : p.color, bold != null ? bold : p.bold,
                italic != null ? italic : p.italic, font != null ? font : p.font);
    }

    @Override public boolean equals(Object o) {
        return this == o || o instanceof class_2583 s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold)
                && Objects.equals(italic, s.italic) && Objects.equals(font, s.font);
    }
    @Override public int hashCode() { return Objects.hash(color, bold, italic, font); }
    @Override public String toString() { return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + ", font=" + font + "}"; }
}
