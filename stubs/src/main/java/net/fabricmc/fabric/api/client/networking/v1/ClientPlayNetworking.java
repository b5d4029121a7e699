// Stand-in for Fabric API's ClientPlayNetworking: receivers by payload id; the client and the stand-in server share
// the process. lie(serverPlayer) joins them: payloads the server sends to that player (after the S2C codec round trip
// of ServerPlayNetworking) reach the client receivers at once, and send() hands the payload to
// ServerPlayNetworking.receive for that player (through the C2S codec). In game without a link, send() still runs the
// codec and records the payload.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();
    /** Every payload the client sent (as the server decoded it), oldest first; a run may clear it. */
    public static final List<class_8710> ENVOYES = new ArrayList<>();
    /** Every payload the client received, oldest first, with or without a receiver; a run may clear it. */
    public static final List<class_8710> RECUS = new ArrayList<>();
    private static class_3222 serveur;
    private static boolean branche;

    private ClientPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id.comp_2242(), handler) == null;
    }

    /** canSend: connected, and the type is registered client-to-server. */
    public static boolean canSend(class_8710.class_9154<?> id) { return canSend(id.comp_2242()); }
    public static boolean canSend(class_2960 id) {
        // Only the local client-to-server registry is checked here; Fabric API instead asks
        // whether the server announced that it can receive this channel.
        return class_310.method_1551().method_1562() != null && PayloadTypeRegistry.playC2S().get(id) != null;
    }

    /** send: as Fabric, only in game (a network handler); the C2S codec runs, unregistered types throw. */
    public static void send(class_8710 payload) {
        if (class_310.method_1551().method_1562() == null) throw new IllegalStateException("Cannot send packets when not in game!");
        ENVOYES.add(ServerPlayNetworking.roundTrip(PayloadTypeRegistry.playC2S(), payload));
        if (serveur != null) ServerPlayNetworking.receive(serveur, payload);
    }

    /** Links the client to its player on the stand-in server (null unlinks). */
    public static void lie(class_3222 joueurServeur) {
        serveur = joueurServeur;
        if (branche) return;
        branche = true;
        BiConsumer<class_3222, class_8710> avant = ServerPlayNetworking.OUTBOX;
        ServerPlayNetworking.OUTBOX = (p, c) -> {
            avant.accept(p, c);
            if (p != null && p == serveur) recoit(c);
        };
    }

    /** A payload arriving from the server (already through its codec): runs its receiver now. False when none. */
    @SuppressWarnings("unchecked")
    public static boolean recoit(class_8710 payload) {
        RECUS.add(payload);
        PlayPayloadHandler<class_8710> h = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().comp_2242());
        if (h == null) return false;
        class_310 client = class_310.method_1551();
        // The receiver runs at once on the calling thread; Fabric API runs play payload receivers
        // on the client thread.
        h.receive(payload, new Context() {
            @Override public class_310 client() { return client; }
        });
        return true;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();
    }
}
