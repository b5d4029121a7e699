// Stand-in for Minecraft's ConnectScreen (class_412), 1.21.1: connect() makes no connection; it records the address
// asked for (a run may connect the stand-in client itself).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_412 extends class_437 {
    /** Addresses connect() was asked for, in order. */
    public static final List<String> DEMANDES = new ArrayList<>();

    private class_412() { super(class_2561.method_43471("connect.connecting")); }

    public static void method_36877(class_437 screen, class_310 client, class_639 address, class_642 info,
            boolean quickPlay, class_9112 cookieStorage) {
        DEMANDES.add(address.toString());
    }
}
