// Stand-in for Fabric API's PayloadTypeRegistry: keeps each direction's codecs by payload id.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * In Fabric API, PayloadTypeRegistry is an interface whose static methods return internal
 * registries; this stub is a final class holding two fixed instances.
 */
public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<class_9129> PLAY_S2C = new PayloadTypeRegistry<>("play s2c");
    private static final PayloadTypeRegistry<class_9129> PLAY_C2S = new PayloadTypeRegistry<>("play c2s");
    private final String name;
    private final Map<class_2960, class_8710.class_9155<? super B, ? extends class_8710>> types = new ConcurrentHashMap<>();

    private PayloadTypeRegistry(String name) { this.name = name; }

    public static PayloadTypeRegistry<class_9129> playS2C() { return PLAY_S2C; }
    public static PayloadTypeRegistry<class_9129> playC2S() { return PLAY_C2S; }

    public <T extends class_8710> class_8710.class_9155<? super B, T> register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        class_8710.class_9155<? super B, T> type = new class_8710.class_9155<>(id, codec);
        if (types.putIfAbsent(id.comp_2242(), type) != null)
            throw new IllegalArgumentException("Packet type " + id + " is already registered in " + name + "!");
        return type;
    }

    /** Stand-in lookup: the registered type for an id, or null. */
    public class_8710.class_9155<? super B, ? extends class_8710> get(class_2960 id) { return types.get(id); }
}
