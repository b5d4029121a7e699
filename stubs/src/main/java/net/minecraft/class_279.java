// Stand-in for Minecraft's PostEffectProcessor (class_279), 1.21.1: only what the mod calls; inert, no GL.
package net.minecraft;

public class class_279 {
    private final String nom;

    public class_279(String nom) { this.nom = nom; }

    public void method_57799(String uniform, float valeur) {}   // setUniforms
    public String method_1260() { return nom; }                 // getName
    /**
     * Always null here, where the game's processor returns the named target.
     */
    public class_276 method_1264(String cible) { return null; } // getSecondaryTarget
}
