// Stand-in for Minecraft's SpriteAtlasTexture (class_1059), 1.21.1: hands out one sprite per id, the missing sprite when
// textures/<atlas folder>/<name>.png is not in the client's resources (vanilla's own art, not on the class path, is taken as there).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1059 extends class_1044 {
    public static final class_2960 field_5275 = class_2960.method_60656("textures/atlas/blocks.png");      // BLOCK_ATLAS_TEXTURE
    public static final class_2960 field_17898 = class_2960.method_60656("textures/atlas/particles.png");  // PARTICLE_ATLAS_TEXTURE

    private final class_2960 id;
    private final Map<class_2960, class_1058> sprites = new HashMap<>();

    public class_1059(class_2960 id) { this.id = id; }

    public class_1058 method_4608(class_2960 sprite) {   // getSprite
        return sprites.computeIfAbsent(sprite, s -> new class_1058(id, s.method_12836().equals("minecraft") || class_310.method_1551().method_1478()
                .method_14486(class_2960.method_60655(s.method_12836(), "textures/" + (id.equals(field_17898) ? "particle/" : "") + s.method_12832() + ".png"))
                .isPresent() ? s : class_2960.method_60656("missingno")));
    }
}
