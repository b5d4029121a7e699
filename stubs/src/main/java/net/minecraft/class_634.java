// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634), 1.21.1: chat commands and messages are recorded, and a
// command runs on the stand-in server as the linked player's.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_634 {
    private final class_310 client;
    public final List<String> commandes = new ArrayList<>();
    public final List<String> messages = new ArrayList<>();

    public class_634(class_310 client) { this.client = client; }

    public void method_45730(String command) {   // sendChatCommand (without the '/')
        commandes.add(command);
        class_3222 p = client.field_1724 == null ? null : client.field_1724.serveur;
        // The command runs at once on the linked server here, while Minecraft sends it to the
        // server as a packet.
        if (p != null) p.field_13995.method_3734().method_44252(p.method_5671(), command);
    }
    public void method_45729(String message) { messages.add(message); }    // sendChatMessage
}
