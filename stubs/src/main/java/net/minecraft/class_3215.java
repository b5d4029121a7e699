// Stand-in for Minecraft's ServerChunkManager (class_3215), 1.21.1: tickets load the chunks they cover; packets go nowhere.
package net.minecraft;

public class class_3215 extends class_2802 {
    private final class_3218 world;

    public class_3215(class_3218 world) { this.world = world; }

    @Override
    public boolean method_12123(int x, int z) { return world.method_8393(x, z); }

    public <T> void method_17297(class_3230<T> type, class_1923 pos, int radius, T argument) { // addTicket
        // Chunks load at once here, where vanilla only queues the ticket for later ticks.
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++) world.method_8497(pos.field_9181 + dx, pos.field_9180 + dz);
    }

    public void method_14096(class_3222 player) {} // updatePosition
    public void method_18751(class_1297 entity, class_2596<?> packet) {} // sendToNearbyPlayers
}
