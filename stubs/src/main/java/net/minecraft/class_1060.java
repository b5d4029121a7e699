// Stand-in for Minecraft's TextureManager (class_1060), 1.21.1: one texture object per id (atlases for the atlas ids).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new HashMap<>();

    public class_1044 method_4619(class_2960 id) {   // getTexture
        return textures.computeIfAbsent(id, i -> i.equals(class_1059.field_5275) || i.equals(class_1059.field_17898)
                ? new class_1059(i) : new class_1044());
    }
}
