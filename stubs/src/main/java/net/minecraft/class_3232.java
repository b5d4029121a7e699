// Stand-in for Minecraft's FlatChunkGeneratorConfig (class_3232), 1.21.1: the layers; CODEC reads vanilla's JSON form
// ({"layers":[{"block":"<id>","height":n},…]}, other keys ignored), resolving block ids in Registries.BLOCK.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.List;

public class class_3232 {
    public static final Codec<class_3232> field_24975 = new Codec<>() { // CODEC
        @Override
        public <T> DataResult<class_3232> parse(DynamicOps<T> ops, T input) {
            if (!(input instanceof JsonObject o) || !o.has("layers") || !o.get("layers").isJsonArray())
                return DataResult.error("No key layers in " + input);
            class_2248 boot = class_2246.field_10124; // vanilla's blocks are registered (Bootstrap) before any world loads
            List<class_3229> layers = new ArrayList<>();
            for (JsonElement e : o.getAsJsonArray("layers")) {
                if (!e.isJsonObject() || !e.getAsJsonObject().has("block")) return DataResult.error("No key block in " + e);
                class_2960 id = class_2960.method_60654(e.getAsJsonObject().get("block").getAsString());
                if (!class_7923.field_41175.method_10250(id)) return DataResult.error("Unknown registry key in minecraft:block: " + id);
                // Height defaults to 1 here and any int is taken; vanilla's codec requires height
                // and keeps it between 0 and the world's maximum height.
                int h = e.getAsJsonObject().has("height") ? e.getAsJsonObject().get("height").getAsInt() : 1;
                layers.add(new class_3229(h, class_7923.field_41175.method_10223(id)));
            }
            return DataResult.success(new class_3232(layers));
        }
    };

    final List<class_3229> layers;

    public class_3232(List<class_3229> layers) { this.layers = List.copyOf(layers); }
}
