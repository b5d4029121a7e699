// Stand-in for Fabric API's ParticleFactoryRegistry (fabric-particles-v1): keeps the factories registered, by type.
package net.fabricmc.fabric.api.client.particle.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_707;

public final class ParticleFactoryRegistry {
    private static final ParticleFactoryRegistry INSTANCE = new ParticleFactoryRegistry();

    /** Stand-in: the pending factories registered so far, by particle type. */
    public final Map<class_2396<?>, PendingParticleFactory<?>> fabriques = new LinkedHashMap<>();

    private ParticleFactoryRegistry() {}

    public static ParticleFactoryRegistry getInstance() { return INSTANCE; }

    public <T extends class_2394> void register(class_2396<T> type, PendingParticleFactory<T> constructor) {
        fabriques.put(type, constructor);
    }

    @FunctionalInterface
    public interface PendingParticleFactory<T extends class_2394> {
        class_707<T> create(FabricSpriteProvider provider);
    }
}
