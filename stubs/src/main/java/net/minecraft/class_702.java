// Stand-in for Minecraft's ParticleManager (class_702), 1.21.1: only what the mod calls. Keeps the particles added
// (nothing ticks or draws them); an effect makes one through the factory registered for its type (Fabric's
// ParticleFactoryRegistry, given the sprites of the type's particles/<name>.json), else none.
package net.minecraft;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.client.particle.v1.FabricSpriteProvider;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;

public class class_702 {
    public final List<class_703> particules = new ArrayList<>();
    private final Map<Object, class_707<class_2394>> fabriques = new HashMap<>();

    /**
     * Appends with no limit, unlike Minecraft, which queues new particles and keeps at most 16384
     * per render group, dropping the oldest.
     */
    public void method_3058(class_703 p) { particules.add(p); }   // addParticle

    /** addParticle: a simple type is its own effect, and the mod registers factories for simple types only. */
    @SuppressWarnings("unchecked")
    public class_703 method_3056(class_2394 effet, double x, double y, double z, double vx, double vy, double vz) {   // addParticle
        class_707<class_2394> f = fabriques.computeIfAbsent(effet, t -> {
            ParticleFactoryRegistry.PendingParticleFactory<?> en = ParticleFactoryRegistry.getInstance().fabriques.get(t);
            // Sprites are read from the type's json the first time the effect is used, unlike
            // Minecraft, which loads them into the particle atlas when resources reload.
            return en == null ? null : (class_707<class_2394>) en.create(sprites((class_2396<?>) t));
        });
        class_703 p = f == null ? null : f.method_3090(effet, class_310.method_1551().field_1687, x, y, z, vx, vy, vz);
        if (p != null) method_3058(p);
        return p;
    }

    /** The sprites listed by particles/<name>.json, picked as the game's sprite provider picks them. */
    private static FabricSpriteProvider sprites(class_2396<?> type) {
        class_2960 id = class_7923.field_41180.method_10221(type);
        List<class_1058> l = new ArrayList<>();
        class_2960 atlas = class_2960.method_60656("textures/atlas/particles.png");
        try (InputStreamReader in = new InputStreamReader(class_310.method_1551().method_1478()
                .method_14486(class_2960.method_60655(id.method_12836(), "particles/" + id.method_12832() + ".json")).orElseThrow()
                .method_14482(), StandardCharsets.UTF_8)) {
            JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("textures").forEach(e -> l.add(new class_1058(atlas, class_2960.method_60654(e.getAsString()))));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new FabricSpriteProvider() {
            @Override public class_1058 method_18138(int age, int maxAge) { return l.get(age * (l.size() - 1) / maxAge); }
            @Override public class_1058 method_18139(class_5819 random) { return l.get(random.method_43048(l.size())); }
        };
    }
}
