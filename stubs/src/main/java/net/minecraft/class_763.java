// Stand-in for Minecraft's ItemModels (class_763), 1.21.1: only what the mod calls. Every stack gets the same
// model, whose transformation can be written to.
package net.minecraft;

import org.joml.Vector3f;

public class class_763 {
    private final class_809 transformation =
            new class_809(new class_804(new Vector3f(), new Vector3f(), new Vector3f(1f, 1f, 1f)));
    private final class_1087 modele = () -> transformation;

    public class_1087 method_3308(class_1799 stack) { return modele; }   // getModel
}
