// Stand-in for Minecraft's ShaderProgram (class_5944), 1.21.1: only what the mod uses; inert, no GL.
// getUniform hands out the GlUniform of a name the program's JSON declares (null for any other), which keeps the values set.
package net.minecraft;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.joml.Matrix4f;

public class class_5944 implements AutoCloseable {
    private final String nom;
    private final Map<String, Object> field_29487 = new HashMap<>();   // samplers
    private final Map<String, class_284> uniformes = new HashMap<>();

    public class_5944(String nom, List<String> declares) {
        this.nom = nom;
        for (String u : declares) uniformes.put(u, new class_284(u));
    }

    public class_284 method_34582(String nom) { return uniformes.get(nom); }   // getUniform
    /**
     * Does nothing here, while Minecraft fills the program's matrix, screen-size and other
     * standard uniforms.
     */
    public void method_60897(class_293.class_5596 mode, Matrix4f vue, Matrix4f projection, class_1041 fenetre) {}   // initializeUniforms
    public void method_34586() {}   // bind
    public void method_34585() {}   // unbind
    @Override public void close() {}
    @Override public String toString() { return nom; }
}
