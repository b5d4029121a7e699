// Stand-in for Minecraft's ChunkTicketType (class_3230), 1.21.1: only the type the mod names.
package net.minecraft;

public final class class_3230<T> {
    /**
     * Tickets of this type never expire here; vanilla's portal tickets lapse after 300 ticks.
     */
    public static final class_3230<class_2338> field_19280 = new class_3230<>("portal"); // PORTAL

    private final String name;

    private class_3230(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
