// Stand-in for Minecraft's VertexFormat (class_293), 1.21.1: only what the mod uses.
package net.minecraft;

public class class_293 {
    private final String nom;

    class_293(String nom) { this.nom = nom; }

    @Override public String toString() { return nom; }

    /** DrawMode. */
    public enum class_5596 {
        field_27379,   // TRIANGLES
        field_27382    // QUADS
    }
}
