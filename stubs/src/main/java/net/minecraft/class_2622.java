// Stand-in for Minecraft's BlockEntityUpdateS2CPacket (class_2622), 1.21.1: the block entity's position.
package net.minecraft;

public record class_2622(class_2338 pos) implements class_2596<class_2602> {
    /**
     * Type and update NBT are not kept here; vanilla's packet carries both.
     */
    public static class_2622 method_38585(class_2586 be) { return new class_2622(be.method_11016()); } // create
}
