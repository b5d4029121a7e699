// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244).
package net.minecraft;

public class class_3244 {
    public final class_3222 field_14140;
    public class_2561 disconnectReason;

    public class_3244(class_3222 player) {
        this.field_14140 = player;
    }

    public class_3222 method_32311() {
        return field_14140;
    }

    public void method_52396(class_2561 reason) {
        disconnectReason = reason;
    }
}
