// Stand-in for Fabric API's ServerPlayNetworking: keeps receivers; every send and receive goes through the registered
// codec (encode into a RegistryByteBuf, decode again, all bytes consumed), so the mod's codecs really run.
// Hooks for the test harness and the client stand-in: CLIENT_CAN_RECEIVE, OUTBOX, sent(player), receive(player, payload).
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5455;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();
    private static final Map<class_3222, List<class_8710>> SENT = Collections.synchronizedMap(new WeakHashMap<>());

    /** Whether a player's client declared a receiver for a channel (default: every client receives every S2C type). */
    public static volatile BiPredicate<class_3222, class_2960> CLIENT_CAN_RECEIVE = (p, id) -> true;
    /** Where a sent (decoded) payload goes; by default it is kept in the player's outbox, see sent(player). */
    public static volatile BiConsumer<class_3222, class_8710> OUTBOX =
            (p, c) -> SENT.computeIfAbsent(p, k -> new CopyOnWriteArrayList<>()).add(c);

    private ServerPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id.comp_2242(), handler) == null;
    }

    public static boolean canSend(class_3222 player, class_2960 id) {
        return PayloadTypeRegistry.playS2C().get(id) != null && CLIENT_CAN_RECEIVE.test(player, id);
    }
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> id) { return canSend(player, id.comp_2242()); }

    public static void send(class_3222 player, class_8710 payload) {
        // The payload is encoded, decoded and handed to OUTBOX at once, and nothing goes through
        // the player's connection, unlike Fabric API, which sends an S2C packet on that
        // connection.
        OUTBOX.accept(player, roundTrip(PayloadTypeRegistry.playS2C(), payload));
    }

    /** Stand-in: the payloads sent to a player so far (decoded copies), oldest first; clear() it to reset. */
    public static List<class_8710> sent(class_3222 player) {
        return SENT.computeIfAbsent(player, k -> new CopyOnWriteArrayList<>());
    }

    /** Stand-in: a payload arriving from a player's client; runs the receiver at once. False when none is registered. */
    @SuppressWarnings("unchecked")
    public static boolean receive(class_3222 player, class_8710 payload) {
        PlayPayloadHandler<class_8710> h = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().comp_2242());
        class_8710 copy = roundTrip(PayloadTypeRegistry.playC2S(), payload);
        if (h == null) return false;
        h.receive(copy, new Context() {
            @Override public class_3222 player() { return player; }
        });
        return true;
    }

    /** Encodes with the id's registered codec and decodes a copy; throws if the id is unknown or bytes are left over. */
    @SuppressWarnings("unchecked")
    public static class_8710 roundTrip(PayloadTypeRegistry<class_9129> registry, class_8710 payload) {
        class_2960 id = payload.method_56479().comp_2242();
        class_8710.class_9155<? super class_9129, ? extends class_8710> type = registry.get(id);
        if (type == null) throw new IllegalArgumentException("Payload " + id + " is not registered");
        class_9139<class_9129, class_8710> codec = (class_9139<class_9129, class_8710>) (class_9139<?, ?>) type.comp_2244();
        class_9129 buf = new class_9129(Unpooled.buffer(), class_5455.field_40585);
        try {
            codec.encode(buf, payload);
            class_8710 copy = codec.decode(buf);
            if (buf.readableBytes() > 0)
                throw new IllegalStateException("Payload " + id + " was larger than I expected, found " + buf.readableBytes() + " bytes extra");
            return copy;
        } finally {
            buf.unwrap().release();
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_3222 player();
    }
}
