// Stand-in for Minecraft's ModelTransformation (class_809), 1.21.1: only what the mod uses.
package net.minecraft;

public class class_809 {
    public final class_804 field_4304;   // firstPersonRightHand

    public class_809(class_804 premierePersonneDroite) { this.field_4304 = premierePersonneDroite; }
}
