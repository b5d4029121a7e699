// Stand-in for Minecraft's Formatting (class_124), 1.21.1: only the constants the mod names.
package net.minecraft;

public enum class_124 {
    field_1065("GOLD", '6', 0xFFAA00),
    field_1080("GRAY", '7', 0xAAAAAA),
    field_1061("RED", 'c', 0xFF5555),
    field_1068("WHITE", 'f', 0xFFFFFF);

    private final String nom;
    private final char code;
    private final Integer color;

    class_124(String nom, char code, Integer color) { this.nom = nom; this.code = code; this.color = color; }

    @Override public String toString() { return "\u00a7" + code; }

    public Integer method_532() { return color; }
    public String method_537() { return nom.toLowerCase(java.util.Locale.ROOT); } // getName
}
